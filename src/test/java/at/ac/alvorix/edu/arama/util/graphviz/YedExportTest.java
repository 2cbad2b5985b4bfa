/*
 * Builds sample.intra once and checks the yEd GraphML files YedExport writes: one per method, one
 * limited to level 0, and one for a slice. parse reads a file with the JDK DOM parser and returns
 * each node's fill colour. vertices counts the nodes a method contributes, so each file's size can
 * be compared with the model. Expanding caller, for example, must yield exactly the vertices of
 * caller, setG and getG.
 */
package at.ac.alvorix.edu.arama.util.graphviz;

import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.build;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.node;
import static at.ac.alvorix.edu.arama.model.SDGBuilderTest.pdg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import at.ac.alvorix.edu.arama.model.ANode;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.ISlice;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.enums.ESlicingType;
import at.ac.alvorix.edu.arama.model.impl.SDGSlice;
import at.ac.alvorix.edu.arama.model.impl.SlicingCriterionImpl;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class YedExportTest {

	private static SDG sdg;

	@BeforeClass
	public static void buildSample() throws Exception {
		sdg = build("target/test-classes", "sample.intra");
	}

	/**
	 * Parses a written file and checks that node ids are unique and that each edge joins two
	 * nodes of the file. Returns each node's id with the fill colour of its yEd graphics.
	 */
	static Map<String, String> parse(String file, int edges) throws Exception {
		// getElementsByTagName matches qualified names, so y:Fill is found with its prefix, while
		// node and edge carry none.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
		NodeList nodes = doc.getElementsByTagName("node");
		Map<String, String> fill = new HashMap<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			String color = ((Element) node.getElementsByTagName("y:Fill").item(0)).getAttribute("color");
			// put returns null only for a new id, so a second node with the same id fails and the
			// message names it.
			assertEquals("twice: " + node.getAttribute("id"), null, fill.put(node.getAttribute("id"), color));
		}
		NodeList edgeList = doc.getElementsByTagName("edge");
		for (int i = 0; i < edgeList.getLength(); i++) {
			Element edge = (Element) edgeList.item(i);
			// Every edge's source and target must be node ids declared in the same file.
			assertTrue(fill.containsKey(edge.getAttribute("source")) && fill.containsKey(edge.getAttribute("target")));
		}
		// A negative count skips the edge-count check.
		if (edges >= 0) {
			assertEquals(edges, edgeList.getLength());
		}
		return fill;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static int tree(Collection<? extends ANode> nodes) {
		int n = nodes.size();
		for (ANode node : nodes) {
			n += tree(node.getMembers());
		}
		return n;
	}

	/** The vertices that a method's body has: statements, formal nodes, resolved calls. */
	private static int vertices(PDG pdg) {
		// Counts the statements plus the formal-in and formal-out trees. A call adds one vertex
		// and its actual trees only when its called method is resolved.
		int n = pdg.getNodes().size() + tree(pdg.getFormalInNodes()) + tree(pdg.getFormalOutNodes());
		for (IMethodCall mc : pdg.getMethodCalls()) {
			if (mc.getCalledMethod() != null) {
				n += 1 + tree(mc.getActualInNodes()) + tree(mc.getActualOutNodes());
			}
		}
		return n;
	}

	@Test
	public void writesOneGraphPerMethod() throws Exception {
		YedExport.generateGraphViz(sdg);
		PDG other = pdg(sdg, "sample.intra.Flow", "other");
		// START, this, w, z = w + 1, END, return; control edges to four of them and two data edges
		assertEquals(6, parse("yed/sample.intra.Flow/other_int.graphml", 6).size());
		// vertices must agree with the six nodes in the file, so it counts the same things the
		// writer draws.
		assertEquals(vertices(other), 6);
		PDG caller = pdg(sdg, "sample.intra.Flow", "caller");
		int all = vertices(caller) + vertices(pdg(sdg, "sample.intra.Flow", "setG"))
				+ vertices(pdg(sdg, "sample.intra.Flow", "getG"));
		// Without a level, the caller file also holds setG and getG; the -1 leaves the edge count
		// unchecked.
		assertEquals(all, parse("yed/sample.intra.Flow/caller_int.graphml", -1).size());
	}

	@Test
	public void levelLimitsTheCalledMethods() throws Exception {
		PDG caller = pdg(sdg, "sample.intra.Flow", "caller");
		// At level 0 the file holds only caller's own vertices, without the called methods.
		YedExport.generateGraphViz(caller, 0);
		assertEquals(vertices(caller), parse("yed/sample.intra.Flow/caller_int.graphml", -1).size());
	}

	@Test
	public void sliceFileGreysNodesOutsideTheSlice() throws Exception {
		PDG branch = pdg(sdg, "sample.intra.Flow", "branch");
		ISlice slice = SDGSlice.calcSlice(new SlicingCriterionImpl(branch, node(branch, 33), ESlicingType.BACKWARD_SLICING));
		// The slice file holds every vertex of branch: nodes in the slice are filled #E8EEF7 and
		// the rest #EEEDED.
		YedExport.generateYedFile(slice, "branchSlice");
		Map<String, String> fill = parse("yed/branchSlice.graphml", -1);
		assertEquals(vertices(branch), fill.size());
		assertEquals("#E8EEF7", fill.get(node(branch, 32).getNodeGVId(null)));
		assertEquals("#E8EEF7", fill.get(node(branch, 33).getNodeGVId(null)));
		assertEquals("#EEEDED", fill.get(node(branch, 35).getNodeGVId(null)));
		assertEquals("#EEEDED", fill.get(node(branch, 37).getNodeGVId(null)));
	}
}
