/*
 * Renders program dependence graphs as Graphviz DOT text. The static entry points first gather a
 * set of PDGs: either the methods reachable from a starting PDG within a call-depth limit, or
 * every PDG that holds a slice node. A fresh instance then writes the header, the start PDG's
 * body, the bodies of the other PDGs in the set, override edges and a closing brace. The node
 * helpers recurse through member trees of parameter nodes, and they draw an edge into another
 * method only when that method's PDG is in the set. When a slice is held, nodes and edges outside
 * it are drawn disabled and the slicing criterion gets its own style.
 */
package at.ac.alvorix.edu.arama.util.graphviz;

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
import at.ac.alvorix.edu.arama.model.impl.SourceCodeFragment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GraphVizExport {

	private static final String NL = "\n";

	/**
	 * Every getNodeGVId call made while rendering gets this one generator, so the ids come from a
	 * single source for each export instance.
	 */
	protected final GVIdGen idGen = new GVIdGen();

	/**
	 * Null for plain PDG exports. Only generateGraphViz(ISlice) sets it, and valid, disabled and
	 * isSlicingCriterion read it.
	 */
	private ISlice _slice;
	
	protected GraphVizExport() {}
	
	/**
	 * Writes one file per PDG of every class, each using the default depth of three.
	 */
	public static void generateGraphViz(SDG sdg) throws Exception {
		for (ClDG cdg : sdg.getClasses()) {
			for (PDG pdg : cdg.getPDGs()) {
				generateGraphViz(pdg);
			}
		}
	}
	
	/**
	 * A start node becomes a vertex labelled with its class and method. An end node yields an
	 * empty string, so it never appears in the graph. Every other node becomes a vertex with a
	 * DEF/REF label.
	 */
	protected final String getGVNode(IStmtNode node) {
		
		if (node.isStartNode()) {
			return getStartVertice(node);
		}
		
		if (node.isEndNode()) {
			return "";
		}
		
		return getSimpleVertice(node);
	}
	
	public static void generateGraphViz(PDG pdg) throws Exception {
		generateGraphViz(pdg, 3);
	}
	
	/**
	 * The folder is C:\pdg plus the class name with '$' replaced by '_', so Outer$Inner becomes
	 * Outer_Inner. mkdir creates only the last path element, so C:\pdg must already exist. The
	 * assert is checked only when assertions are enabled.
	 */
	public static void generateGraphViz(PDG pdg, int level) throws Exception {
		String folder = "C:\\pdg\\" + pdg.getClassName().replaceAll("\\$", "_");
		File fld = new File(folder);
		if (!fld.exists()) {
			boolean dirCreated = fld.mkdir();
			assert dirCreated : "Directory " + folder + " could not be created!";
		}
		
		Set<PDG> pdgList = new HashSet<>();
		// With level 3 the set holds the start PDG plus callees up to three calls deep.
		addPdg2List(pdg, pdgList, level);		
		
		GraphVizExport gvExport = new GraphVizExport();
		
		String fileName = pdg.getNormalizedMethodName();
		File f = new File(folder + "\\pdg_" + fileName + ".gv");
		// try-with-resources closes the writer even if rendering throws. An existing file with the
		// same name is overwritten.
		try (FileWriter w = new FileWriter(f)) {
			w.write(gvExport.getPDG(pdg, pdgList));
		}
	}
	
	/**
	 * The set holds every PDG that contains at least one slice node. The criterion's PDG is drawn
	 * first, and the DOT text is returned instead of written to a file.
	 */
	public static String generateGraphViz(ISlice slice) throws Exception {
		GraphVizExport gvExport = new GraphVizExport();
		gvExport._slice = slice;
		Set<PDG> pdgList = new HashSet<>();
		for (INode node : gvExport._slice.getSlice()) {
			pdgList.add(node.getPDG());
		}
		
		return gvExport.getPDG(slice.getSlicingCriterion().getPdg(), pdgList);
	}
	
	protected String getHeader() {
		return new StringBuilder()
			.append("digraph g {").append(NL)
			.append(GV_VERTICE.DEFAULT_VERTICE.toString())
			.toString();
	}
	
	protected String getFooter() {
		return "}";
	}
	
	
	/**
	 * The start PDG is drawn without a subgraph wrapper. Each other PDG gets its own copy of the
	 * set as its visited set, so overrides added while drawing one PDG do not stop another PDG
	 * from drawing them.
	 */
	private String getPDG(PDG pdg, Set<PDG> pdgList) {
		StringBuilder sb = new StringBuilder(getHeader());
		appendPDGBody(pdg, sb, pdgList);

		for (PDG subPdg : pdgList) {
			if (subPdg != pdg) {
				getPDGAsSubgraph(sb, subPdg, new HashSet<>(pdgList));
			}	
		}

		// Override edges go from each PDG in the set to every override's entry node, whether or
		// not that override is in the set.
		for (PDG superPDG : pdgList) {
			for (PDG subPDG : superPDG.getMethodOverrides()) {
				String edge = conn(superPDG.getEntryNode(), subPDG.getEntryNode(), GV_EDGE.METHOD_IMPLEMENTS_EDGE);
				sb.append(edge);
			}
		}
		
		// Writes the same closing brace that getFooter returns.
		sb.append("}");
		return sb.toString();
	}

	/**
	 * The order is: entry vertex, formal-ins, statements sorted by line, then edges and call and
	 * formal-out vertices. An abstract PDG stops after its entry vertex. visited decides which
	 * edges into other methods are drawn.
	 */
	private void appendPDGBody(final PDG pdg, StringBuilder sb, Set<PDG> visited) {
		
		IStmtNode entryNode = pdg.getEntryNode();
		sb.append(getGVNode(entryNode));
		
		if (pdg.isAbstract()) {
			return ;
		}
		
		List<FormalInNode> finNodes = pdg.getFormalInNodes();
		for (FormalInNode finNode : finNodes) {
			sb.append(getGVNode(finNode));
		}

		List<IStmtNode> allNodes = new ArrayList<>();
		allNodes.addAll(pdg.getNodes());
		Collections.sort(allNodes, new Comparator<IStmtNode>() {
			@Override
			public int compare(IStmtNode o1, IStmtNode o2) {
				return o1.getLineNumber() - o2.getLineNumber();
			}
		});
		for (IStmtNode node : allNodes) {
			// The entry node was already emitted above, so it is skipped here to avoid a duplicate
			// vertex.
			if (node != entryNode) {
				sb.append(getGVNode(node)); // call that visits the current StmtNode
			}
		}
		
		// innerhalb einer Methode
		for (INode node : entryNode.getCtrlDependentNodes()) {
			sb.append(conn(entryNode, node, GV_EDGE.CTRL_DEPENDENCE_EDGE));
		}
		
		// Parameter Fluss
		for (FormalInNode finNode : finNodes) {
			sb.append(conn(entryNode, finNode, GV_EDGE.CTRL_DEPENDENCE_EDGE));
		}
		
		// Only calls with a resolved callee get a vertex. That vertex is tied to its statement
		// node with a simple edge.
		for (IMethodCall mc : pdg.getMethodCalls()) {
			if (mc.getCalledMethod() != null) {
				sb.append(getGVNode(mc, visited));
				sb.append(conn(mc.getNode(), mc, GV_EDGE.SIMPLE_EDGE));
			}
		}
		
		for (IStmtNode node : allNodes) {
			if (node != entryNode) {

				// Ctrl Flow
				for (INode nextNode : node.getCtrlDependentNodes()) {
					sb.append(conn(node, nextNode, GV_EDGE.CTRL_DEPENDENCE_EDGE));
				}
				
				// Data Flow
				for (INode nextNode : node.getDataDependentNodes()) {
					sb.append(conn(node, nextNode, GV_EDGE.DATADEPENDENCE_EDGE));
				}
				
			}
		}
		
		// Each formal-out gets a control edge from the entry node, its own vertex tree with
		// parameter-out edges, and data edges to its dependents.
		List<FormalOutNode> foutNodes = pdg.getFormalOutNodes();
		for (FormalOutNode foutNode : foutNodes) {
			// Ctrl Flow
			sb.append(conn(entryNode, foutNode, GV_EDGE.CTRL_DEPENDENCE_EDGE));
			sb.append(getGVNode(foutNode, visited));
			
			// Parameter Fluss / Data Flow
			for (INode node : foutNode.getDataDependentNodes()) {
				sb.append(conn(foutNode, node, GV_EDGE.DATADEPENDENCE_EDGE));
			}
		}
		
	}

	/**
	 * Draws the root vertex, then each member subtree, each tied to its parent by a simple edge.
	 * Data edges are kept only inside the same PDG.
	 */
	protected final String getGVNode(FormalInNode node) {
		StringBuilder sb = new StringBuilder();
		sb.append(getFormalInVertice(node));
		
		for (FormalInNode memberNode : node.getMembers()) {
			sb.append(getGVNode(memberNode));
			sb.append(conn(node, memberNode, GV_EDGE.SIMPLE_EDGE));
		}
		
		for (INode ddNode : node.getDataDependentNodes()) {
			// we only show members of the same Method
			if (ddNode.getPDG() == node.getPDG()) {
				sb.append(conn(node, ddNode, GV_EDGE.DATADEPENDENCE_EDGE));
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * A return node's members are skipped. A parameter-out edge to a call site is drawn only when
	 * the caller's PDG is in visited.
	 */
	protected final String getGVNode(FormalOutNode node, Set<PDG> visited) {
		StringBuilder sb = new StringBuilder();
		sb.append(getFormalOutVertice(node));
		
		if (!node.isReturnNode()) {
			for (FormalOutNode memberNode : node.getMembers()) {
				sb.append(getGVNode(memberNode, visited));
				sb.append(conn(node, memberNode, GV_EDGE.SIMPLE_EDGE));
			}
		}

		for (ActualOutNode aout : node.getActualOutNodes()) {
			if (visited.contains(aout.getPDG())) {
				sb.append(conn(node, aout, GV_EDGE.PARAM_OUT_EDGE));
			}
		}
		
		return sb.toString();
	}

	/**
	 * A call with no resolved callee yields an empty string. A call edge to the callee's entry is
	 * drawn only if the callee is not a constructor and is in visited.
	 */
	protected final String getGVNode(IMethodCall mc, Set<PDG> visited) {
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
			
			if (!pdg.isConstructor() && visited.contains(pdg)) {
				sb.append(conn(mc, pdg.getEntryNode(), GV_EDGE.METHOD_CALL_EDGE));
			}
		}
		return sb.toString();
	}

	/**
	 * Draws member trees recursively. It adds data edges to every def node without checking the
	 * PDG set.
	 */
	private String getGVNode(ActualOutNode node) {
		StringBuilder sb = new StringBuilder();
		sb.append(getActualOutVertice(node));
		
		for (ActualOutNode memberNode : node.getMembers()) {
			sb.append(getGVNode(memberNode));
			sb.append(conn(node, memberNode, GV_EDGE.SIMPLE_EDGE));
		}
		
		for (INode ref : node.getDefNodes()) {
			sb.append(conn(node, ref, GV_EDGE.DATADEPENDENCE_EDGE));
		}
		
		return sb.toString();
	}

	/**
	 * A parameter-in edge needs the formal-in's PDG to be in visited and not abstract, because
	 * abstract PDGs emit no formal-in vertices. Summary edges go to the matching actual-outs.
	 */
	private String getGVNode(ActualInNode node, Set<PDG> visited) {
		StringBuilder sb = new StringBuilder();
		sb.append(getActualInVertice(node));
		
		for (FormalInNode finNode : node.getFormalInNodes()) {
			if (visited.contains(finNode.getPDG()) && !finNode.getPDG().isAbstract()) {
				sb.append(conn(node, finNode, GV_EDGE.PARAM_IN_EDGE));
			}
		}

		for (ActualInNode memberNode : node.getMembers()) {
			sb.append(getGVNode(memberNode, visited));
			sb.append(conn(node, memberNode, GV_EDGE.SIMPLE_EDGE));
		}
		
		for (ActualOutNode aoutNode : node.getSummaryNodes()) {
			sb.append(conn(node, aoutNode, GV_EDGE.SUMMARY_EDGE));
		}

		return sb.toString();
	}

	/**
	 * An override is drawn only the first time it is met, because it is added to visited before
	 * the recursion, so cycles of overrides end.
	 */
	public void getPDGAsSubgraph(final StringBuilder sb, final PDG pdg, final Set<PDG> visited) {
		appendPDGBody(pdg, sb, visited);
		for (PDG impl : pdg.getMethodOverrides()) {
			if (!visited.contains(impl)) {
				visited.add(impl);
				getPDGAsSubgraph(sb, impl, visited);
			}
		}
	}

	/**
	 * Set.add returns false for a PDG already present, which stops the recursion on repeats and
	 * cycles. With level 3, the start PDG is added at 3, its callees at 2, theirs at 1, and those
	 * at 0 are added but not expanded.
	 */
	private static void addPdg2List(PDG pdg, Set<PDG> pdgList, int level) {
		if (pdgList.add(pdg) && level > 0) {
			for (IMethodCall mc : pdg.getMethodCalls()) {
				if (mc.getCalledMethod() != null) {
					addPdg2List(mc.getCalledMethod(), pdgList, level - 1);
				}
			}
		}
	}
	
	/**
	 * Without a slice every edge is drawn normally. With a slice, an edge is drawn disabled unless
	 * both ends are in the slice.
	 */
	protected final String conn(final INode n1, final INode n2, final GV_EDGE edge) {
		if (valid(n1) && valid(n2)) {
			return edge.connect(n1.getNodeGVId(idGen), n2.getNodeGVId(idGen));
		}
		
		return edge.disabled(n1.getNodeGVId(idGen), n2.getNodeGVId(idGen));
	}
	
	private boolean valid(INode node) {
		if (_slice == null) {
			return true;
		}
		
		// Membership is decided by the slice's own contains check on the node.
		if (_slice != null && ! _slice.getSlice().contains(node)) {
			return false;
		}
		
		return true;
	}
	
	private boolean disabled(INode node) {
		return !valid(node);
	}
	
	/**
	 * Compares by identity with the criterion's node, not by equality.
	 */
	private boolean isSlicingCriterion(INode node) {
		if (_slice != null && _slice.getSlicingCriterion().getNode() == node) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * The method name has its angle brackets escaped, so a name like <init> can go into the label.
	 * Once the criterion style is chosen, the class name is left out.
	 */
	private String getStartVertice(IStmtNode node) {
		assert node.isStartNode();

		boolean disabled = disabled(node);
		
		String nodeLabel = GraphVizUtil.escapeAngles(node.getPDG().getMethodName());
		
		if (isSlicingCriterion(node)) {
			assert !disabled;
			return GV_VERTICE.SLICING_CRIT_VERTICE.node(node.getNodeGVId(idGen), nodeLabel, disabled);
		}
		
		return GV_VERTICE.START_VERTICE.node(
				node.getNodeGVId(idGen),
				node.getPDG().getSimpleClassName(),
				nodeLabel,
				disabled);
	}
	
	private String getSimpleVertice(final IStmtNode node) {
		StringBuilder sb = new StringBuilder();
		
		List<SourceCodeFragment> fragments = node.getCodeFragments();
		if (fragments != null && fragments.size() > 0) {
			for (SourceCodeFragment f : fragments) {
				sb.append(String.format("%d[%d-%d]", f.getLineNr(), f.getStartPos(), f.getEndPos()));
			}
		}
		else {
			sb.append(node.getLineNumber());
		}
		
		IExpression def = node.getExpression();
		// A method-call expression is not shown as DEF, because the call gets its own vertex.
		if (def != null && !(def instanceof IMethodCall)) {
			sb.append("|");
			// The braces are backslash-escaped for the DOT label, and \l ends each section as a
			// left-aligned line.
			sb.append("DEF\\{ ");
			sb.append(def).append(" \\}\\l");
		}
		
		String separator = "";
		if (!node.getREFs().isEmpty()) {
			sb.append("|");
			sb.append("REF\\{ ");
			for (IExpression expr : node.getREFs()) {
				sb.append(separator).append(expr);
				separator = ", ";
			}
			sb.append(" \\}\\l");
		}

		// The criterion is always drawn enabled, whatever the slice contains.
		if (isSlicingCriterion(node)) {
			return GV_VERTICE.SLICING_CRIT_VERTICE.node(node.getNodeGVId(idGen), sb.toString(), false);
		}
		
		return GV_VERTICE.SIMPLE_VERTICE.node(node.getNodeGVId(idGen), sb.toString(), disabled(node));
	}
	
	private String getFormalInVertice(FormalInNode node) {
		// A root node is labelled with its reference object's name, or "null" if that is missing.
		// A member node is labelled with its node type and name, and it assumes a reference object
		// exists.
		if (node.getParent() == null) {
			String label = node.getRefObject() != null && node.getRefObject().getName() != null ? node.getRefObject().getName() : "null";
			return GV_VERTICE.FORMAL_IN_VERTICE.node(node.getNodeGVId(idGen), label, disabled(node));
		}
		return GV_VERTICE.MEMBER_VERTICE.node(node.getNodeGVId(idGen), node.getNodeType(), node.getRefObject().getName(), disabled(node));
	}

	private String getFormalOutVertice(FormalOutNode node) {
		String nodeId = node.getNodeGVId(idGen);
		// Return nodes are labelled "return" and are checked before the parent test, so a return
		// node never uses the member style.
		if (node.isReturnNode()) {
			if (isSlicingCriterion(node)) {
				return GV_VERTICE.SLICING_CRIT_VERTICE.node(nodeId, "return", false);
			}
			return GV_VERTICE.FORMAL_OUT_VERTICE.node(nodeId, "return", disabled(node));
		}
		if (node.getParent() == null) {
			String label = node.getRefObject() != null ? node.getRefObject().getName() : "null";
			if (isSlicingCriterion(node)) {
				return GV_VERTICE.SLICING_CRIT_VERTICE.node(nodeId, label, false);
			}
			return GV_VERTICE.FORMAL_OUT_VERTICE.node(nodeId, label, disabled(node));
		}
		
		return GV_VERTICE.MEMBER_VERTICE.node(nodeId, node.getNodeType(), node.getRefObject().getName(), disabled(node));
	}
	
	private String getActualInVertice(ActualInNode node) {
		String nodeId = node.getNodeGVId(idGen);
		if (node.getParent() == null) {
			String label = node.getRefObject() != null && node.getRefObject().getName() != null ? node.getRefObject().getName() : "null";
			if (isSlicingCriterion(node)) {
				return GV_VERTICE.SLICING_CRIT_VERTICE.node(nodeId, label, disabled(node));
			}
			return GV_VERTICE.ACTUAL_IN_VERTICE.node(nodeId, label, disabled(node));
		}
		
		return GV_VERTICE.MEMBER_VERTICE.node(nodeId, node.getNodeType(), node.getRefObject().getName(), disabled(node));
	}
	
	private String getMethodCallVertice(IMethodCall mc) {
		PDG pdg = mc.getCalledMethod();
		String mcNodeId = mc.getNodeGVId(idGen);
		return GV_VERTICE.METHOD_CALL_VERTICE.node(mcNodeId, pdg.getSimpleClassName(), GraphVizUtil.escapeAngles(pdg.getMethodName()),
				disabled(mc));
	}

	/**
	 * Unlike the formal-in case, a root actual-out reads its reference object's name without a
	 * null check.
	 */
	private String getActualOutVertice(ActualOutNode node) {
		String nodeId = node.getNodeGVId(idGen);
		if (node.isReturnNode()) {
			if (isSlicingCriterion(node)) {
				return GV_VERTICE.SLICING_CRIT_VERTICE.node(nodeId, "return", disabled(node));
			}
			return GV_VERTICE.ACTUAL_OUT_VERTICE.node(nodeId, "return", disabled(node));
		}
		if (node.getParent() == null) {
			if (isSlicingCriterion(node)) {
				return  GV_VERTICE.SLICING_CRIT_VERTICE.node(nodeId, node.getRefObject().getName(), disabled(node));
			}
			return  GV_VERTICE.ACTUAL_OUT_VERTICE.node(nodeId, node.getRefObject().getName(), disabled(node));
		}
		
		return GV_VERTICE.MEMBER_VERTICE.node(nodeId, node.getNodeType(), node.getRefObject().getName(), disabled(node));
	}
	
	protected String getTypeDescription(ClDG cdg) {
		// Interface is tested before abstract, then anonymous, so only the first match appears,
		// e.g. "&laquo;interface&raquo;\n" above the class name.
		if (cdg.isInterface()) {
			return String.format("%sinterface%s\\n", HTMLCodes.GUILLEMET_LEFT, HTMLCodes.GUILLEMET_RIGHT);
		}
		
		if (cdg.isAbstract()) {
			return String.format("%sabstract%s\\n", HTMLCodes.GUILLEMET_LEFT, HTMLCodes.GUILLEMET_RIGHT);
		}
		
		if (cdg.isAnonymous()) {
			return String.format("%sanonymous%s\\n", HTMLCodes.GUILLEMET_LEFT, HTMLCodes.GUILLEMET_RIGHT);
		}

		return String.format("%sclass%s\\n", HTMLCodes.GUILLEMET_LEFT, HTMLCodes.GUILLEMET_RIGHT);
	}

}
