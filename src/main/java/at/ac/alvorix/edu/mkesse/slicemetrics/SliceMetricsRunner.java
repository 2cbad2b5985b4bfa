/*
 * Drives the metric run for a whole SDG and reads such runs back from a log. getSliceMetrics
 * builds the SDG, exportSliceMetrics computes slicing criteria and slices for every method of
 * every class, and then one header row plus one row per class is printed. importSliceMetrics
 * parses rows in that same layout into fresh ClDGImpl objects inside a new SDGImpl. The row layout
 * is shared with MetricsComputation.aggregateExportClassMetrics.
 */
package at.ac.alvorix.edu.mkesse.slicemetrics;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.ICalculationMonitor;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.SDGBuilder;
import at.ac.alvorix.edu.arama.model.impl.ClDGImpl;
import at.ac.alvorix.edu.arama.model.impl.SDGImpl;
import at.ac.alvorix.edu.arama.model.parser.exceptions.OperationCanceledException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class SliceMetricsRunner {

	/**
	 * Any parse or read error stops reading and prints a message, and the SDG is returned holding
	 * the classes added so far. The distinct-class counts at indexes 10 and 11 are not read; the
	 * sets are rebuilt from the listed names instead.
	 */
	public static SDG importSliceMetrics(String log, String separator) {
		SDG sdg = new SDGImpl();
		String line = "";
		try (BufferedReader reader = new BufferedReader(new FileReader(log))) {
			while ((line = reader.readLine()) != null) {
				// The header row is recognized by its first column and skipped, so it must be
				// written with the same separator.
				if (!line.startsWith("class name" + separator)) {
					// The separator is taken literally, not as a regular expression.
					String[] parts = line.split(Pattern.quote(separator));
					ClDG c = new ClDGImpl(sdg, parts[0]);
					c.setTightness(Float.parseFloat(parts[1]));
					c.setMinCoverage(Float.parseFloat(parts[2]));
					c.setMaxCoverage(Float.parseFloat(parts[3]));
					c.setCoverage(Float.parseFloat(parts[4]));
					c.setOverlap(Float.parseFloat(parts[5]));
					c.setTimesCalling(Float.parseFloat(parts[6]));
					c.setTimesCalled(Float.parseFloat(parts[7]));
					c.setTimesCallingInter(Float.parseFloat(parts[8]));
					c.setTimesCalledInter(Float.parseFloat(parts[9]));
					// The loop starts by pre-incrementing from 12, so names from index 13 up to
					// the "classes calling" label become called classes. Everything after that
					// label, up to the last field, becomes callers.
					if (parts[12].startsWith("classes called by ")) {
						int i = 12;
						while (!parts[++i].startsWith("classes calling")) {
							c.addDistinctClassCalling(parts[i]);
						}
						if (parts[i].startsWith("classes calling")) {
							while (i < parts.length - 1) {
								c.addDistinctClassCaller(parts[++i]);
							}
						}
					}
					sdg.addClass(c);
				}
			}
		} catch (Exception e) {
			System.err
					.println("error importing slice metrics: " + e.getMessage());
		}
		return sdg;
	}

	/**
	 * modifies and returns original sdg!
	 */
	public static SDG exportSliceMetrics(final SDG sdg, PrintStream ps,
			final boolean takeUnknownMethods, final boolean methodsFromSDG,
			final boolean sizeNodes, final boolean pdgSlice,
			final boolean localAssignments, final boolean couplingFields,
			final String separator, final boolean poolMethod,
			final boolean simple) {

		// A null stream sends output to standard output; fillSliceMetrics relies on this.
		if (ps == null) {
			ps = System.out;
		}
		// Every method is sliced before any class is aggregated, because aggregation reads the
		// per-method figures of all PDGs in a class.
		for (ClDG c : sdg.getClasses()) {
			for (PDG p : c.getPDGs()) {
				ArrayList<IStmtNode> slicingCriterias = SliceMetricsUtil
						.listSlicingCriterias(p, takeUnknownMethods,
								methodsFromSDG, localAssignments, poolMethod,
								simple);
				SliceMetricsUtil
						.getSlices(p, slicingCriterias, pdgSlice, sizeNodes,
								couplingFields);
			}
		}

		aggregateAndExportSliceMetrics(sdg, ps, separator);
		return sdg;
	}

	public static void aggregateAndExportSliceMetrics(SDG sdg, PrintStream ps,
			String separator) {

		ps.println("class name" + separator + "tightness" + separator
				+ "min coverage" + separator + "max coverage" + separator
				+ "coverage" + separator + "overlap" + separator
				+ "intra-class method calling" + separator
				+ "intra-class method called" + separator
				+ "inter-class method calling" + separator
				+ "inter-class method called" + separator
				+ "num distinct classes calling" + separator
				+ "num distinct classes called");

		for (ClDG c : sdg.getClasses()) {

			ps.println(MetricsComputation.aggregateExportClassMetrics(c,
					separator, true));
		}
	}

	
	public static SDG getSliceMetrics(String bin, String[] packages,
			PrintStream ps, boolean takeUnknownMethods,
			boolean methodsFromSDG, boolean sizeNodes, boolean pdgSlice,
			boolean localAssignments, boolean couplingFields, String separator,
			boolean poolMethod, boolean simple) throws OperationCanceledException {

		// The monitor ignores progress and never signals cancellation, so no
		// OperationCanceledException comes from it.
		SDG sdg = SDGBuilder.createSDG(bin, packages, getMonitor());
		return exportSliceMetrics(sdg, ps, takeUnknownMethods, methodsFromSDG,
				sizeNodes, pdgSlice, localAssignments, couplingFields,
				separator, poolMethod, simple);
	}
	
	public static SDG fillSliceMetrics(SDG sdg, boolean takeUnknownMethods,
			boolean methodsFromSDG, boolean sizeNodes, boolean pdgSlice,
			boolean localAssignments, boolean couplingFields, String separator,
			boolean poolMethod, boolean simple) {
		// Passing null as the stream still prints the table to standard output while filling the
		// metrics.
		return exportSliceMetrics(sdg, null, takeUnknownMethods, methodsFromSDG,
				sizeNodes, pdgSlice, localAssignments, couplingFields,
				separator, poolMethod, simple);
	}

	
	/**
	 * Each call returns a new monitor whose methods all do nothing.
	 */
	public static ICalculationMonitor getMonitor() {
		return new ICalculationMonitor() {

			@Override
			public void checkCancel() throws OperationCanceledException {
			}

			@Override
			public void beginTask(String text, int workload) {
			}

			@Override
			public void subTask(String text) {
			}

			@Override
			public void worked(int ticks) {
			}
		};
	}
}
