/*
 * Builds the graph of package sample.intra once and checks rules that stay inside one method. It
 * covers the number of control-flow paths loops give, control dependences and the CDG map, and
 * separate nodes around static field writes. It also covers what a null test and new read or leave
 * behind, parameter slots, and how constants and type bounds are stored.
 */
package at.ac.alvorix.edu.arama.model;

import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.build;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.node;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.pdg;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.summaryEdges;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.ac.alvorix.edu.arama.model.enums.ESlicingType;
import at.ac.alvorix.edu.arama.model.impl.PDGImpl;
import at.ac.alvorix.edu.arama.model.impl.PDGSlice;
import at.ac.alvorix.edu.arama.model.impl.SlicingCriterionImpl;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of one method's graph, on sample.intra.Flow and sample.intra.Outer. */
public class IntraproceduralTest {

	private static final String FLOW = "sample.intra.Flow";

	private static SDG sdg;

	@BeforeClass
	public static void buildSample() throws Exception {
		sdg = build("target/test-classes", "sample.intra");
	}

	/**
	 * Calls next until it returns null and counts each non-null result as one path from the entry
	 * node. The count is finite only if the iterator ends on loops.
	 */
	private static int paths(PDG pdg) {
		PathIterator it = new PathIterator(pdg.getEntryNode());
		int n = 0;
		while (it.next() != null) {
			n++;
		}
		return n;
	}

	@Test
	public void loopsKeepTheirPathsAndControlDependences() {
		PDG sumLoop = pdg(sdg, FLOW, "sumLoop");
		// sumLoop must give three paths and w two.
		assertEquals(3, paths(sumLoop));
		assertEquals(2, paths(pdg(sdg, FLOW, "w")));
		assertSame(node(sumLoop, 12), node(sumLoop, 13).getCtrlDependentFrom());
		assertFalse(sumLoop.getFormalInNodes().get(1).getDataDependentNodes().isEmpty());
	}

	@Test
	public void getCDGHoldsEachNodesController() {
		PDG branch = pdg(sdg, FLOW, "branch");
		PDGSlice slice = new PDGSlice(new SlicingCriterionImpl(branch, node(branch, 33), ESlicingType.BACKWARD_SLICING));
		slice.calculate();
		assertTrue(slice.getSlice().contains(node(branch, 32)));
		PDG sumLoop = pdg(sdg, FLOW, "sumLoop");
		// Start and end nodes are skipped. For every other node, the CDG map entry must be the
		// same object that getCtrlDependentFrom returns.
		for (IStmtNode n : sumLoop.getNodes()) {
			if (!n.isStartNode() && !n.isEndNode()) {
				assertSame(n.toString(), n.getCtrlDependentFrom(), sumLoop.getCDG().get(n));
			}
		}
	}

	@Test
	public void aStaticFieldWriteClosesItsStatement() {
		PDG setG = pdg(sdg, FLOW, "setG");
		assertNotNull(setG.getNode(42));
		assertNotNull(setG.getNode(43));
		assertEquals("[FormalOUT(setG->g), FormalOUT(setG->h)]", setG.getFormalOutNodes().toString());
		// Through the call in caller, argument a reaches the static field g.
		assertTrue(summaryEdges(pdg(sdg, FLOW, "caller")).contains("ActualIN(caller->a)->ActualOUT(caller->g)"));
	}

	@Test
	public void ifNullReadsItsOperand() {
		PDG nul = pdg(sdg, FLOW, "nul");
		assertEquals("[o]", node(nul, 58).getREFs().toString());
		assertTrue(node(nul, 59).getREFs().isEmpty());
	}

	@Test
	public void newLeavesOneObjectOnTheStack() {
		PDG make = pdg(sdg, FLOW, "make");
		assertTrue(make.getDDG().get(node(make, 66)).contains(make.getReturnNode()));
		PDG pair = pdg(sdg, FLOW, "pair");
		assertEquals(2, pair.getMethodCalls().size());
		for (IMethodCall mc : pair.getMethodCalls()) {
			assertFalse(mc.toString(), mc.getParameterList().contains(mc));
		}
	}

	@Test
	public void longArrayParametersTakeOneSlot() {
		assertNotNull(pdg(sdg, FLOW, "pick"));
		// other's formal-ins are only this and w, and pick's parameter 0 has a word size of 1.
		assertEquals("[FormalIN(other->this), FormalIN(other->w)]",
				pdg(sdg, FLOW, "other").getFormalInNodes().toString());
		assertEquals(1, pdg(sdg, FLOW, "pick").getParameter(0).getTypeInfo().getWordSize());
	}

	@Test
	public void constantsAndTypeBoundsKeepTheirValues() throws Exception {
		PDG far = pdg(sdg, FLOW, "far");
		// The constant keeps its full value, 100000, and is listed after the variable it is used
		// with.
		assertEquals("[w, CONST:100000]", node(far, 84).getREFExpressionList().toString());
		assertEquals("[w, CONST:1]", node(pdg(sdg, FLOW, "other"), 79).getREFExpressionList().toString());
		// _formalTypesParameters is private in PDGImpl, so reflection reads it. It maps pick's
		// type variable T to its bound, in the slash-separated internal name form.
		Field bounds = PDGImpl.class.getDeclaredField("_formalTypesParameters");
		bounds.setAccessible(true);
		assertEquals("{T=java/lang/Object}", bounds.get(pdg(sdg, FLOW, "pick")).toString());
	}

	@Test
	public void nestedClassMethodsReachTheirFormalNodes() {
		PDG top = pdg(sdg, "sample.intra.Outer", "top");
		PDG k = pdg(sdg, "sample.intra.Outer$In", "k");
		assertTrue(top.getDDG().get(node(top, 5)).contains(top.getReturnNode()));
		assertTrue(k.getDDG().get(node(k, 11)).contains(k.getReturnNode()));
	}
}
