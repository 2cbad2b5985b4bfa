/*
 * Builds one DOT graph for a whole SDG. Each class gets a vertex labelled with its stereotype and
 * simple name, a vertex per data field, and an edge to the entry of each of its methods, whose
 * bodies are drawn inline. Every PDG in the SDG counts as visited, so call, parameter and summary
 * edges between any methods are drawn. Call vertices are found from each statement's expression
 * and REF expressions instead of the PDG's call list. No slice is set, so nothing is drawn
 * disabled.
 */
package at.ac.alvorix.edu.arama.util.graphviz;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.FormalInNode;
import at.ac.alvorix.edu.arama.model.FormalOutNode;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.INode;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.SDG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphVizSDGExport extends GraphVizExport {
	
	/**
	 * Caches one id per class, so a class met first as a superclass or interface gets the same id
	 * as its own vertex.
	 */
	private Map<ClDG, String> cldgIDs = new HashMap<>();

	public static String generateSDGGraph(SDG sdg) throws Exception {
		GraphVizSDGExport exp = new GraphVizSDGExport();
		
		// The full set is collected before any drawing, so edges into methods of classes drawn
		// later are kept.
		Set<PDG> pdgset = new HashSet<>();
		for (ClDG cdg : sdg.getClasses()) {
			pdgset.addAll(cdg.getPDGs());
		}
		
		StringBuilder sb = new StringBuilder(exp.getHeader());
		for (ClDG cldg : sdg.getClasses()) {
			String classNodeId = exp.getClassID(cldg);
			String typeDescr = exp.getTypeDescription(cldg);
			String className = cldg.getSimpleClassName();
			String label = String.format("%s%s", typeDescr, className);
			sb.append(GV_VERTICE.CLASS_VERTICE.node(classNodeId, label, false));
			
			for (String dfName : cldg.getDataFields()) {
				IDataField df = cldg.getDataField(dfName);
				String dfNodeId = exp.getDataFieldID(df);
				
				// The label puts «member» above the field name, built from the HTML guillemet
				// codes.
				String dfLabel = HTMLCodes.GUILLEMET_LEFT + "member" + HTMLCodes.GUILLEMET_RIGHT + "\\n" + df.getName();
				
				sb.append(GV_VERTICE.DATAFIELD_VERTICE.node(dfNodeId, dfLabel, false));
				sb.append(GV_EDGE.CLASS_MEMBER_EDGE.connect(classNodeId, dfNodeId));
			}
			
			for (PDG pdg : cldg.getPDGs()) {
				// Calls this class's private two-argument overload, which returns the body as
				// text, not the inherited method that appends into a builder.
				String pdgID = pdg.getEntryNode().getNodeGVId(exp.idGen);
				String pdgGraph = exp.getPDGAsSubgraph(pdg, pdgset);
				sb.append(pdgGraph);
				String classMethodConnection = GV_EDGE.CLASS_METHOD_EDGE.connect(classNodeId, pdgID);
				sb.append(classMethodConnection);
			}
			
			// The superclass id is taken from getClassID even if that class has no vertex of its
			// own in this graph.
			if (cldg.getSuperclass() != null) {
				String extendsEdge = GV_EDGE.CLASS_EXTENDS_EDGE.connect(classNodeId, exp.getClassID(cldg.getSuperclass()));
				sb.append(extendsEdge);
			}
			
			for (String iFaceName : cldg.getInterfaces()) {
				// Interface names are resolved through the SDG, and names it does not know are
				// skipped without an edge.
				ClDG iFace = sdg.getClass(iFaceName);
				if (iFace != null) {
					String implementsEdge = GV_EDGE.CLASS_IMPLEMENTS_EDGE.connect(classNodeId, exp.getClassID(iFace));
					sb.append(implementsEdge);
				}
			}
		}
		sb.append(exp.getFooter());
		return sb.toString();
	}

	/**
	 * Ignores its argument and returns a new id on every call, so the caller must reuse the
	 * returned id for both the vertex and the edge.
	 */
	private String getDataFieldID(IDataField df) {
		return idGen.generate("DF_");
	}
	
	/**
	 * Follows the same order as appendPDGBody, but it finds calls inside the statements. Its
	 * visited set is every PDG in the SDG.
	 */
	private String getPDGAsSubgraph(final PDG pdg, final Set<PDG> pdgSet) {
		StringBuilder sb = new StringBuilder();
		
		IStmtNode entryNode = pdg.getEntryNode();
		sb.append(getGVNode(entryNode));
		
		if (pdg.isAbstract()) {
			return sb.toString();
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
		
		for (IStmtNode node : allNodes) {
			if (node != entryNode) {
				// A call can be the statement's own expression or one of its REF expressions. Both
				// places are checked, and only calls with a resolved callee are drawn.
				if (node.getExpression() instanceof IMethodCall) {
					IMethodCall mc = (IMethodCall) node.getExpression();
					if (mc.getCalledMethod() != null) {
						sb.append(getGVNode(mc,pdgSet));
						sb.append(conn(node, mc, GV_EDGE.SIMPLE_EDGE));
					}
				}
				for (IExpression expr : node.getREFExpressionList()) {
					if (expr instanceof IMethodCall) {
						IMethodCall mc = (IMethodCall) expr;
						if (mc.getCalledMethod() != null) {
							sb.append(getGVNode(mc,pdgSet));
							sb.append(conn(node, mc, GV_EDGE.SIMPLE_EDGE));
						}
					}
				}
				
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
		
		List<FormalOutNode> foutNodes = pdg.getFormalOutNodes();
		for (FormalOutNode foutNode : foutNodes) {
			// Ctrl Flow
			sb.append(conn(entryNode, foutNode, GV_EDGE.CTRL_DEPENDENCE_EDGE));
			sb.append(getGVNode(foutNode,pdgSet));
			
			// Parameter Fluss / Data Flow
			for (INode node : foutNode.getDataDependentNodes()) {
				sb.append(conn(foutNode, node, GV_EDGE.DATADEPENDENCE_EDGE));
			}
		}
		
		return sb.toString();
	}

	
	/**
	 * The id is created lazily on first request and then reused.
	 */
	protected String getClassID(ClDG cldg) {
		if (!cldgIDs.containsKey(cldg)) {
			cldgIDs.put(cldg, idGen.generate("CLASS_"));
		}
		return cldgIDs.get(cldg);
	}

}
