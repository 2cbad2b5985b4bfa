/*
 * Builds sample.intra once and slices Guard.clamp from chosen lines, comparing the set of source
 * lines each slice holds. SDG slices may enter called methods and so include cap among their PDGs,
 * while a PDG slice stays inside clamp. The class also checks the end criterion of a void method
 * and postdomination between nodes around branches and loops in Flow.
 */
package at.ac.alvorix.edu.arama.model;

import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.build;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.node;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.pdg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.ac.alvorix.edu.arama.model.enums.ESlicingType;
import at.ac.alvorix.edu.arama.model.impl.PDGSlice;
import at.ac.alvorix.edu.arama.model.impl.SDGSlice;
import at.ac.alvorix.edu.arama.model.impl.SlicingCriterionImpl;

import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/** Slices of sample.intra.Guard.clamp and postdominance in sample.intra.Flow. */
public class SlicingTest {

	private static SDG sdg;
	/**
	 * Set once in buildSample; lines() compares each slice node's PDG against it by identity.
	 */
	private static PDG clamp;

	@BeforeClass
	public static void buildSample() throws Exception {
		sdg = build("target/test-classes", "sample.intra");
		clamp = pdg(sdg, "sample.intra.Guard", "clamp");
	}

	/** The lines of the statements that a slice holds in clamp. */
	private static Set<Integer> lines(ISlice slice) {
		Set<Integer> lines = new TreeSet<>();
		for (INode n : slice.getSlice()) {
			// Keeps only clamp's statement nodes, compared by identity, so nodes from callees such
			// as cap drop out. The start node is left out as well.
			if (n instanceof IStmtNode && n.getPDG() == clamp && !((IStmtNode) n).isStartNode()) {
				lines.add(((IStmtNode) n).getLineNumber());
			}
		}
		return lines;
	}

	private static SlicingCriterionImpl criterion(int line, ESlicingType type) {
		return new SlicingCriterionImpl(clamp, node(clamp, line), type);
	}

	@Test
	public void sdgSliceBackwardHoldsTheIfAndTheCall() {
		// d = r * 2 reads r from r = x and from r = cap(x), which the if controls
		ISlice slice = SDGSlice.calcSlice(criterion(11, ESlicingType.BACKWARD_SLICING));
		// The expected lines are the criterion 11 plus the three statements the existing note
		// names.
		assertEquals("[7, 8, 9, 11]", lines(slice).toString());
		assertTrue(slice.getPDGSet().contains(pdg(sdg, "sample.intra.Guard", "cap")));
	}

	@Test
	public void sdgSliceForwardFollowsTheIf() {
		// the if controls r = cap(x), whose r reaches d = r * 2
		assertEquals("[8, 9, 11]", lines(SDGSlice.calcSlice(criterion(8, ESlicingType.FORWARD_SLICING))).toString());
		assertEquals("[7, 11]", lines(SDGSlice.calcSlice(criterion(7, ESlicingType.FORWARD_SLICING))).toString());
	}

	@Test
	public void pdgSliceStaysInItsMethod() {
		PDGSlice slice = new PDGSlice(criterion(11, ESlicingType.BACKWARD_SLICING));
		slice.calculate();
		assertEquals("[7, 8, 9, 11]", lines(slice).toString());
		// Only clamp's PDG is in the set. The lines still match the SDG slice because lines()
		// ignores nodes from other methods.
		assertEquals(1, slice.getPDGSet().size());
	}

	@Test
	public void aVoidMethodsEndCriterionHasNoNode() {
		PDG setG = pdg(sdg, "sample.intra.Flow", "setG");
		// setG returns void, so the criterion built on its end node carries no node.
		assertEquals(null, new SlicingCriterionImpl(setG, setG.getEndNode(), ESlicingType.BACKWARD_SLICING).getNode());
	}

	@Test
	public void postdominationAnswersForBranchesAndLoops() {
		PDG branch = pdg(sdg, "sample.intra.Flow", "branch");
		assertFalse(Postdomination.postdominates(node(branch, 33), node(branch, 32)));
		assertTrue(Postdomination.postdominates(node(branch, 37), node(branch, 32)));
		PDG nul = pdg(sdg, "sample.intra.Flow", "nul");
		assertFalse(Postdomination.postdominates(node(nul, 59), node(nul, 58)));
		PDG sumLoop = pdg(sdg, "sample.intra.Flow", "sumLoop");
		assertFalse(Postdomination.postdominates(node(sumLoop, 13), node(sumLoop, 12)));
		assertTrue(Postdomination.postdominates(node(sumLoop, 15), node(sumLoop, 12)));
	}
}
