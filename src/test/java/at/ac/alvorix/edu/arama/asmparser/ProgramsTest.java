/*
 * Runs the program's entry points, the parse timing and the method-structure printer against
 * compiled classes, then checks the text each one leaves behind. The outputs are the GraphViz file
 * for the method caller, the timing lines on standard output and logs/MethodStructure.txt. Each
 * graph test deletes the graph file before running, so a pass can only come from the run it just
 * made.
 */
package at.ac.alvorix.edu.arama.asmparser;

import static org.junit.Assert.assertTrue;

import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.SDGBuilder;
import at.ac.alvorix.edu.arama.model.SDGBuilderTest;
import at.ac.alvorix.edu.arama.util.StopWatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ProgramsTest {

	/**
	 * Fixed output path that both graph tests delete first and read afterwards.
	 */
	private static final File CALLER = new File("C:\\pdg\\actual.ActualNodesTest\\caller.gv");

	private static void assertCallerGraph() throws Exception {
		String gv = new String(Files.readAllBytes(CALLER.toPath()), "UTF-8");
		// Each fragment is matched literally, with the DOT escapes such as \n, \{ and \l exactly
		// as they appear in the file; the whole file text is the failure message.
		assertTrue(gv, gv.contains("START-Node\\n'caller'") && gv.contains("Formal-IN|'this'")
				&& gv.contains("POS: 11|DEF\\{ p \\}") && gv.contains("FORMAL_IN_")
				&& gv.contains("Method-Name:\\l callee"));
	}

	@Test
	public void mainWritesTheGraphOfCaller() throws Exception {
		CALLER.delete();
		Main.main(new String[0]);
		assertCallerGraph();
	}

	@Test
	public void test1WritesTheGraphOfCaller() throws Exception {
		CALLER.delete();
		Test1.main(new String[0]);
		assertCallerGraph();
	}

	@Test
	public void stopWatchPrintsTheParseTime() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The capturing stream flushes on each println, and the finally block restores the real
		// System.out even if the build throws.
		System.setOut(new PrintStream(buf, true));
		try {
			StopWatch watch = new StopWatch();
			SDGBuilderTest.build("target/classes", "actual");
			watch.elapsedTime("[PARSING DURATION]:               ", TimeUnit.MILLISECONDS);
		} finally {
			System.setOut(old);
		}
		String out = buf.toString();
		// (?s) lets .* cross line breaks. The first pattern accepts the READ CLASSES line anywhere
		// in the output. The second requires the PARSING DURATION line to be the last output,
		// ending in a single \n.
		assertTrue(out, out.matches("(?s).*\\[READ CLASSES\\]: +\\d+ MILLISECONDS\n.*"));
		assertTrue(out, out.matches("(?s).*\\[PARSING DURATION\\]: +\\d+ MILLISECONDS\n"));
	}

	@Test
	public void printMethodStructureWritesAnAoutMethod() throws Exception {
		SDG sdg = SDGBuilderTest.build("target/test-classes", "sample.structure");
		SDGBuilder.printMethodStructure(sdg);
		String txt = new String(Files.readAllBytes(new File("logs/MethodStructure.txt").toPath()), "UTF-8");
		assertTrue(txt, txt.contains("aoutSum") && txt.contains("Formal-In Nodes:")
				&& txt.contains("Methodcall LineNR [8]") && !txt.contains("inc(I)"));
	}
}
