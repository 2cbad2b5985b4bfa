/*
 * Builds sample.shapes once and runs the GraphViz writers over it: the per-method files of
 * GraphVizUtil and GraphVizExport, the class hierarchy, a slice, and the whole-SDG graph. checkDot
 * parses each output line by line with two regular expressions. A malformed statement, an
 * attribute that is not name=value, or an id declared twice with different attributes fails the
 * test. Each test regenerates the files it reads.
 */
package at.ac.alvorix.edu.arama.util.graphviz;

import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.build;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.node;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.pdg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import at.ac.alvorix.edu.arama.model.ISlice;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.enums.ESlicingType;
import at.ac.alvorix.edu.arama.model.impl.SDGSlice;
import at.ac.alvorix.edu.arama.model.impl.SlicingCriterionImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

public class GraphVizTest {

	/**
	 * DECL matches a node declaration, id [attributes]; group 1 is the id and group 2 the
	 * attribute text.
	 */
	private static final Pattern DECL = Pattern.compile("(\\w+) \\[(.*)\\];");
	/**
	 * EDGE matches a->b with an optional [attributes] part; group 2 holds the attributes, or null
	 * when the brackets are absent.
	 */
	private static final Pattern EDGE = Pattern.compile("\\w+->\\w+(\\[(.*)\\])?;");

	private static SDG sdg;

	@BeforeClass
	public static void buildSample() throws Exception {
		sdg = build("target/test-classes", "sample.shapes");
	}

	/**
	 * Checks each statement of a DOT graph: attribute lists hold only name=value pairs, and no
	 * node id is declared with two different attribute lists. Returns the declarations.
	 */
	static Map<String, String> checkDot(String dot) {
		assertTrue(dot, dot.startsWith("digraph") && dot.trim().endsWith("}"));
		Map<String, String> decls = new HashMap<>();
		// Drops the first line, the digraph header, along with everything from the last closing
		// brace on.
		String body = dot.substring(dot.indexOf('\n') + 1, dot.lastIndexOf('}'));
		for (String line : body.split("\n")) {
			// Blank lines and default node[ or edge[ lines are skipped unchecked. The startsWith
			// test runs on the untrimmed line, so those defaults must start at column 0.
			if (line.trim().isEmpty() || line.startsWith("node[") || line.startsWith("edge[")) {
				continue;
			}
			Matcher decl = DECL.matcher(line.trim());
			Matcher edge = EDGE.matcher(line.trim());
			// Takes the attributes from whichever pattern matches the trimmed line, declaration
			// first. The result is null for an edge without brackets.
			String attrs = decl.matches() ? decl.group(2) : edge.matches() ? edge.group(2) : null;
			assertTrue("not a DOT statement: " + line, decl.matches() || edge.matches());
			if (attrs != null) {
				// Every quoted value, escaped quotes included, becomes V. The remainder may then
				// hold only name=value pairs with plain values such as numbers or #-colours. For
				// example, label="{a\"b}" fillcolor=white leaves label=V fillcolor=white.
				String rest = attrs.replaceAll("\"(\\\\.|[^\"\\\\])*\"", "V");
				assertTrue("bad attributes: " + line, rest.matches("(\\s*\\w+=[\\w.#-]+)*\\s*"));
			}
			if (decl.matches()) {
				// put returns the attributes the id had before, so a repeat passes only with
				// identical text.
				String old = decls.put(decl.group(1), decl.group(2));
				assertTrue("id declared twice: " + line, old == null || old.equals(decl.group(2)));
			}
		}
		return decls;
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
	}

	@Test
	public void utilWritesOneGraphPerMethod() throws Exception {
		GraphVizUtil.generateGraphViz(sdg);
		// The file name joins the method name and its parameter types, as in run_int. getPDG must
		// return exactly the text the writer put in that file.
		String run = read("C:\\pdg\\sample.shapes.App\\run_int.gv");
		assertEquals(run, GraphVizUtil.getPDG(pdg(sdg, "sample.shapes.App", "run")));
		Map<String, String> decls = checkDot(run);
		assertTrue(decls.containsValue("label=\"{START-Node\\n'run'}\""));
		assertTrue(decls.containsValue("label=\"{START-Node\\n'count'}\""));
		// The run file also holds the graph of the called count, and a constructor call whose
		// angle brackets are escaped for the record label.
		assertTrue(run, run.contains("Method-Name:\\l \\<init\\>"));
		// Constructor files are named CONSTR_ followed by the class and the parameter types.
		assertTrue(checkDot(read("C:\\pdg\\sample.shapes.Rect\\CONSTR_Rect_int_int.gv"))
				.containsValue("label=\"{START-Node\\n'\\<init\\>'}\""));
	}

	@Test
	public void classHierarchyNamesOnlyRealOuterClasses() throws Exception {
		GraphVizUtil.generateClassHierarchy(sdg);
		String gv = read("graphviz/CDGHierarchy.gv");
		assertFalse(sdg.getClass("sample.shapes.Counter").isInnerClass());
		assertEquals("sample.shapes.Counter", sdg.getClass("sample.shapes.Counter$Box").getOuterClassname());
		// Box and the local class 1Local hang from Counter with an odot tail. The file must hold
		// no slash-separated names, no edge out of Map and no edge from Counter to itself. Square
		// sits below Rect on a plain edge, and Rect below Shape on a dashed one.
		assertTrue(gv, gv.contains("Counter->Box[arrowtail=odot];") && gv.contains("Counter->1Local[arrowtail=odot];"));
		assertFalse(gv, gv.contains("/") || gv.contains("Map->") || gv.contains("Counter->Counter"));
		assertTrue(gv, gv.contains("Rect->Square;") && gv.contains("Shape->Rect[style=dashed];"));
	}

	@Test
	public void exportWritesGraphsWithUniqueIds() throws Exception {
		GraphVizExport.generateGraphViz(sdg);
		PDG run = pdg(sdg, "sample.shapes.App", "run");
		// Writing run again at level 0 overwrites pdg_run_int.gv. The file must then hold App's
		// own start label but not count's.
		GraphVizExport.generateGraphViz(run, 0);
		Map<String, String> decls = checkDot(read("C:\\pdg\\sample.shapes.App\\pdg_run_int.gv"));
		// The expected label strings end in a single space, matching how the writer separates
		// attributes.
		assertTrue(decls.containsValue("label=\"{&laquo;App&raquo;\\n'run'}\" "));
		assertFalse(decls.containsValue("label=\"{&laquo;Counter&raquo;\\n'count'}\" "));
		checkDot(read("C:\\pdg\\sample.shapes.Counter\\pdg_count_Shape_Shape_int.gv"));
	}

	@Test
	public void sliceGreysOffSliceNodesAndHighlightsTheCriterion() throws Exception {
		PDG count = pdg(sdg, "sample.shapes.Counter", "count");
		ISlice slice = SDGSlice.calcSlice(new SlicingCriterionImpl(count, node(count, 12), ESlicingType.BACKWARD_SLICING));
		Map<String, String> decls = checkDot(GraphVizExport.generateGraphViz(slice));
		assertTrue(decls.values().toString(), decls.containsValue("label=\"{POS: 12|DEF\\{ s \\}\\l|REF\\{ s \\}\\l}\" fillcolor=cornflowerblue "));
		assertTrue(decls.values().toString(), decls.containsValue("label=\"{POS: 15|DEF\\{ this.total \\}\\l|REF\\{ s \\}\\l}\" "
				+ "color=gainsboro fontcolor=gray55 fillcolor=white"));
	}

	@Test
	public void sdgGraphKeepsIdsApartFromEarlierExports() throws Exception {
		// The earlier getPDG call has already handed out node ids. checkDot on the SDG graph fails
		// if any id comes back with a different declaration.
		GraphVizUtil.getPDG(pdg(sdg, "sample.shapes.App", "run"));
		Map<String, String> decls = checkDot(GraphVizSDGExport.generateSDGGraph(sdg));
		// The class Square is filled cornflowerblue, and the field total appears as a member node.
		assertTrue(decls.values().toString(), decls.containsValue("label=\"{&laquo;class&raquo;\\nSquare}\" fillcolor=cornflowerblue "));
		assertTrue(decls.containsValue("label=\"{&laquo;member&raquo;\\ntotal}\" "));
	}
}
