/*
 * Builds the dependence graph of package sample.inter once and checks how it links methods across
 * calls. The checks cover summary edges from actual-in to actual-out nodes, backward slices that
 * enter callees, override lookup, field objects shared with a class outside the package, and
 * formal-out trees matched to the caller's actual-out nodes. All tests read the one graph kept in
 * sdg.
 */
package at.ac.alvorix.edu.arama.model;

import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.build;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.node;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.pdg;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.summaryEdges;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.ac.alvorix.edu.arama.model.enums.ESlicingType;
import at.ac.alvorix.edu.arama.model.impl.SDGSlice;
import at.ac.alvorix.edu.arama.model.impl.SlicingCriterionImpl;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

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
		// summaryEdges renders each edge from the nodes' toString values, so this string states
		// that the argument w of a call in h reaches that call's return value.
		assertTrue(summaryEdges(h).toString(), summaryEdges(h).contains("ActualIN(h->w)->ActualOUT(h->return)"));
		ISlice slice = SDGSlice.calcSlice(new SlicingCriterionImpl(h, h.getEndNode(), ESlicingType.BACKWARD_SLICING));
		// The backward slice from h's end node must include formal-in index 1, the second
		// formal-in node.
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
		// Every call site in zoo must also be listed among the callers of the override Dog.speak.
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

	@Test
	public void calleeFieldWritesReachTheCallersFormalOutTrees() {
		PDG caller = pdg(sdg, "sample.inter.Chain", "caller");
		Set<ActualOutNode> linked = new HashSet<>();
		// Walks every formal-out node of caller and all its members, depth first. Each actual-out
		// linked to a formal-out must reference the very same object.
		Deque<FormalOutNode> todo = new ArrayDeque<>(caller.getFormalOutNodes());
		while (!todo.isEmpty()) {
			FormalOutNode fout = todo.pop();
			todo.addAll(fout.getMembers());
			for (ActualOutNode aout : fout.getActualOutNodes()) {
				assertSame(fout + "<-" + aout, fout.getRefObject(), aout.getRefObject());
				linked.add(aout);
			}
		}
		// q.next of link(q), r.next and r.next.val of deep(r), q.next and q.next.val of deep(q)
		assertEquals(linked.toString(), 5, linked.size());
		assertEquals("parameter", caller.getFormalOutNodes().get(0).getNodeType());
		// Building a TreeSet throws unless the formal-in nodes are mutually comparable.
		// containsAll then fails if compareTo reports two distinct nodes as equal, because one of
		// them would have been dropped.
		Set<INode> sorted = new TreeSet<>(caller.getFormalInNodes());
		assertTrue(sorted.containsAll(caller.getFormalInNodes()));
	}

	@Test
	public void overridesAreFoundBelowAnInheritingClassAndNotForConstructors() {
		PDG speak = pdg(sdg, "sample.inter.Animal", "speak");
		// Kitten.speak counts as an override of Animal.speak, while the constructor <init> gets no
		// overrides. getPDG("speak") must return exactly the one PDG with that name.
		assertTrue(speak.getMethodOverrides().toString(), speak.getMethodOverrides().contains(pdg(sdg, "sample.inter.Kitten", "speak")));
		assertTrue(pdg(sdg, "sample.inter.Animal", "<init>").getMethodOverrides().isEmpty());
		assertArrayEquals(new PDG[] {speak}, sdg.getClass("sample.inter.Animal").getPDG("speak"));
	}
}
