/*
 * Computes slice-based cohesion and call-based coupling figures for a PDG, storing them through
 * the PDG's setters, and averages the figures of a ClDG's PDGs into one output row.
 * computeCohesionMetrics runs the five cohesion steps in a fixed order, because overlap reads the
 * tightness stored by the first step. Every ratio divides by the module size from
 * returnModuleSize, and each division is guarded for a size of zero. The coupling counters are
 * incremented in place on both the method and the PDG of each call, so they accumulate across
 * calls. aggregateExportClassMetrics is meant to run after every method of a class has its
 * figures.
 */
package at.ac.alvorix.edu.mkesse.slicemetrics;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.INode;
import at.ac.alvorix.edu.arama.model.ISlice;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.PDG;

import java.util.ArrayList;
import java.util.Set;

public class MetricsComputation {

	/**
	 * Tightness must be computed first, because overlap is passed method.getTightness() as its
	 * input.
	 */
	public static void computeCohesionMetrics(PDG method,
			ArrayList<ISlice> slices, boolean sizeNodes,
			ArrayList<IStmtNode> critStatements) {
		computeTightnessSDGSliceMethod(method, slices, sizeNodes);
		computeMinCoverageSDGSlice(method, slices, sizeNodes);
		computeMaxCoverageSDGSlice(method, slices, sizeNodes);
		computeCoverageSDGSlice(method, slices, critStatements, sizeNodes);
		computeOverlapSDGSlice(method, slices, critStatements,
				method.getTightness());
	}

	/**
	 * fromCallers is fixed to true here, so the else branches of both coupling methods are not
	 * reached from this entry point.
	 */
	public static void computeCouplingMetrics(PDG method, boolean fields) {
		boolean fromCallers = true;
		computeInterClassCoupling(method, fields, fromCallers);
		computeIntraClassCoupling(method, fromCallers);
	}

	/**
	 * With sizeNodes set, every node counts; otherwise only nodes that carry at least one line
	 * number count. A method whose nodes have no line numbers therefore has size 0.
	 */
	public static float returnModuleSize(boolean sizeNodes, PDG method) {
		if (sizeNodes) {
			return method.getNodes().size();
		} else {
			float size = 0;
			for (IStmtNode node : method.getNodes()) {

				if (node.getLineNumbers().size() != 0) {
					size++;
				}
			}
			return size;
		}
	}

	public static void computeTightnessSDGSliceMethod(PDG method,
			ArrayList<ISlice> slices, boolean sizeNodes) {

		// get all statements that are common for all slices
		ArrayList<INode> commonNodes = new ArrayList<INode>();
		float msize = returnModuleSize(sizeNodes, method);

		// The first slice seeds the common set, and each later slice keeps only the nodes it
		// shares with that set. For example, with slices {a,b,c} and {b,c,d} and a module size of
		// 10, the common set is {b,c} and tightness is 0.2. With no slices, tightness is 0.
		boolean first = true;
		for (ISlice s : slices) {
			if (first) {
				first = false;
				for (INode node : s.getSlice())
					commonNodes.add(node);
			} else {
				ArrayList<Integer> indexCommonNodes = new ArrayList<Integer>();
				for (INode node : s.getSlice()) {
					// common statements between slices
					if (commonNodes.contains(node)) {
						indexCommonNodes.add(commonNodes.indexOf(node));
					}
				}
				ArrayList<INode> newCommonNodes = new ArrayList<INode>();
				for (Integer index : indexCommonNodes) {
					newCommonNodes.add(commonNodes.get(index));
				}
				commonNodes = newCommonNodes;
			}
		}
		float commonStmts = commonNodes.size();
		// calc tightness (the number of common statements and the number of all
		// statements)
		float tightness = 0;

		// A module size of 0 leaves tightness at 0 instead of dividing by zero.
		if (msize > 0 ) {
			tightness = commonStmts / msize;
		}

		method.setTightness(tightness);
	}

	// slices must be already computed
	public static void computeMinCoverageSDGSlice(PDG method,
			ArrayList<ISlice> slices, boolean sizeNodes) {
		float msize = returnModuleSize(sizeNodes, method);
		// Ties keep the first slice found, because only a strictly smaller slice replaces it. With
		// no slices, min coverage is not set at all.
		ISlice smallest = null;
		for (ISlice s : slices) {
			if (smallest == null) {
				smallest = s;
			} else {
				if (smallest.getSlice().size() > s.getSlice().size()) {
					smallest = s;
				}
			}
		}
		if (smallest != null) {
			float min = 0;
			if (msize > 0) {
				min = smallest.getSlice().size() / msize;
			}
			method.setMinCoverage(min);
		}

	}

	// slices must be already computed
	public static void computeMaxCoverageSDGSlice(PDG method,
			ArrayList<ISlice> slices, boolean sizeNodes) {
		float mSize = returnModuleSize(sizeNodes, method);
		// Only a strictly larger slice replaces the current one. A slice of 6 nodes in a 10-node
		// module gives 0.6.
		ISlice largest = null;
		for (ISlice s : slices) {
			if (largest == null) {
				largest = s;
			} else {
				if (largest.getSlice().size() < s.getSlice().size()) {
					largest = s;
				}
			}
		}
		if (largest != null) {
			float max = 0;
			if (mSize > 0) {
				max = largest.getSlice().size() / mSize;
			}
			method.setMaxCoverage(max);
		}
	}

	/**
	 * Sums the size-to-module ratio of each slice and divides by the number of criteria. For
	 * example, slices of 4 and 6 nodes in a 10-node module with 2 criteria give (0.4 + 0.6) / 2 =
	 * 0.5. With no criteria, coverage is not set.
	 */
	public static void computeCoverageSDGSlice(PDG method,
			ArrayList<ISlice> slices, ArrayList<IStmtNode> critStatements,
			boolean sizeNodes) {
		float factor = 0;
		if (critStatements.size() != 0) {
			factor = 1f / critStatements.size();
		}
		float mSize = returnModuleSize(sizeNodes, method);
		float mSum = 0;
		for (ISlice s : slices) {
			float size = s.getSlice().size();
			if (mSize > 0) {
				mSum += size / mSize;
			}
		}
		if (factor != 0) {
			method.setCoverage(mSum * factor);
		}
	}

	/**
	 * Adds tightness divided by slice size for each slice, then divides by the number of criteria.
	 * For example, a tightness of 0.2 with slices of 4 and 5 nodes and 2 criteria gives (0.05 +
	 * 0.04) / 2 = 0.045.
	 */
	public static void computeOverlapSDGSlice(PDG method,
			ArrayList<ISlice> slices, ArrayList<IStmtNode> critStatements,
			float tightness) {
		float factor = 0;
		if (critStatements.size() != 0) {
			factor = 1f / critStatements.size();
		}
		float mSum = 0;
		for (ISlice s : slices) {
			float size = s.getSlice().size();
			mSum += tightness / size;
		}
		if (factor != 0) {
			method.setOverlap(mSum * factor);
		}
	}

	public static void computeInterClassCoupling(PDG method, boolean fields,
			boolean fromCallers) {
		ClDG c = method.getClDG();
		{
			// In the fromCallers branch, each call's PDG is treated as the calling method.
			// Identity comparison of ClDG objects decides whether caller and callee are in the
			// same class.
			for (IMethodCall mc : method.getMethodCallers()) {
				final PDG p = mc.getPDG();
				// from caller
				if (fromCallers) {
					if (mc.getCalledMethod() != null) {
						// A caller counts as inter-class when it belongs to another class.
						if (p.getClDG() != c) {
							// Both sides are updated: the caller's inter-class calling count and
							// class set, and this method's inter-class called count and caller
							// set.
							ClDG pc = p.getClDG();
							mc.getPDG().setTimesCallingInter(
									p.getTimesCallingInter() + 1f);
							method.setTimesCalledInter(method
									.getTimesCalledInter() + 1f);
							mc.getPDG().addDistinctClassCalling(
									c.getClassName());
							method.addDistinctClassCaller(pc.getClassName());
						}
					}
				} else {
					if (mc.getCalledMethod() != null) {
						if (SliceMetricsUtil.checkMethodCall(false, true, mc,
								c)) {
							mc.getPDG().setTimesCalledInter(
									p.getTimesCalledInter() + 1f);
							method.setTimesCallingInter(method
									.getTimesCallingInter() + 1f);
							mc.getPDG().addDistinctClassCalling(
									c.getClassName());
							method.addDistinctClassCaller(p.getClDG()
									.getClassName());
						}
					}
				}
			}
		}
	}

	/**
	 * This mirrors the inter-class pass. Calls whose caller has the same ClDG instance bump the
	 * caller's calling count and this method's called count.
	 */
	public static void computeIntraClassCoupling(PDG method, boolean fromCallers) {
		ClDG c = method.getClDG();
		{
			for (IMethodCall mc : method.getMethodCallers()) {
				if (fromCallers) {
					// from caller
					if (mc.getCalledMethod() != null) {
						// The inter-class case inverted: the caller is in the same class.
						if (mc.getPDG().getClDG() == c) {
							mc.getPDG().setTimesCalling(
									mc.getPDG().getTimesCalling() + 1f);
							method.setTimesCalled(method.getTimesCalled() + 1f);
						}
					}
				} else {
					if (mc.getCalledMethod() != null) {
						if (SliceMetricsUtil.checkMethodCall(false, false, mc,
								c)) {
							mc.getPDG().setTimesCalled(
									mc.getPDG().getTimesCalled() + 1f);
							method.setTimesCalling(method.getTimesCalling() + 1f);
						}
					}
				}
			}
		}
	}
	

		
		/**
		 * Sums are added onto the class's current values, so calling this twice on the same class
		 * accumulates again.
		 */
		public static String aggregateExportClassMetrics(ClDG c, String separator, boolean classCouplingInfo) {

			Set<PDG> methods = c.getPDGs();
			for (PDG p : methods) {
				c.setTightness(p.getTightness() + c.getTightness());
				c.setMinCoverage(c.getMinCoverage() + p.getMinCoverage());
				c.setMaxCoverage(c.getMaxCoverage() + p.getMaxCoverage());
				c.setCoverage(c.getCoverage() + p.getCoverage());
				c.setOverlap(c.getOverlap() + p.getOverlap());
				c.setTimesCalling(c.getTimesCalling() + p.getTimesCalling());
				c.setTimesCalled(c.getTimesCalled() + p.getTimesCalled());
				c.setTimesCallingInter(c.getTimesCallingInter()
						+ p.getTimesCallingInter());
				c.setTimesCalledInter(c.getTimesCalledInter()
						+ p.getTimesCalledInter());
				for (String cl : p.getDistinctClassCallers()) {
					c.addDistinctClassCaller(cl);
				}
				for (String cl : p.getDistinctClassCalling()) {
					c.addDistinctClassCalling(cl);
				}
			}
			// Only the five cohesion ratios are averaged, dividing by 1 when the class has no
			// methods. The call counts stay as totals across all methods.
			float div = methods.size() > 0 ? methods.size() : 1; 
			c.setTightness(c.getTightness() / div);
			c.setMinCoverage(c.getMinCoverage() / div);
			c.setMaxCoverage(c.getMaxCoverage() / div);
			c.setCoverage(c.getCoverage() / div);
			c.setOverlap(c.getOverlap() / div);

			// Fields 0 to 11 are the name, five averages, four counts and the calling-set and
			// caller-set sizes. importSliceMetrics reads back fields 0 to 9 and then looks for the
			// label at index 12.
			String output = c.getClassName() + separator + c.getTightness()
					+ separator + c.getMinCoverage() + separator
					+ c.getMaxCoverage() + separator + c.getCoverage()
					+ separator + c.getOverlap() + separator
					+ c.getTimesCalling() + separator + c.getTimesCalled()
					+ separator + c.getTimesCallingInter() + separator
					+ c.getTimesCalledInter() + separator
					+ c.getDistinctClassCalling().size() + separator
					+ c.getDistinctClassCallers().size();

			// The two fixed labels separate the two name lists, which lets the importer tell where
			// the called classes end and the calling classes begin.
			if (classCouplingInfo) {
				// add information which class uses which class
				output = output + separator + "classes called by this class";
				for (String cc : c.getDistinctClassCalling()) {
					output = output + separator + cc;
				}
				// add information which class calls this class
				output = output + separator + "classes calling this class";
				for (String cc : c.getDistinctClassCallers()) {
					output = output + separator + cc;
				}
			}

			return output;
		}

}
