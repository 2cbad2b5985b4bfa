/*
 * Models one value that a method call may change or return, as seen at the call site. It can stand
 * for the call's return value, or for a field, parameter, local variable or ImplExpr object that
 * the call modifies. Nodes are built only through the static creators, which take their PDG from
 * the call. Each node is linked both ways to the callee's FormalOutNode through addFormalOutNode,
 * and it collects its defining nodes and its ActualInNode summary nodes.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.impl.ImplExpr;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ActualOutNode extends ANode<ActualOutNode> {
	
	private final boolean _returnNode;
	private final TypeInfo _typeInfo;
	private final Identifier _refObject;
	private final Set<FormalOutNode> _formalOutNodes = new HashSet<>();
	private final IMethodCall _methodCall;
	private Set<INode> _defNodes = new HashSet<>();
	private Set<ActualInNode> _summaryNodes = new HashSet<>();

	private ActualOutNode(boolean isReturnParam, TypeInfo typeInfo, Identifier changedObj, boolean isAbstractNode, IMethodCall methodCall) {
		super(isAbstractNode, methodCall.getPDG());
		_returnNode = isReturnParam;
		_typeInfo = typeInfo;
		_refObject = changedObj;
		_methodCall = methodCall;
	}

	public static ActualOutNode createReturnNode(TypeInfo typeInfo, IMethodCall mc) {
		// Plain return value: it has no referenced object and is never abstract, so getNodeType
		// falls through to "return".
		return new ActualOutNode(true, typeInfo, null, false, mc);
	}
	
	/**
	 * Return node tied to an object; getNodeType then reports the object's kind, e.g. a data field
	 * gives "datafield", while toString still prints "->return".
	 */
	public static ActualOutNode createReturnNode(Identifier changedObject, IMethodCall methodCall) {
		assert (changedObject instanceof IDataField) || (changedObject instanceof IParameter) || changedObject instanceof ILocalVariable;
		return new ActualOutNode(true, changedObject.getTypeInfo(), changedObject, false, methodCall);
	}
	
	public static ActualOutNode createNode(Identifier changedObject, IMethodCall methodCall) {
		assert (changedObject instanceof IDataField) || changedObject instanceof IParameter || changedObject instanceof ILocalVariable || changedObject instanceof ImplExpr;
		// Abstractness follows the changed object, unlike return nodes, which are never abstract.
		ActualOutNode node = new ActualOutNode(false, changedObject.getTypeInfo(), changedObject, changedObject.isAbstract(), methodCall);
		return node;
	}
	
	public boolean isReturnNode() {
		return _returnNode;
	}

	public TypeInfo getTypeInfo() {
		return _typeInfo;
	}
	
	@Override
	public Identifier getRefObject() {
		return _refObject;
	}
	
	public ActualOutNode getMemberNode(IDataField df) {
		// Checks direct members only, by identity; nested members are not searched.
		for (ActualOutNode n : getMembers()) {
			if (n.getRefObject() == df)
				return n;
		}
		return null;
	}
	
	public ActualOutNode getMemberNode(ImplExpr implExpr) {
		for (ActualOutNode n : getMembers()) {
			Identifier id = n.getRefObject();
			if (id instanceof ImplExpr) {
				ImplExpr expr = (ImplExpr) id;
				// Matches by name and owning ClDG rather than by identity, so an equal ImplExpr
				// built elsewhere still finds the member.
				if (expr.getName().equals(implExpr.getName()) && expr.getCldg() == implExpr.getCldg())
					return n;
			}
		}
		return null;
	}
	
	public void addFormalOutNode(FormalOutNode node) {
		// The back-link is made only when the node is new here, which keeps
		// FormalOutNode.addActualOutNode's no-duplicate assertion from failing on a repeated call.
		if (node != null && _formalOutNodes.add(node))
			node.addActualOutNode(this);
	}
	
	public Set<FormalOutNode> getFormalOutNodes() {
		return Collections.unmodifiableSet(_formalOutNodes);
	}

	@Override
	public String toString() {
		if (isReturnNode())
			return String.format("ActualOUT(%s->return)", getPDG().getMethodName());
		return String.format("ActualOUT(%s->%s)", getPDG().getMethodName(), _refObject);
	}
	
	public ActualOutNode getMemberNodeByName(String datafieldName) {
		for (ActualOutNode n : getMembers()) {
			if (n.getRefObject().getName().equals(datafieldName))
				return n;
		}
		return null;
	}

	@Override
	public String getNodeType() {
		if (_refObject instanceof IDataField) {
			if (((IDataField)_refObject).isStatic())
				return "stat datafield";
			else
				return "datafield";
		} else if (_refObject instanceof ImplExpr) {
			// Keeps the text after the last dot, e.g. "a.b.Buf" gives "IML: Buf"; a name without a
			// dot is kept whole because lastIndexOf returns -1.
			String className = _refObject.getTypeInfo().getClassName();
			return "IML: " + className.substring(className.lastIndexOf(".")+1);
		} else if (_refObject instanceof IParameter) {
			return "parameter";
		} else if (_refObject instanceof ILocalVariable) {
			return "local variable";
		} else if (isReturnNode()) {
			return "return";
		} else {
			// Reached only by a non-return node whose object is none of the kinds above; with
			// assertions off the method returns null.
			assert false : _refObject;
		}
		return null;
	}
	
	@Override
	protected String getGVNodePrefix() {
		return "ACTUAL_OUT_";
	}
	
	public void addDefNode(INode node) {
		_defNodes.add(node);
	}
	
	public Set<INode> getDefNodes() {
		return Collections.unmodifiableSet(_defNodes);
	}

	public IMethodCall getMethodCall() {
		return _methodCall;
	}

	public void addSummaryNode(ActualInNode actualInNode) {
		_summaryNodes.add(actualInNode);
	}

	public Set<ActualInNode> getSummaryNodes() {
		return _summaryNodes;
	}

}
