/*
 * Models a value passed into a method call, identified by an argument index and a referenced
 * identifier that is a data field or an ImplExpr. Member nodes form a tree of nested fields below
 * it. The node links to the callee's formal-in nodes, to its implementations when abstract, and to
 * the node its value comes from, which also records a data dependency. Summary links to actual-out
 * nodes are stored on both sides.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.impl.ImplExpr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActualInNode extends ANode<ActualInNode>{

	final private Identifier _refObject;
	
		
	final private int _index;
	
	private final List<ActualInNode> _implementations = new ArrayList<ActualInNode>();

	private final Set<FormalInNode> _formalInNodes = new HashSet<FormalInNode>();

	private INode _refNode;
		
	private final IMethodCall _methodCall;
	
	private Set<ActualOutNode> _summaryNodes = new HashSet<>();
	
	private ActualInNode(final int index,final Identifier refObject,final IMethodCall methodCall) {
		// Abstractness comes from the referenced identifier, and the PDG comes from the call that
		// the node belongs to.
		super(refObject.isAbstract(),methodCall.getPDG());
		assert index>=0;
		_index = index;
		_refObject = refObject;
		_methodCall=methodCall;
	}
	
	public static ActualInNode createNode(final int index,final Identifier refObject,final IMethodCall methodCall) {
		return new ActualInNode(index,refObject,methodCall);
	}
	
	public TypeInfo getTypeInfo() {
		return _refObject.getTypeInfo();
	}
	
	@Override
	public Identifier getRefObject() {
		return _refObject;
	}

	
	/**
	 * Depth-first search of the member tree by identity, returning the first match in set
	 * iteration order or null.
	 */
	public ActualInNode getMemberNode(final IDataField df) {
		for(ActualInNode n : getMembers()) {
			if(n.getRefObject()==df) {
				return n;
			}
			ActualInNode node  = n.getMemberNode(df);
			if(node!=null) {
				return node;
			}
		}
		return null;
	}
	
	/**
	 * Checks direct members only, matching by name and the same ClDG instance rather than by
	 * identity.
	 */
	public ActualInNode getMemberNode(final ImplExpr implExpr) {
		for(ActualInNode n : getMembers()) {
			Identifier id = n.getRefObject();
			if(id instanceof ImplExpr) {
				ImplExpr expr = (ImplExpr)id;
				if(expr.getName().equals(implExpr.getName()) && expr.getCldg()==implExpr.getCldg()) {
					return n;
				}
			}
		}
		return null;
	}

	public static ActualInNode createInitialNode(int index,Identifier instance,IMethodCall methodCall) {
		return new ActualInNode(index, instance,methodCall);
	}

	public void addImplementation(ActualInNode node) {
		// Implementations may be added only to abstract nodes.
		assert isAbstractNode();
		_implementations.add(node);
	}

	public List<ActualInNode> getImplementations() {
		// Returns the live list, so callers can change it.
		return _implementations;
	}

	public void addFormalInNode(FormalInNode node) {
		// Also registers this node on the formal-in node, so the link exists in both directions.
		_formalInNodes.add(node);
		node.addActualInNode(this);
	}
	
	public Set<FormalInNode> getFormalInNodes() {
		return Collections.unmodifiableSet(_formalInNodes);
	}
	
	public int getIndex() {
		return _index;
	}
	
	public String toString() {
		return String.format("ActualIN(%s->%s)",getPDG().getMethodName(),_refObject);
	}
	
	/**
	 * Checks direct members only and returns the first member whose name matches.
	 */
	public ActualInNode getMemberNodeByName(String datafieldName) {
		for(ActualInNode n : getMembers()) {
			if(n.getRefObject().getName().equals(datafieldName))
				return n;
		}
		return null;
	}
	
	@Override
	public String getNodeType() {
		// Gives a display label: static fields, other fields, or "IML: " plus the simple class
		// name, for example "IML: Foo" for a.b.Foo; any other identifier fails the assertion.
		if (_refObject instanceof IDataField) {
			if (((IDataField) _refObject).isStatic()) {
				return "stat datafield";
			} else {
				return "datafield";
			}
		} else if (_refObject instanceof ImplExpr) {
			String className = _refObject.getTypeInfo().getClassName();
			return "IML: " + className.substring(className.lastIndexOf(".") + 1);
		}
		assert false : _refObject;
		return null;
	}

	@Override
	protected String getGVNodePrefix() {
		return "ACTUAL_IN_";
	}
	
	public void setRefNode(INode node) {
		// Setting a different node later replaces the reference, but the earlier data dependency
		// remains.
		_refNode=node;
		addDataDependentFrom(node);
	}
	
	public INode getRefNode() {
		return _refNode;
	}
	
	public IMethodCall getMethodCall() {
		return _methodCall;
	}
	

	public void addSummaryNode(ActualOutNode actualOutNode) {
		// Only a newly added node triggers the reverse call, which keeps both sets in step.
		if(_summaryNodes.add(actualOutNode)) {
			actualOutNode.addSummaryNode(this);
		}
		
	}

	public Set<ActualOutNode> getSummaryNodes() {
		return Collections.unmodifiableSet(_summaryNodes);
	}
	
	
}
