/*
 * Shared helpers for the model tests, plus checks on the builder itself. Other test classes import
 * build, pdg, node and summaryEdges statically to build a package's graph and look up methods,
 * line nodes and summary edges. monitor supplies a progress monitor that can cancel. The tests
 * here check the totals for package actual, that repeated class reading leaves no descriptors
 * open, and that cancelling stops the build.
 */
package at.ac.alvorix.edu.arama.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.ac.alvorix.edu.arama.model.parser.exceptions.OperationCanceledException;

import java.io.File;

import org.junit.Test;

public class SDGBuilderTest {

	/** Monitor that cancels at the given check, or never when it is negative. */
	public static ICalculationMonitor monitor(final int cancelAt) {
		return new ICalculationMonitor() {
			// Counts checkCancel calls. The post-increment compares the count from before the
			// current call, so cancelAt 0 throws on the first check and 3 on the fourth.
			int checks;
			public void checkCancel() throws OperationCanceledException {
				if (checks++ == cancelAt) {
					throw new OperationCanceledException();
				}
			}
			public void beginTask(String name, int totalWork) {}
			public void worked(int work) {}
			public void subTask(String name) {}
		};
	}

	public static SDG build(String bin, String pkg) throws OperationCanceledException {
		// monitor(-1) never matches the count, so this build is never cancelled.
		return SDGBuilder.createSDG(bin, new String[] {pkg}, monitor(-1));
	}

	/** The method of the given class; the name may be followed by its descriptor. */
	public static PDG pdg(SDG sdg, String className, String method) {
		// Returns the first PDG in getPDGs order whose method name equals the argument. A missing
		// method fails the test with the qualified name.
		for (PDG pdg : sdg.getClass(className).getPDGs()) {
			if (method.equals(pdg.getMethodName())) {
				return pdg;
			}
		}
		throw new AssertionError(className + "." + method);
	}

	/** The statement nodes of a method that start on the given line. */
	public static IStmtNode node(PDG pdg, int line) {
		// Returns only the first node of the line. For a line with no nodes, get(0) throws.
		return pdg.getNodes(line).get(0);
	}

	/** The summary edges of a method's calls, members included, as "actual-in->actual-out". */
	public static java.util.Set<String> summaryEdges(PDG pdg) {
		java.util.Set<String> edges = new java.util.TreeSet<>();
		for (IMethodCall mc : pdg.getMethodCalls()) {
			// Member nodes are pushed as their parent is popped, so nested actual-in trees are
			// walked to any depth. The TreeSet sorts the edge strings and drops duplicates.
			java.util.Deque<ActualInNode> todo = new java.util.ArrayDeque<>(mc.getActualInNodes());
			while (!todo.isEmpty()) {
				ActualInNode in = todo.pop();
				todo.addAll(in.getMembers());
				for (ActualOutNode out : in.getSummaryNodes()) {
					edges.add(in + "->" + out);
				}
			}
		}
		return edges;
	}

	@Test
	public void buildsTheSampleWithTheTotalsJRazorPrints() throws Exception {
		SDG sdg = build("target/classes", "actual");
		int pdgs = 0, calls = 0, fin = 0, fout = 0, ain = 0, aout = 0, summary = 0;
		for (ClDG cldg : sdg.getClasses()) {
			for (PDG pdg : cldg.getPDGs()) {
				pdgs++;
				calls += pdg.getMethodCalls().size();
				fin += pdg.getFormalInNodes().size();
				fout += pdg.getFormalOutNodes().size();
				for (IMethodCall mc : pdg.getMethodCalls()) {
					ain += mc.getActualInNodes().size();
					aout += mc.getActualOutNodes().size();
					for (ActualInNode node : mc.getActualInNodes()) {
						summary += node.getSummaryNodes().size();
					}
				}
			}
		}
		assertEquals(1, sdg.getClasses().size());
		// The array order is PDGs, calls, formal-in, formal-out, actual-in, actual-out and summary
		// edges. Here summary counts only top-level actual-in nodes, unlike summaryEdges.
		assertEquals("[3, 5, 4, 1, 8, 4, 4]", java.util.Arrays.toString(
				new int[] {pdgs, calls, fin, fout, ain, aout, summary}));
	}

	@Test
	public void readingClassFilesLeavesNoFileOpen() {
		File fds = new File("/proc/self/fd");
		// Counts this process's open file descriptors through /proc/self/fd before and after 20
		// reads; a growth of 10 or more fails.
		int before = fds.list().length;
		for (int i = 0; i < 20; i++) {
			SDGBuilder.getClassReader("target/classes/actual/ActualNodesTest.class");
		}
		assertTrue(fds.list().length < before + 10);
	}

	@Test(expected = OperationCanceledException.class)
	public void aCancellingMonitorStopsTheBuild() throws Exception {
		// monitor(3) throws on the fourth checkCancel, so the build must check at least four times
		// while building package actual.
		SDGBuilder.createSDG("target/classes", new String[] {"actual"}, monitor(3));
	}
}
