/*
 * Writes program dependence graphs as yEd GraphML files. The static entry points pick a set of
 * PDGs: either every method reachable from one PDG within a call depth, or every PDG touched by a
 * slice. getPDG then writes the main PDG's body, followed by the body of each other PDG in the
 * set, between a fixed header and footer. Each body emits vertices for the entry, formal
 * parameters, statements, calls and actual parameters, and edges for control, data, parameter,
 * summary and call relations, with the edge kind stored as the edge description. When a slice is
 * set, nodes outside it are drawn in the disabled colours.
 */
package at.ac.alvorix.edu.arama.util.graphviz;

import at.ac.alvorix.edu.arama.model.ANode;
import at.ac.alvorix.edu.arama.model.ActualInNode;
import at.ac.alvorix.edu.arama.model.ActualOutNode;
import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.FormalInNode;
import at.ac.alvorix.edu.arama.model.FormalOutNode;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.INode;
import at.ac.alvorix.edu.arama.model.ISlice;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.SDG;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class YedExport {

	private static final String NL = "\n";
	/**
	 * Static, so one generator serves every export in the process; both vertices and edges ask it
	 * for their ids through getNodeGVId.
	 */
	private static final GVIdGen idGen = new GVIdGen();

	/**
	 * Null for whole-PDG exports, so valid treats every node as inside; generateYedFile sets it
	 * before any vertex is written.
	 */
	private ISlice _slice;

	/**
	 * Instances are made only by the static entry points.
	 */
	private YedExport() {
	}

	/**
	 * Writes one file per PDG of every class, each with the default call depth of 3.
	 */
	public static void generateGraphViz(SDG sdg) throws Exception {

		for (ClDG cdg : sdg.getClasses()) {

			for (PDG pdg : cdg.getPDGs()) {

				generateGraphViz(pdg);
			}
		}
	}
	
	/**
	 * The end node is drawn like a start node, because edges lead to it.
	 */
	private String getYedNode(IStmtNode node) {
		
		// Start nodes are labelled with the method name; every node that is neither start nor end
		// becomes a statement vertex.
		if (node.isStartNode()) {
			return getStartVertice(node);
		} else if (node.isEndNode()) {
			return getStartNode(node.getNodeGVId(idGen), PDG.NODE_END_LABEL, disabled(node));
		}
		
		return getSimpleVertice(node);
	}

	public static void generateGraphViz(PDG pdg) throws Exception {

		// Depth 3 means the PDG itself plus the callees reached through at most three nested calls
		// (see addPdg2List).
		generateGraphViz(pdg, 3);
	}

	public static void generateGraphViz(PDG pdg, int level) throws Exception {

		// A nested class name such as Outer$Inner becomes the folder yed/Outer_Inner.
		String folder = "yed/" + pdg.getClassName().replaceAll("\\$", "_");
		File fld = new File(folder);

		if (!fld.exists()) {

			// mkdir creates only the last directory, so yed must already exist. The assert fires
			// only when assertions are enabled; otherwise a failed mkdir shows up when the
			// FileWriter cannot open the file.
			boolean dirCreated = fld.mkdir();
			assert dirCreated : "Directory " + folder + " could not be created!";

		}

		Set<PDG> pdgList = new HashSet<PDG>();
		addPdg2List(pdg, pdgList, level);

		YedExport yedExport = new YedExport();

		String fileName = pdg.getNormalizedMethodName();
		File f = new File(folder + "/" + fileName + ".graphml");
		// try-with-resources closes the writer even when building the GraphML text throws.
		try (FileWriter w = new FileWriter(f)) {
			w.write(yedExport.getPDG(pdg, pdgList));
		}
	}

	public static void generateYedFile(ISlice slice, String fileName) throws Exception {

		YedExport gvExport = new YedExport();
		// Must be set before getPDG runs, so that valid and disabled can mark nodes outside the
		// slice.
		gvExport._slice = slice;

		Set<PDG> pdgList = new HashSet<PDG>();
		// Every PDG holding at least one slice node is drawn; no call depth applies here.
		for (INode node : gvExport._slice.getSlice()) {

			pdgList.add(node.getPDG());
		}

		// Written straight into yed, which this method does not create.
		File f = new File(String.format("yed/%s.graphml", fileName));
		try (FileWriter w = new FileWriter(f)) {
			// The PDG of the slicing criterion becomes the main body; the other collected PDGs
			// follow it.
			w.write(gvExport.getPDG(slice.getSlicingCriterion().getNode().getPDG(), pdgList));
		}
	}

	private String getPDG(PDG pdg, Set<PDG> pdgList) {

		// getHeader leaves the graph element open, so every body must be appended before the
		// footer closes it.
		StringBuilder sb = getHeader();
		appendPDGBody(pdg, sb, pdgList);

		for (PDG subPdg : pdgList) {

			if (subPdg != pdg) {

				// Each other PDG gets a fresh copy of the set, so overrides added during its walk
				// do not change the set being iterated here and do not carry over to the next PDG.
				getPDGAsSubgraph(sb, subPdg, new HashSet<PDG>(pdgList));
			}
		}

		sb.append(getFooter());
		return sb.toString();
	}

	/**
	 * visited decides which cross-PDG edges are drawn (parameter-in, parameter-out, call): only
	 * those whose far end lies in a PDG of the set.
	 */
	private void appendPDGBody(PDG pdg, StringBuilder sb, Set<PDG> visited) {
		
		IStmtNode entryNode = pdg.getEntryNode();
		sb.append(getYedNode(entryNode));
		
		List<FormalInNode> finNodes = pdg.getFormalInNodes();
		for (FormalInNode finNode : finNodes)
			sb.append(getGVNode(finNode));
		
		final List<IStmtNode> allNodes = new ArrayList<>();
		allNodes.addAll(pdg.getNodes());
		
		// Statement vertices are written in source-line order; nodes on the same line keep their
		// order from getNodes, because Collections.sort is stable.
		Collections.sort(allNodes, new Comparator<IStmtNode>() {

			@Override
			public int compare(IStmtNode o1, IStmtNode o2) {

				return o1.getLineNumber() - o2.getLineNumber();
			}
		});
		
		for (IStmtNode node : allNodes) {
			
			// The entry vertex was already written above; writing it again would repeat its node
			// id.
			if (node == entryNode)
				continue;
			
			sb.append(getYedNode(node));
		}

		// entry node
		for (INode node : entryNode.getCtrlDependentNodes())
			sb.append(conn(entryNode, node, GV_EDGE.CTRL_DEPENDENCE_EDGE));

		for (FormalInNode finNode : finNodes)
			sb.append(conn(entryNode, finNode, GV_EDGE.CTRL_DEPENDENCE_EDGE));

		// Every call of the method, as in the DOT version. Calls with an unresolved callee get
		// neither a vertex nor an edge.
		for (IMethodCall mc : pdg.getMethodCalls()) {
			if (mc.getCalledMethod() != null) {
				sb.append(getGVNode(mc, visited));
				// The edge links the statement that holds the call to the call vertex.
				sb.append(conn(mc.getNode(), mc, GV_EDGE.SIMPLE_EDGE));
			}
		}

		// remaining nodes
		for (IStmtNode node : allNodes) {
			
			if (node == entryNode)
				continue;

			for (INode nextNode : node.getCtrlDependentNodes())
				sb.append(conn(node, nextNode, GV_EDGE.CTRL_DEPENDENCE_EDGE));

			for (INode nextNode : node.getDataDependentNodes())
				sb.append(conn(node, nextNode, GV_EDGE.DATADEPENDENCE_EDGE));
		}

		// formal out nodes hang off the entry node
		List<FormalOutNode> foutNodes = pdg.getFormalOutNodes();
		for (FormalOutNode foutNode : foutNodes) {
			sb.append(conn(entryNode, foutNode, GV_EDGE.CTRL_DEPENDENCE_EDGE));
			sb.append(getGVNode(foutNode,visited));

			for (INode node : foutNode.getDataDependentNodes())
				sb.append(conn(foutNode, node, GV_EDGE.DATADEPENDENCE_EDGE));
		}
	}

	/**
	 * Writes the vertex first, then recurses into the member nodes, linking each to its parent
	 * with a simple edge.
	 */
	private String getGVNode(FormalInNode node) {

		StringBuilder sb = new StringBuilder();

		sb.append(getFormalInVertice(node));

		for (FormalInNode memberNode : node.getMembers()) {

			sb.append(getGVNode(memberNode));
			sb.append(conn(node, memberNode, GV_EDGE.SIMPLE_EDGE));
		}

		// only data dependences within the same PDG are drawn
		for (INode ddNode : node.getDataDependentNodes()) {

			if (ddNode.getPDG() == node.getPDG()) {

				sb.append(conn(node, ddNode, GV_EDGE.DATADEPENDENCE_EDGE));
			}
		}

		return sb.toString();
	}

	private String getGVNode(FormalOutNode node, Set<PDG> visited) {

		StringBuilder sb = new StringBuilder();

		sb.append(getFormalOutVertice(node));

		// The members of a return node are not drawn.
		if (!node.isReturnNode()) {

			for (FormalOutNode memberNode : node.getMembers()) {

				sb.append(getGVNode(memberNode, visited));
				sb.append(conn(node, memberNode, GV_EDGE.SIMPLE_EDGE));
			}
		}

		for (ActualOutNode aout : node.getActualOutNodes()) {

			// Parameter-out edges are drawn only towards callers whose PDG is in the set.
			if (visited.contains(aout.getPDG())) {

				sb.append(conn(node, aout, GV_EDGE.PARAM_OUT_EDGE));
			}
		}

		return sb.toString();
	}

	/**
	 * Returns an empty string for a call without a resolved callee.
	 */
	private String getGVNode(IMethodCall mc, Set<PDG> visited) {

		PDG pdg = mc.getCalledMethod();

		StringBuilder sb = new StringBuilder();
		if (pdg != null) {

			sb.append(getMethodCallVertice(mc));

			for (ActualInNode ain : mc.getActualInNodes()) {

				sb.append(getGVNode(ain, visited));
				sb.append(conn(mc, ain, GV_EDGE.SIMPLE_EDGE));
			}

			for (ActualOutNode aout : mc.getActualOutNodes()) {

				sb.append(getGVNode(aout));
				sb.append(conn(mc, aout, GV_EDGE.SIMPLE_EDGE));
			}

			// The call edge to the callee's entry is drawn only for non-constructor callees that
			// are in the set.
			if (!pdg.isConstructor()) {

				if (visited.contains(pdg)) {

					sb.append(conn(mc, pdg.getEntryNode(), GV_EDGE.METHOD_CALL_EDGE));
				}
			}
		}

		return sb.toString();
	}

	private String getGVNode(ActualOutNode node) {

		StringBuilder sb = new StringBuilder();

		sb.append(getActualOutVertice(node));

		for (ActualOutNode memberNode : node.getMembers()) {

			sb.append(getGVNode(memberNode));
			sb.append(conn(node, memberNode, GV_EDGE.SIMPLE_EDGE));
		}

		// Def nodes are linked without checking their PDG, unlike the data edges of formal-in
		// nodes.
		for (INode ref : node.getDefNodes()) {

			sb.append(conn(node, ref, GV_EDGE.DATADEPENDENCE_EDGE));
		}

		return sb.toString();
	}

	private String getGVNode(ActualInNode node, Set<PDG> visited) {

		StringBuilder sb = new StringBuilder();

		sb.append(getActualInVertice(node));

		for (FormalInNode finNode : node.getFormalInNodes()) {

			// Parameter-in edges reach only callees that are in the set.
			if (visited.contains(finNode.getPDG())) {

				sb.append(conn(node, finNode, GV_EDGE.PARAM_IN_EDGE));
			}
		}

		for (ActualInNode memberNode : node.getMembers()) {

			sb.append(getGVNode(memberNode, visited));
			sb.append(conn(node, memberNode, GV_EDGE.SIMPLE_EDGE));

		}

		// Summary edges are drawn for every summary node, with no check against the set.
		for (ActualOutNode aoutNode : node.getSummaryNodes()) {
			sb.append(conn(node, aoutNode, GV_EDGE.SUMMARY_EDGE));
		}

		return sb.toString();
	}

	/**
	 * The nodes go into the same top-level graph element; no nested GraphML graph is written.
	 * Overrides not yet in visited are added to it and written recursively, so each override
	 * appears at most once per visited set.
	 */
	public void getPDGAsSubgraph(StringBuilder sb, PDG pdg, Set<PDG> visited) {

		appendPDGBody(pdg, sb, visited);

		for (PDG impl : pdg.getMethodOverrides()) {

			if (!visited.contains(impl)) {

				visited.add(impl);
				getPDGAsSubgraph(sb, impl, visited);
			}
		}
	}

	private static void addPdg2List(PDG pdg, Set<PDG> pdgList, int level) {

		// add returns false for a PDG that is already collected, which stops the recursion on call
		// cycles. A PDG is expanded only on its first visit, at the level it had then. Example
		// with level 3 and the chain A→B→C→D→E: the result is A, B, C and D. D is added at level 0
		// and is not expanded, so E is left out.
		if (pdgList.add(pdg)) {

			if (level > 0) {

				for (IMethodCall mc : pdg.getMethodCalls()) {

					if (mc.getCalledMethod() != null) {

						addPdg2List(mc.getCalledMethod(), pdgList, level - 1);
					}
				}
			}
		}
	}

	/**
	 * Every connection is written as a GraphML edge, also one with an end outside the slice. Its
	 * kind goes into the edge description.
	 */
	private String conn(INode n1, INode n2, GV_EDGE edge) {

		// Key d9 is the edge description key declared in the header. The endpoint ids come from
		// getNodeGVId with the shared idGen, as the vertex ids do.
		return String.format("    <edge source=\"%s\" target=\"%s\">\n      <data key=\"d9\">%s</data>\n    </edge>\n",
				n1.getNodeGVId(idGen), n2.getNodeGVId(idGen), edge.name());
	}

	private boolean valid(INode node) {

		// Without a slice, every node counts as valid.
		if (_slice != null) {

			if (!_slice.getSlice().contains(node)) {

				return false;
			}
		}

		return true;
	}

	private boolean disabled(INode node) {

		return !valid(node);
	}

	private String getStartVertice(IStmtNode node) {

		assert node.isStartNode();
		return getStartNode(node.getNodeGVId(idGen), xml(node.getPDG().getMethodName()), disabled(node));
	}

	/**
	 * The name label holds the line number, the attribute label the DEF part and the REF part,
	 * e.g. "DEF{ x }" and "REF{ a, b }" on two lines.
	 */
	private String getSimpleVertice(IStmtNode node) {

		StringBuilder sb = new StringBuilder();
		IExpression def = node.getExpression();

		// A method-call expression is not shown as a DEF.
		if (def != null && !(def instanceof IMethodCall)) {

			sb.append("DEF{ ").append(def).append(" }");
		}

		String separator = "";
		if (!node.getREFs().isEmpty()) {

			// The newline before REF is added only when a DEF part was written.
			sb.append(sb.length() > 0 ? "\n" : "").append("REF{ ");
			for (IExpression expr : node.getREFs()) {

				sb.append(separator).append(expr);
				separator = ", ";
			}
			sb.append(" }");
		}

		// The attribute text passes through xml before it goes into the GraphML.
		return getStmtNode(node.getNodeGVId(idGen), "POS: " + node.getLineNumber(), xml(sb), disabled(node));
	}

	/**
	 * Top-level nodes are titled with their kind and labelled with the reference object's name,
	 * or "null" when there is none. Member nodes are titled with their node type.
	 */
	private String getParamVertice(ANode<?> node, String kind, String name) {

		// Only top-level nodes use the kind as their title and the given name as their label.
		if (node.getParent() == null) {

			return getStmtNode(node.getNodeGVId(idGen), kind, xml(name), disabled(node));
		}

		return getStmtNode(node.getNodeGVId(idGen), xml(node.getNodeType()), xml(node.getRefObject().getName()),
				disabled(node));
	}

	private String getFormalInVertice(FormalInNode node) {

		return getParamVertice(node, "Formal-IN", node.getRefObject() != null ? node.getRefObject().getName() : null);
	}

	private String getFormalOutVertice(FormalOutNode node) {

		return getParamVertice(node, "Formal-OUT", node.isReturnNode() ? "return"
				: node.getRefObject() != null ? node.getRefObject().getName() : null);
	}

	private String getActualInVertice(ActualInNode node) {

		return getParamVertice(node, "Actual-IN", node.getRefObject() != null ? node.getRefObject().getName() : null);
	}

	private String getMethodCallVertice(IMethodCall mc) {

		PDG pdg = mc.getCalledMethod();
		String mcNodeId = mc.getNodeGVId(idGen);
		// The call vertex is labelled with the callee's simple class name and method name on two
		// lines.
		return getStmtNode(mcNodeId, "MethodCall",
				xml("Class-Name: " + pdg.getSimpleClassName() + "\nMethod-Name: " + pdg.getMethodName()), disabled(mc));
	}

	private String getActualOutVertice(ActualOutNode node) {

		return getParamVertice(node, "Actual-OUT", node.isReturnNode() ? "return" : node.getRefObject().getName());
	}

	/**
	 * Escapes text for XML content and attribute values.
	 */
	private static String xml(Object text) {

		// & is replaced first, so the & in the entities added afterwards is not escaped a second
		// time.
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	private StringBuilder getHeader() {

		StringBuilder sb = new StringBuilder();

		// Declares the yFiles keys that vertices and edges refer to: d6 for node graphics, d9 for
		// edge description, and d0 for the resources filled in by the footer. The graph element is
		// left open.
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>").append(NL)
				.append("<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\" \n")
				.append("         xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n")
				.append("         xmlns:y=\"http://www.yworks.com/xml/graphml\" \n")
				.append("         xmlns:yed=\"http://www.yworks.com/xml/yed/3\" \n")
				.append("         xsi:schemaLocation=\"http://graphml.graphdrawing.org/xmlns \n")
				.append("         http://www.yworks.com/xml/schema/graphml/1.1/ygraphml.xsd\">").append(NL)
				.append("  <!--Generated by Program Slicing (c) -->").append(NL)
				.append("  <key for=\"graphml\" id=\"d0\" yfiles.type=\"resources\"/>").append(NL)
				.append("  <key for=\"port\" id=\"d1\" yfiles.type=\"portgraphics\"/>").append(NL)
				.append("  <key for=\"port\" id=\"d2\" yfiles.type=\"portgeometry\"/>").append(NL)
				.append("  <key for=\"port\" id=\"d3\" yfiles.type=\"portuserdata\"/>").append(NL)
				.append("  <key attr.name=\"url\" attr.type=\"string\" for=\"node\" id=\"d4\"/>").append(NL)
				.append("  <key attr.name=\"description\" attr.type=\"string\" for=\"node\" id=\"d5\"/>").append(NL)
				.append("  <key for=\"node\" id=\"d6\" yfiles.type=\"nodegraphics\"/>").append(NL)
				.append("  <key attr.name=\"Description\" attr.type=\"string\" for=\"graph\" id=\"d7\"/>").append(NL)
				.append("  <key attr.name=\"url\" attr.type=\"string\" for=\"edge\" id=\"d8\"/>").append(NL)
				.append("  <key attr.name=\"description\" attr.type=\"string\" for=\"edge\" id=\"d9\"/>").append(NL)
				.append("  <key for=\"edge\" id=\"d10\" yfiles.type=\"edgegraphics\"/>").append(NL)
				.append("  <graph edgedefault=\"directed\" id=\"G\">").append(NL).append("    <data key=\"d7\"/>")
				.append(NL);

		return sb;
	}

	private String getFooter() {

		// Closes the graph element opened by getHeader and fills the d0 resources key.
		return "  </graph>\n  <data key=\"d0\">\n    <y:Resources/>\n  </data>\n</graphml>\n";
	}

	private String getStmtNode(String nodeId, String nodeLabel, String refDef, boolean disabled) {

		// Disabled vertices get one flat fill colour with black border and text; enabled ones get
		// a two-colour fill with silver border and text.
		String fillColor1 = disabled ? "#EEEDED" : "#E8EEF7";
		String fillColor2 = disabled ? "#EEEDED" : "#B7C9E3";
		String brdTxtStyleColor = disabled ? "#000000" : "#C0C0C0";
		String bgColor = disabled ? "#000000" : "#C0C0C0";

		// The arguments follow the placeholders in order: id, two fill colours, border colour,
		// name-label background, name-label text colour, title, attribute text colour, attribute
		// text.
		return String.format(
				  "<node id=\"%s\">\n"
				+ "  <data key=\"d6\">\n"
				+ "  <y:GenericNode configuration=\"EntityRelationship_DetailedEntity\">\n"
				+ "    <y:Geometry height=\"62\" width=\"62\"/>\n"
				+ "    <y:Fill color=\"%s\" color2=\"%s\" transparent=\"false\"/>\n"
				+ "    <y:BorderStyle color=\"%s\" type=\"line\" width=\"1.0\"/>\n"
				+ "    <y:NodeLabel alignment=\"center\" autoSizePolicy=\"content\""
				+ "        backgroundColor=\"%s\" configuration=\"DetailedEntity_NameLabelConfiguation\""
				+ "        fontFamily=\"Dialog\"  fontSize=\"12\" fontStyle=\"plain\" hasLineColor=\"false\""
				+ "        height=\"18.1328125\" modelName=\"internal\" modelPosition=\"t\""
				+ "        textColor=\"%s\" visible=\"true\" width=\"26.546875\">%s</y:NodeLabel>\n"
				+ "    <y:NodeLabel alignment=\"left\" autoSizePolicy=\"content\""
				+ "        configuration=\"DetailedEntity_AttributeLabelConfiguation\" fontFamily=\"Dialog\""
				+ "        fontSize=\"12\" fontStyle=\"plain\" hasBackgroundColor=\"false\""
				+ "        hasLineColor=\"false\" height=\"32.265625\" modelName=\"custom\" textColor=\"%s\""
				+ "        visible=\"true\" width=\"37.19921875\">%s<y:LabelModel>\n"
				+ "       <y:ErdAttributesNodeLabelModel/>\n" + "      </y:LabelModel>\n"
				+ "      <y:ModelParameter>\n" + "        <y:ErdAttributesNodeLabelModelParameter/>\n"
				+ "      </y:ModelParameter>\n" + "    </y:NodeLabel>\n" + "    <y:StyleProperties>\n"
				+ "      <y:Property class=\"java.lang.Boolean\" name=\"shadow\" value=\"true\"/>\n"
				+ "    </y:StyleProperties>\n" + "  </y:GenericNode>\n" + "</data>\n" + "</node>\n", nodeId, fillColor1,
				fillColor2, brdTxtStyleColor, bgColor, brdTxtStyleColor, nodeLabel, brdTxtStyleColor, refDef);
	}

	/**
	 * Uses the same colour rule as getStmtNode, but a smaller entity shape with a single label and
	 * no attribute label.
	 */
	private String getStartNode(String nodeId, String nodeLabel, boolean disabled) {

		String fillColor1 = disabled ? "#EEEDED" : "#E8EEF7";
		String fillColor2 = disabled ? "#EEEDED" : "#B7C9E3";
		String brdTxtStyleColor = disabled ? "#000000" : "#C0C0C0";

		return String.format(
				"    <node id=\"%s\">\n" + "      <data key=\"d5\"/>\n" + "      <data key=\"d6\">\n"
				+ "        <y:GenericNode configuration=\"EntityRelationship_Entity\">\n"
				+ "            <y:Geometry height=\"30\" width=\"91.0\"/>\n"
				+ "            <y:Fill color=\"%s\" color2=\"%s\" transparent=\"false\"/>\n"
				+ "            <y:BorderStyle color=\"%s\" type=\"line\" width=\"1.0\"/>\n"
				+ "            <y:NodeLabel alignment=\"center\" autoSizePolicy=\"content\" fontFamily=\"Dialog\" fontSize=\"12\" fontStyle=\"plain\" hasBackgroundColor=\"false\" hasLineColor=\"false\" height=\"32.265625\" modelName=\"internal\" modelPosition=\"r\" textColor=\"%s\" visible=\"true\" width=\"76\">%s</y:NodeLabel>\n"
				+ "            <y:StyleProperties>\n"
				+ "              <y:Property class=\"java.lang.Boolean\" name=\"shadow\" value=\"true\"/>\n"
				+ "            </y:StyleProperties>\n" + "          </y:GenericNode>\n" + "      </data>\n"
				+ "    </node>\n", nodeId, fillColor1, fillColor2, brdTxtStyleColor, brdTxtStyleColor, nodeLabel);
	}

}
