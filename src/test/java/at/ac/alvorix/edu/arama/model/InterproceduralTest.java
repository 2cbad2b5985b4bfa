package at.ac.alvorix.edu.arama.model;

import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.build;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.node;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.pdg;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.summaryEdges;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.ac.alvorix.edu.arama.model.enums.ESlicingType;
import at.ac.alvorix.edu.arama.model.impl.SDGSlice;
import at.ac.alvorix.edu.arama.model.impl.SlicingCriterionImpl;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules across calls, on sample.inter (sample.ext.Holder lies outside the analysed package). */
public class InterproceduralTest {

	private static final String CALLS = "sample.inter.Calls";

	private static SDG sdg;

	@BeforeClass
	public static void buildSample() throws Exception {
		sdg = build("target/test-classes", "sample.inter");
	}

	@Test
	public void aCallResultFlowsToItsUse() {
		PDG h = pdg(sdg, CALLS, "h");
		assertTrue(summaryEdges(h).toString(), summaryEdges(h).contains("ActualIN(h->w)->ActualOUT(h->return)"));
		ISlice slice = SDGSlice.calcSlice(new SlicingCriterionImpl(h, h.getEndNode(), ESlicingType.BACKWARD_SLICING));
		assertTrue(slice.getSlice().contains(h.getFormalInNodes().get(1)));
	}

	@Test
	public void aFormalInReachesEveryReader() {
		assertTrue(summaryEdges(pdg(sdg, CALLS, "caller")).contains("ActualIN(caller->v)->ActualOUT(caller->b.y)"));
	}

	@Test
	public void overridesGetSummaryEdgesAtTheirCallSites() {
		PDG zoo = pdg(sdg, CALLS, "zoo");
		assertTrue(summaryEdges(zoo).toString(), summaryEdges(zoo).contains("ActualIN(zoo->an.legs)->ActualOUT(zoo->return)"));
		assertTrue(summaryEdges(zoo).toString(), summaryEdges(zoo).contains("ActualIN(zoo->an.bark)->ActualOUT(zoo->return)"));
		assertTrue(pdg(sdg, "sample.inter.Dog", "speak").getMethodCallers().containsAll(zoo.getMethodCalls()));
	}

	@Test
	public void aFieldOutsideTheAnalysedClassesIsOneObject() {
		PDG m = pdg(sdg, CALLS, "m");
		assertSame(node(m, 40).getExpression(), node(m, 43).getREFs().iterator().next());
		assertTrue(m.getDDG().get(node(m, 40)).contains(node(m, 43)));
	}

	@Test
	public void twoCallsOnOneLineKeepTheirGraph() {
		PDG run = pdg(sdg, CALLS, "run");
		IStmtNode line = node(run, 48);
		assertEquals(2, run.getMethodCalls().size());
		for (IMethodCall mc : run.getMethodCalls()) {
			assertSame(line, mc.getNode());
			assertEquals("[ActualIN(run->t), ActualIN(run->a)]", mc.getActualInNodes().toString());
		}
		assertTrue(run.getFormalInNodes().get(2).getDataDependentNodes().contains(line));
	}
}
