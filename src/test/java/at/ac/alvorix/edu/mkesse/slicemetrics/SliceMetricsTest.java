package at.ac.alvorix.edu.mkesse.slicemetrics;

import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.build;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.pdg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.SDG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Metrics of sample.metrics: Acc, and D called once by itself and three times by E (its constructor too). */
public class SliceMetricsTest {

	private static final String HEADER = "class name;tightness;min coverage;max coverage;coverage;overlap;"
			+ "intra-class method calling;intra-class method called;inter-class method calling;"
			+ "inter-class method called;num distinct classes calling;num distinct classes called";

	/*
	 * Acc.add has three statements with lines. Its one criterion is the return; the PDG slice of
	 * it holds the return node, w = v + 1 and START, 3 nodes. So tightness, min, max coverage and
	 * coverage are 3 / 3 = 1 and overlap is 1 / 3. Acc.<init> has no criterion and keeps 0, and
	 * the class row averages both methods.
	 */
	private static final String ACC = "sample.metrics.Acc;0.5;0.5;0.5;0.5;0.16666667;0.0;0.0;0.0;0.0;0;0;"
			+ "classes called by this class;classes calling this class";

	private static List<String> metrics(File csv) throws Exception {
		try (PrintStream out = new PrintStream(csv)) {
			SliceMetricsRunner.getSliceMetrics("target/test-classes", new String[] {"sample.metrics"}, out,
					false, false, false, true, true, true, ";", false, true);
		}
		return Files.readAllLines(csv.toPath());
	}

	@Test
	public void getSliceMetricsWritesTheClassRows() throws Exception {
		List<String> rows = metrics(new File("target/metrics.csv"));
		assertEquals(HEADER, rows.get(0));
		assertTrue(rows.toString(), rows.contains(ACC));
		assertTrue(rows.toString(), rows.contains("sample.metrics.D;0.33333334;0.33333334;0.33333334;0.33333334;"
				+ "0.16666667;1.0;1.0;0.0;3.0;0;1;classes called by this class;classes calling this class;sample.metrics.E"));
	}

	@Test
	public void importReadsTheRowsBack() throws Exception {
		File csv = new File("target/metrics-import.csv");
		metrics(csv);
		SDG sdg = SliceMetricsRunner.importSliceMetrics(csv.getPath(), ";");
		assertEquals(3, sdg.getClasses().size());
		ClDG acc = sdg.getClass("sample.metrics.Acc");
		assertEquals(0.5f, acc.getTightness(), 0f);
		assertEquals(0.16666667f, acc.getOverlap(), 0f);
		ClDG d = sdg.getClass("sample.metrics.D");
		assertEquals(3f, d.getTimesCalledInter(), 0f);
		assertTrue(d.getDistinctClassCallers().contains("sample.metrics.E"));
		assertTrue(sdg.getClass("sample.metrics.E").getDistinctClassCalling().contains("sample.metrics.D"));
	}

	@Test
	public void fillSliceMetricsPrintsToStandardOut() throws Exception {
		SDG sdg = build("target/test-classes", "sample.metrics");
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			SliceMetricsRunner.fillSliceMetrics(sdg, false, false, false, true, true, true, ";", false, true);
		} finally {
			System.setOut(old);
		}
		assertTrue(buf.toString(), buf.toString().startsWith(HEADER + System.lineSeparator()));
		assertTrue(buf.toString(), buf.toString().contains(ACC));
	}

	@Test
	public void declarationPoolHoldsTheFirstAssignments() throws Exception {
		SDG sdg = build("target/test-classes", "sample.intra");
		PDG sumLoop = pdg(sdg, "sample.intra.Flow", "sumLoop");
		List<IStmtNode> pool = SliceMetricsUtil.getVariableDeclarationPool(sumLoop);
		// s = 0, p = 1 and, of the three nodes on the for line, i = 0
		assertEquals(3, pool.size());
		assertTrue(pool.contains(sumLoop.getNodes(9).get(0)) && pool.contains(sumLoop.getNodes(10).get(0))
				&& pool.contains(sumLoop.getNodes(11).get(0)));
		List<IStmtNode> criteria = SliceMetricsUtil.listSlicingCriterias(sumLoop, false, false, true, true, true);
		for (IStmtNode decl : pool) {
			assertFalse(criteria.contains(decl));
		}
		assertTrue(criteria.contains(sumLoop.getNodes(13).get(0)));
	}
}
