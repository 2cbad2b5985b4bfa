/*
 * Models a value flowing into a method from outside as a node of the method's PDG, tied to the
 * object it refers to. It records the ActualInNodes from call sites and a single defining node.
 * Member nodes are searched depth-first by identity, or one level deep by name.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.impl.ImplExpr;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FormalInNode extends ANode<FormalInNode> {

	private final Identifier _refObject;
	private Set<ActualInNode> _actualInNodeList = new HashSet<ActualInNode>();
	private INode _defNode = null;

	private FormalInNode(Identifier refObject, PDG pdg) {
		// Abstractness is taken from the referenced object.
		super(refObject.isAbstract(), pdg);
		_refObject = refObject;
	}

	public static FormalInNode createNode(Identifier parameter, PDG pdg) {
		FormalInNode node = new FormalInNode(parameter, pdg);
		return node;
	}

	public TypeInfo getTypeInfo() {
		return _refObject.getTypeInfo();
	}

	@Override
	public Identifier getRefObject() {
		return _refObject;
	}

	public FormalInNode getMemberNode(IDataField df) {
		// Depth-first: each member is checked, then its own members, before moving to the next
		// member; the first match wins.
		for (FormalInNode n : getMembers()) {
			if (n.getRefObject() == df) {
				return n;
			} else {
				FormalInNode member = n.getMemberNode(df);
				if (member != null)
					return member;
			}
		}
		return null;
	}

	public FormalInNode getMemberNode(ImplExpr implExpr) {
		for (FormalInNode n : getMembers()) {
			// Compares by identity here, unlike ActualOutNode and FormalOutNode, which match
			// ImplExpr members by name and ClDG.
			if (n.getRefObject() == implExpr) {
				return n;
			} else {
				FormalInNode member = n.getMemberNode(implExpr);
				if (member != null)
					return member;
			}
		}
		return null;
	}

	public FormalInNode getMemberNodeByName(String datafieldName) {
		// Searches direct members only.
		for (FormalInNode n : getMembers()) {
			if (n.getRefObject().getName().equals(datafieldName))
				return n;
		}
		return null;
	}

	public void addActualInNode(ActualInNode node) {
		_actualInNodeList.add(node);
	}

	public Set<ActualInNode> getActualInNodes() {
		return Collections.unmodifiableSet(_actualInNodeList);
	}

	@Override
	public String toString() {
		return String.format("FormalIN(%s->%s)", getPDG().getMethodName(), _refObject);
	}

	public boolean isStaticDatafieldRef() {
		if (_refObject instanceof IDataField)
			return ((IDataField) _refObject).isStatic();
		return false;
	}

	public FormalInNode findMember(Identifier p) {
		for (FormalInNode n : getMembers()) {
			if (n.getRefObject() == p) {
				return n;
			} else {
				FormalInNode member = n.findMember(p);
				if (member != null)
					return member;
			}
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
			String className = _refObject.getTypeInfo().getClassName();
			return "IML: " + className.substring(className.lastIndexOf(".")+1);
		} else {
			// Only data fields and ImplExpr objects are expected; anything else fails the
			// assertion or, with assertions off, yields null.
			assert false : _refObject;
		}
		return null;
	}

	@Override
	protected String getGVNodePrefix() {
		return "FORMAL_IN_";
	}

	public void setDefNode(INode defNode) {
		// Holds a single defining node; a later call replaces the earlier one.
		_defNode = defNode;
	}

	public INode getDefNode() {
		return _defNode;
	}

}
