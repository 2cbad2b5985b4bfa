/*
 * Renders the analysis model as Graphviz DOT text. generateClassHierarchy writes a UML-style class
 * diagram of an SDG: one record node per class, then superclass, interface and inner-class edges.
 * getPDG builds one digraph for a PDG: it collects that PDG and the PDGs reached through its
 * non-constructor calls, appends the root body, then appends each other collected PDG through
 * getPDGAsSubgraph. The collected set acts as the visited set: call, parameter-in and
 * parameter-out edges are drawn only toward PDGs in it. Every node id comes from the one static
 * GVIdGen, and generateGraphViz writes each PDG's graph to its own .gv file.
 */
package at.ac.alvorix.edu.arama.util.graphviz;

import at.ac.alvorix.edu.arama.model.ActualInNode;
import at.ac.alvorix.edu.arama.model.ActualOutNode;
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
import at.ac.alvorix.edu.arama.model.parser.AccessFlags;
import at.ac.alvorix.edu.arama.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphVizUtil {

   /**
    * Each constant formats one DOT edge statement "n1->n2" with its own attributes, led by a
    * newline. Here constraint=false keeps the edge out of Graphviz rank layout, so only
    * control-dependence and simple edges shape the vertical order. PARAM_IN and PARAM_OUT give
    * identical output.
    */
   private static enum GV_EDGE {
      SIMPLE{ String connect(String n1, String n2) { return String.format("\n%s->%s;",n1, n2);}}, 
      DATADEPENDENCE{ String connect(String n1, String n2) { return String.format("\n%s->%s[style=dashed arrowhead=vee color=brown4 constraint=false];",n1, n2);}},
      CTRL_DEPENDENCE{ String connect(String n1, String n2) { return String.format("\n%s->%s[style=\"setlinewidth(2)\" arrowhead=vee color=black constraint=true];",n1, n2);}},
      PARAM_IN{ String connect(String n1, String n2) { return String.format("\n%s->%s[style=dotted color=brown4 constraint=false];",n1, n2);}},
      PARAM_OUT{ String connect(String n1, String n2) { return String.format("\n%s->%s[style=dotted color=brown4 constraint=false];",n1, n2);}},
      METHOD_CALL{ String connect(String n1, String n2) { return String.format("\n%s->%s[style=\"setlinewidth(2)\" color=brown4 constraint=false];",n1, n2);}},
      SUMMARY{ String connect(String n1, String n2) { return String.format("\n%s->%s[arrowhead=open style=\"setlinewidth(2),dashed\" color=brown4 constraint=false];",n1, n2);}}
      ;
      
      abstract String connect(String n1, String n2);
   }
   
   /**
    * Each constant holds a format string. The two-argument node fills the id and one label. MEMBER
    * and METHOD_CALL override the three-argument form for a type and a name, and every other
    * constant throws on that form. DEFAULT has no placeholders and is emitted through toString as
    * the default node style.
    */
   private static enum GV_VERTICE {
      DEFAULT("node[shape=record style=filled fontname=Arial fillcolor=lavender color=royalblue4];"),
      START("\n%s [label=\"{START-Node\\n'%s'}\"];"),
      END("\n%s [label=\"{END Node\\n'%s'}\"];"),
      SIMPLE("\n%s [label=\"{POS: %s}\"];"),
      FORMAL_IN("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Formal-IN|'%s'}\"];"),
      FORMAL_OUT("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Formal-OUT|'%s'}\"];"),
      MEMBER("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{%s|'%s'}\"];") {public String node(String id, String className, String methodName ) { return String.format("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{%s|'%s'}\"];",id,className,methodName);}},
      METHOD_CALL("\n%s [shape=record style=filled fillcolor=lightcyan1 label=\"{MethodCall|Class-Name:\\l %s|Method-Name:\\l %s}\"];") {public String node(String id, String className, String methodName ) { return String.format("\n%s [shape=record style=filled fillcolor=lightcyan1 label=\"{MethodCall|Class-Name:\\l %s|Method-Name:\\l %s}\"];",id,className,methodName);}},
      ACTUAL_IN("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Actual-IN|Param-Name: '%s'}\"];"),
      ACTUAL_OUT("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Actual-OUT|Param-Name: '%s'}\"];"); 

      private final String _style;
      
      private GV_VERTICE(String style) {
         _style=style;
      }
      
      /**
       * The assert fires only when assertions are enabled; otherwise a null label is formatted as
       * the text "null".
       */
      public String node(String id, String label) { if(label == null) assert false; return String.format(_style,id,label);}
      public String node(String id, String className, String methodName ) {throw new RuntimeException("Method not supported for "+name());}

      @Override
      public String toString() {
         return _style;
      }
   }
   
   
   /**
    * Node declarations and the edges that point at them are built in different helpers, so they
    * all draw ids from this single shared generator.
    */
   private static final GVIdGen idGen = new GVIdGen(); 
   
   static final String NL = "\n";
   
   /**
    * Format template for a legend block; its single %s sits in the data-dependence rank group and
    * takes extra node names to align there.
    */
   private static final String LEGEND_AS_CLUSTER = "subgraph {\n" +
		   "    fontzise=4;\n"+
		   "    color=gray;\n"+
		   "    style=filled;\n"+
		   "    fillcolor=gray98;\n" +
		   "    node[label=\"\" style=none width=.1 color=none];\n"+
		   "    {rank=same; CD1; CD2};\n" +
		   "    {rank=same; DD1; DD2; %s};\n" +
		   "    {rank=same; DFD1; DFD2};\n" +
		   "    CD1 -> CD2 [style=\"setlinewidth(3)\" color=brown4 label=\"control dependence\"];\n" +
		   "    DD1 -> DD2 [style=dashed arrowhead=vee color=brown4  label=\"data dependence\"];\n" +
		   "    DFD1 -> DFD2 [label=\"conrol flow dependence\"];\n" +
		   "    CD1->DFD1->DD1[style=invis arrowhead=none];\n" +
		   "    CD2->DFD2->DD2[style=invis arrowhead=none];\n"+
		   "}\n";

	private GraphVizUtil() {
		// Disallow instantiation  
	}

   /**
    * Backslash-escapes angle brackets, so that DOT shows a name such as "<init>" literally in a
    * record label instead of reading it as a port.
    */
   static String escapeAngles(String name) {
      // For example, "<init>" becomes "\<init\>".
      return name.replace("<", "\\<").replace(">", "\\>");
   }
   
   
   /**
    * Writes to graphviz/CDGHierarchy.gv relative to the working directory, and FileWriter fails if
    * that folder does not exist. The first pass declares every class node and the second pass
    * writes the edges. Because edges default to dir=back with an empty arrowtail, "parent->child"
    * is drawn with the hollow triangle at the parent, as in UML generalization.
    */
   public static void generateClassHierarchy(SDG sdg) throws Exception{
		String fileName = "graphviz/CDGHierarchy.gv";
		FileWriter writer = new FileWriter(new File(fileName));
		try{
			writer.write("digraph G {\n\n");
			writer.write("node[shape=record style=filled fontname=\"Monaco\" fillcolor=lavender color=royalblue4];\n");
			writer.write("edge[dir=back arrowtail=empty style=solid];\n\n");
			
	        for (ClDG cdg : sdg.getClasses()) {
				// The node id is the simple class name, so two classes with the same simple name
				// in different packages collapse into one node.
				writer.write(cdg.getSimpleClassName()+"[label=\"{");
				writer.write(getTypeDescription(cdg));
				writer.write(cdg.getSimpleClassName());
				//UML-Note: Attributes
				writer.write(getDatafields(cdg));
				//UML-Note: Methods
				writer.write(getMethods(cdg));
				writer.write("}\"];\n");
			}
	        writer.write("\n");
	        
	        for (ClDG cdg : sdg.getClasses()) {
	        	if(cdg.getSuperclass() != null){
	        	writer.write(cdg.getSuperclass().getSimpleClassName() + "->" + cdg.getSimpleClassName() + ";\n");
	        	}
				for (String iface : cdg.getInterfaces()) {
					// An interface extending an interface gets a solid edge. A class implementing
					// one gets a dashed realization edge.
					final String edgeStyle = cdg.isInterface() ? ";\n" : "[style=dashed];\n";
					final ClDG ifaceCDG = sdg.getClass(iface);
					// Interfaces that are not part of the SDG are skipped
					if(ifaceCDG != null){
						writer.write(sdg.getClass(iface).getSimpleClassName() + "->" + cdg.getSimpleClassName() + edgeStyle);
					}
				}
				if (cdg.isInnerClass()) {
					String outerClass = Util.getSimpleClassName(cdg.getOuterClassname());
					// An inner class hangs off its outer class by simple name, with a circle tail
					// instead of the triangle.
					writer.write(outerClass + "->" + cdg.getSimpleClassName() + "[arrowtail=odot];\n");
				}

			}
	        
	        writer.write("}\n");
			
		}finally{
			writer.close();
		}
	}
   
   
   /**
    * Precedence is interface, then abstract, then anonymous; e.g. an interface yields
    * "&laquo;interface&raquo;\n", which puts the stereotype on its own label line above the name.
    */
   private static String getTypeDescription(ClDG cdg) {
      if (cdg.isInterface()) {
         return String.format("%sinterface%s\\n",HTMLCodes.GUILLEMET_LEFT, HTMLCodes.GUILLEMET_RIGHT);
      } else if (cdg.isAbstract()) {
         return String.format("%sabstract%s\\n",HTMLCodes.GUILLEMET_LEFT, HTMLCodes.GUILLEMET_RIGHT);
      } else if (cdg.isAnonymous()) {
         return String.format("%sanonymous%s\\n",HTMLCodes.GUILLEMET_LEFT, HTMLCodes.GUILLEMET_RIGHT);
      }
      return "";
   }
   
   /**
    * The "|" compartment separator is emitted whenever the class has fields or methods. A class
    * with methods but only static fields still gets an empty attribute compartment before the
    * methods. Example: a single non-static field x adds "|", its UML visibility mark, then "x\n".
    */
   private static String getDatafields(ClDG cdg) {
      StringBuffer sb = new StringBuffer();
      if (cdg.getDataFields().size() > 0 || cdg.getPDGs().size()>0) {
    	  sb.append("|");
    	  for (String fieldname : cdg.getDataFields()) {
    		  IDataField field = cdg.getDataField(fieldname);
    		  if (!field.isStatic()) {
    			  sb.append(AccessFlags.getVisibilityForUML(field.getAccessFlag()));
    			  sb.append(field.getName() + "\\n");
    		  }
    	  }

      }

      return sb.toString();
   }
   
   /**
    * Static methods and constructors are left out; each other method adds its visibility mark,
    * normalized name and "()" on its own line.
    */
   private static String getMethods(ClDG cdg) {

      StringBuffer sb = new StringBuffer();
      if ( cdg.getPDGs().size()>0) {
         
    	 sb.append("|");
         for( PDG pdg : cdg.getPDGs()){
        	if(!pdg.isStatic() && !pdg.isConstructor()){
        		sb.append(AccessFlags.getVisibilityForUML(pdg.getMethodAccess()));
        		sb.append(pdg.getNormalizedMethodName() + "()\\n");
        	}
         }
      }
      return sb.toString();
   }
   
   /**
    * Appends the body of the PDG and of its not yet visited method overrides.
    * @param sb
    * @param pdg
    * @param visited
    */
   public static void getPDGAsSubgraph(final StringBuilder sb, final PDG pdg, final Set<PDG> visited){
     
      // The body is appended before the overrides, and the set is grown as overrides are reached.
      // Later call and parameter edges then treat those overrides as present in the output.
      appendPDGBody(pdg, sb, visited);
      // recursive call for link method overrides 
      for( PDG impl : pdg.getMethodOverrides() ){
         // Checking the set before recursing stops cycles among overrides from recursing forever
         // and keeps a body from being appended twice.
         if( !visited.contains(impl)){
            visited.add(impl);
            getPDGAsSubgraph(sb, impl, visited);
         }
      }
   }
   

   /**
    * Order of output: formal-in nodes tied to the entry by control edges, statement and call
    * nodes, control-dependence edges, data-dependence edges, then formal-out nodes. visited limits
    * cross-method edges to PDGs whose bodies are also in the graph.
    */
   private static void appendPDGBody(final PDG pdg, final StringBuilder sb, final Set<PDG> visited) {
     
      final String startNodeId = pdg.getEntryNode().getNodeGVId(idGen);
      // Connect "start node" with all formal in nodes 
      final List<FormalInNode> finNodes = pdg.getFormalInNodes();
      for (FormalInNode finNode : finNodes) {
         String finNodeId = finNode.getNodeGVId(idGen);
         sb.append(GV_EDGE.CTRL_DEPENDENCE.connect(startNodeId, finNodeId));
         sb.append(getNodeGVDescr(finNode));
      }
      
      for (IStmtNode node : pdg.getNodes()) {
            sb.append(getNodeGVDescr(node));
            // A call may be the statement's own expression or sit in its REF list. Both cases get
            // a call node joined to the statement by a plain edge.
            if (node.getExpression() instanceof IMethodCall) {
               IMethodCall mc = (IMethodCall) node.getExpression();
               sb.append(getNodeGVDescr(mc, visited));
               sb.append(GV_EDGE.SIMPLE.connect(node.getNodeGVId(idGen),mc.getNodeGVId(idGen)));
            }
            // RefExpressions, resolve external method calls
            for (IExpression expr : node.getREFExpressionList()) {
               if (expr instanceof IMethodCall) {
                  IMethodCall mc = (IMethodCall) expr;
                  sb.append(getNodeGVDescr(mc, visited));
                  sb.append(GV_EDGE.SIMPLE.connect(node.getNodeGVId(idGen),mc.getNodeGVId(idGen)));
               }
            }
      }
      
      // Control dependencies are added here
      for (IStmtNode n : pdg.getNodes()) {
         String nodeId = n.getNodeGVId(idGen);
         IStmtNode ctrlNode = n.getCtrlDependentFrom();
         // Statements without a controlling node get no incoming control edge here.
         if (ctrlNode != null) 
            sb.append(GV_EDGE.CTRL_DEPENDENCE.connect(ctrlNode.getNodeGVId(idGen),nodeId));
      
      }
      // data-dependencies 
      for (Map.Entry<INode, Set<INode>> entry : pdg.getDDG().entrySet()) {
         // Each DDG entry yields one dashed edge from the key node to every node in its set; an
         // empty set adds nothing.
         String fromId = entry.getKey().getNodeGVId(idGen);
         for (INode ddNode : entry.getValue()) 
            sb.append(GV_EDGE.DATADEPENDENCE.connect(fromId,ddNode.getNodeGVId(idGen)));
      }
      
      
      final List<FormalOutNode> foutNodes = pdg.getFormalOutNodes();
      for (FormalOutNode foutNode : foutNodes) {
         // Formal-outs hang off the entry with plain edges, unlike formal-ins, which use control
         // edges.
         sb.append(GV_EDGE.SIMPLE.connect(startNodeId, foutNode.getNodeGVId(idGen)));
         sb.append(getNodeGVDescr(foutNode, visited));
      }      
   }

   
   /**
    * Depth-first collection of the PDG and everything it calls. Set.add returns false for a PDG
    * already collected, which ends recursion on recursive or mutually recursive calls. Unresolved
    * calls (null) and constructors are not followed.
    */
   private static void addPDG2Set(final PDG pdg, final Set<PDG> pdgSet){
      
      if( pdgSet.add(pdg)) {
         for (IMethodCall mc : pdg.getMethodCalls()) {
            PDG subPdg = mc.getCalledMethod();
            if (subPdg != null && !subPdg.isConstructor()) {
               addPDG2Set(subPdg, pdgSet);
            }
         }

      }
   }
   /**
    * Output the PDG in Graphviz format, including the PDGs of called methods.
    * @param pdg
    * @return
    */
   public static String getPDG(final PDG pdg) {

      final StringBuilder sb = new StringBuilder("digraph g {");
      // DEFAULT has no placeholders, so its raw string sets the default node style for the whole
      // graph.
      sb.append(NL).append(GV_VERTICE.DEFAULT.toString());
      Set<PDG> pdgList = new HashSet<PDG>();
      addPDG2Set(pdg, pdgList);

      // The root body gets the full collected set, so calls into any collected PDG are linked to
      // that PDG's entry node.
      appendPDGBody(pdg, sb, pdgList);
      
      for( PDG subPdg : pdgList){
         // Each other PDG gets its own copy of the set, so overrides added while one is traversed
         // stay out of the next one's set. HashSet order is unspecified, so the order of these
         // bodies in the output can vary.
         if( subPdg != pdg) 
            getPDGAsSubgraph( sb, subPdg, new HashSet<PDG>(pdgList));
      }
      sb.append("}");
      return sb.toString();

   }
   
   
   /**
    * Draws the call only when its target PDG is resolved; otherwise it returns an empty string.
    * The call node is labelled with class and method name, its actual-in and actual-out nodes hang
    * off it, and a bold edge links it to the callee's entry.
    */
   private static String getNodeGVDescr(IMethodCall mc, Set<PDG> visited) {
      PDG pdg =  mc.getCalledMethod(); 
      StringBuilder sb = new StringBuilder();
      if (pdg != null) {
         sb.append(GV_VERTICE.METHOD_CALL.node(mc.getNodeGVId(idGen), pdg.getSimpleClassName(), escapeAngles(pdg.getMethodName())));
         
         for( ActualInNode ain : mc.getActualInNodes()){
            sb.append(getNodeGVDescr(ain, visited));
            sb.append(GV_EDGE.SIMPLE.connect(mc.getNodeGVId(idGen), ain.getNodeGVId(idGen)));
         }
         
         for( ActualOutNode aout : mc.getActualOutNodes()){
            sb.append(getNodeGVDescr(aout));
            sb.append(GV_EDGE.SIMPLE.connect(mc.getNodeGVId(idGen), aout.getNodeGVId(idGen)));
         }
         // The entry edge is drawn only when the callee's body is also in the graph and the callee
         // is not a constructor, since constructors are never collected.
         if( !pdg.isConstructor() && visited.contains(pdg))
            sb.append(GV_EDGE.METHOD_CALL.connect(mc.getNodeGVId(idGen), pdg.getEntryNode().getNodeGVId(idGen)));
         
      }
      return sb.toString();
   }
   
   private static String getNodeGVDescr(final FormalInNode node) {
      final StringBuilder sb = new StringBuilder();
      final String nodeId = node.getNodeGVId(idGen);
      
      // A top-level formal-in is labelled by its referenced object's name, or "null" when that
      // object or its name is missing. A member node (one with a parent) shows its node type and
      // name instead.
      if( node.getParent() == null ){
         final String label = node.getRefObject() != null && node.getRefObject().getName() != null? node.getRefObject().getName() : "null";
         sb.append(GV_VERTICE.FORMAL_IN.node(nodeId, label)); 
      } else {
         sb.append(GV_VERTICE.MEMBER.node(nodeId, node.getNodeType(), node.getRefObject().getName()));
      }  
      
      for(FormalInNode memberNode : node.getMembers()){
            sb.append(getNodeGVDescr(memberNode));
            sb.append(GV_EDGE.SIMPLE.connect(nodeId, memberNode.getNodeGVId(idGen)));
      }
      
      if( node.getDefNode() != null ){
         // Checked only when assertions are enabled: the definition node must also be listed among
         // this node's data-dependent nodes.
         assert node.getDataDependentNodes().contains(node.getDefNode()) : node+":"+node.getDefNode();
         sb.append(GV_EDGE.DATADEPENDENCE.connect(nodeId, node.getDefNode().getNodeGVId(idGen)));
      }
      
      return sb.toString();
   }
   
   
   private static String getNodeGVDescr(FormalOutNode node, Set<PDG> visited) {
      final StringBuilder sb = new StringBuilder();
      final String nodeId = node.getNodeGVId(idGen);
      
      // A return node shows only "return" and skips the member and definition edges. The
      // parameter-out edges below apply to both kinds.
      if( !node.isReturnNode()){
         if( node.getParent() == null ){
            final String label = node.getRefObject() != null ? node.getRefObject().getName() : "null";
            sb.append(GV_VERTICE.FORMAL_OUT.node(nodeId, label)); 
         } else {
            sb.append(GV_VERTICE.MEMBER.node(nodeId, node.getNodeType(), node.getRefObject().getName()));
         } 
         
         for(FormalOutNode memberNode : node.getMembers()){
            sb.append(getNodeGVDescr(memberNode, visited));
            sb.append(GV_EDGE.SIMPLE.connect(nodeId, memberNode.getNodeGVId(idGen)));
         }
         
         // Definition edges point from each defining node into this formal-out.
         for( INode sNode : node.getDefNodes())
            sb.append(GV_EDGE.DATADEPENDENCE.connect(sNode.getNodeGVId(idGen), nodeId));
      
      }else{
         sb.append(GV_VERTICE.FORMAL_OUT.node(nodeId, "return")); 
      }
      
      for(ActualOutNode aout : node.getActualOutNodes()){
         // A parameter-out edge goes to a caller's actual-out only when that caller's PDG is in
         // the graph.
         if( visited.contains(aout.getPDG()) )  
            sb.append(GV_EDGE.PARAM_OUT.connect(node.getNodeGVId(idGen), aout.getNodeGVId(idGen)));
      }
      
      return sb.toString();
   }
   
   
   
   private static String getNodeGVDescr(ActualInNode node, Set<PDG> visited) {
      final StringBuilder sb = new StringBuilder();
      final String nodeId = node.getNodeGVId(idGen);
      
      // Same labelling rule as for formal-ins: top-level nodes use the object name or "null",
      // members use type and name.
      if( node.getParent() == null ){
         final String label = node.getRefObject() != null && node.getRefObject().getName() != null? node.getRefObject().getName(): "null";
         sb.append(GV_VERTICE.ACTUAL_IN.node(nodeId, label)); 
      }else{
         sb.append(GV_VERTICE.MEMBER.node(nodeId, node.getNodeType(), node.getRefObject().getName()));
      } 
      
      for( FormalInNode finNode : node.getFormalInNodes()){
         // A parameter-in edge goes to a callee's formal-in only when that callee's PDG is in the
         // graph.
         if( visited.contains(finNode.getPDG()) )  
            sb.append(GV_EDGE.PARAM_IN.connect(nodeId, finNode.getNodeGVId(idGen)));
      }
      
      if(node.getRefNode() !=null)
         sb.append(GV_EDGE.DATADEPENDENCE.connect(node.getRefNode().getNodeGVId(idGen), nodeId));
      for( ActualInNode memberNode : node.getMembers()){
            sb.append(getNodeGVDescr(memberNode, visited));
            sb.append(GV_EDGE.SIMPLE.connect(nodeId, memberNode.getNodeGVId(idGen)));
      }
      
      return sb.toString();
   }
   
   private static String getNodeGVDescr(ActualOutNode node) {
      String nodeId = node.getNodeGVId(idGen);
      StringBuilder sb = new StringBuilder();
      
      // Label precedence is return node, then top-level parameter, then member. Unlike the
      // formal-in case, the top-level branch reads the referenced object's name without a null
      // check.
      if( node.isReturnNode()){
         sb.append(GV_VERTICE.ACTUAL_OUT.node(nodeId, "return")); 
      }else if( node.getParent() == null ){
         sb.append(GV_VERTICE.ACTUAL_OUT.node(nodeId, node.getRefObject().getName()));
      }else{
         sb.append(GV_VERTICE.MEMBER.node(nodeId, node.getNodeType(), node.getRefObject().getName()));
      } 
      
      for( ActualOutNode memberNode : node.getMembers()){
         sb.append(getNodeGVDescr(memberNode));
         sb.append(GV_EDGE.SIMPLE.connect(nodeId, memberNode.getNodeGVId(idGen)));
      }
      
      // Unlike formal-outs, these definition edges point from this actual-out to each definition
      // node.
      for( INode ref : node.getDefNodes())
         sb.append(GV_EDGE.DATADEPENDENCE.connect(nodeId, ref.getNodeGVId(idGen)));
      
      // Summary edges run from the actual-ins listed for this node into it.
      for( ActualInNode actualInNode : node.getSummaryNodes())
         sb.append(GV_EDGE.SUMMARY.connect(actualInNode.getNodeGVId(idGen), nodeId));
      
      return sb.toString();
   }
   
   
   private static String getNodeGVDescr(IStmtNode node) {
      // End nodes produce no declaration at all.
      if (node.isEndNode())
         return "";
      
      final String nodeID = node.getNodeGVId(idGen);
      
      if(node.isStartNode()){
         String nodeLabel = escapeAngles(node.getPDG().getMethodName());
         return GV_VERTICE.START.node(nodeID, nodeLabel);
      }
      
      if(node.isEndNode()){
         String nodeLabel =node.getPDG().getMethodName();
         return GV_VERTICE.END.node(nodeID, nodeLabel);
      } 
      
      StringBuilder sb = new StringBuilder();
      sb.append(node.getLineNumber());
     
      IExpression def =  node.getExpression();
      // Method-call definitions are left out of the label because the call is drawn as its own
      // node.
      if (def != null && !(def instanceof IMethodCall) ) {
         sb.append("|");
         sb.append("DEF\\{ ");
         sb.append(def).append(" \\}\\l");
      }

      String   separator = "";
      if (!node.getREFs().isEmpty()) {
         sb.append("|");
         sb.append("REF\\{ ");
         for (IExpression expr : node.getREFs()) {
            sb.append(separator).append(expr);
            separator = ", ";
         }
         sb.append(" \\}\\l");
      }
     
      return GV_VERTICE.SIMPLE.node(nodeID, sb.toString());
   } 

   /**
    * Return a comma separated list of var names from a Set
    * @param vars
    * @return
    */
   private static String flattenExpr(Set<? extends IExpression> vars){
      // Example: a set holding a and b gives "\{a, b\}" in iterator order, and an empty set gives
      // "\{\}".
      StringBuilder buffer = new StringBuilder("\\{");
      Iterator<? extends IExpression> it = vars.iterator();
      if( it.hasNext()){
         buffer.append(it.next().getName());
      }
      while( it.hasNext()){
         buffer.append(", ").append(it.next().getName());
      }
      return buffer.append("\\}").toString();
   }
   
   /**
    * Writes one file for every PDG of every class in the SDG.
    */
   public static void generateGraphViz(SDG sdg) throws Exception{
      
      for (ClDG cdg : sdg.getClasses()) {
         for( PDG pdg: cdg.getPDGs()){
            generateGraphViz(pdg);
         }
      }
   }


   public static void generateGraphViz(PDG pdg) throws Exception {
      
      // The folder is named after the class with "$" replaced by "_", under C:\pdg. mkdir creates
      // only the last level, so C:\pdg must already exist, and the assert reports a failure only
      // when assertions are enabled.
      final String folder = "C:\\pdg\\"+pdg.getClassName().replaceAll("\\$", "_");
      File fld = new File(folder);
      if( !fld.exists()) {
         boolean dirCreated = fld.mkdir();
         assert dirCreated : "Directory "+ folder + " could not be created!";
      }
   
      String fileName =pdg.getNormalizedMethodName();
      File f = new File(folder+"\\" +fileName+ ".gv");
      // try-with-resources closes the writer even if writing fails.
      try (FileWriter w = new FileWriter(f)) {
         w.write(getPDG(pdg));
      }
   }
 
}
