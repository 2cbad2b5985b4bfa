/*
 * Models a value leaving a method as a node of the method's PDG. It can stand for the return
 * value, or for a data field, parameter or ImplExpr object that the method defines. Each node
 * collects the call-site ActualOutNodes linked to it and the nodes that define it. Member nodes
 * are searched by field, parameter, ImplExpr or name.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.impl.ImplExpr;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FormalOutNode extends ANode<FormalOutNode> {

	private final boolean _returnNode;
	private final TypeInfo _typeInfo;
	private final Identifier _refObject;
	private Set<ActualOutNode> _actualOutNodeList = new HashSet<ActualOutNode>();
	private Set<INode> _defNodes = new HashSet<>();

	private FormalOutNode(boolean isReturnParam, TypeInfo typeInfo, Identifier defObj, PDG pdg) {
		// Never abstract, whatever the referenced object.
		super(false, pdg);
		_returnNode = isReturnParam;
		_typeInfo = typeInfo;
		_refObject = defObj;
	}

	public static FormalOutNode createReturnNode(TypeInfo typeInfo, PDG pdg) {
		// Return nodes have no referenced object, so isStaticDatafield and isParameter give false
		// and getNodeType reaches "return".
		return new FormalOutNode(true, typeInfo, null, pdg);
	}
	
	public static FormalOutNode createNode(Identifier defObject, PDG pdg) {
		assert defObject instanceof IDataField || defObject instanceof IParameter || defObject instanceof ImplExpr;
		FormalOutNode node = new FormalOutNode(false, defObject.getTypeInfo(), defObject, pdg);
		return node;
	}

	public TypeInfo getTypeInfo() {
		return _typeInfo;
	}

	@Override
	public Identifier getRefObject() {
		return _refObject;
	}

	public FormalOutNode getMemberNode(IDataField df) {
		// Depth-first over members and their members; the first identity match wins.
		for (FormalOutNode n : getMembers()) {
			if (n.getRefObject() == df) {
				return n;
			} else {
				FormalOutNode member = n.getMemberNode(df);
				if (member != null)
					return member;
			}
		}
		return null;
	}

	public FormalOutNode getMemberNode(IParameter param) {
		for (FormalOutNode n : getMembers()) {
			if (n.getRefObject() == param) {
				return n;
			} else {
				FormalOutNode member = n.getMemberNode(param);
				if (member != null)
					return member;
			}
		}
		return null;
	}

	public FormalOutNode getMemberNode(ImplExpr implExpr) {
		// Checks direct members only, matched by name and owning ClDG rather than by identity.
		for (FormalOutNode n : getMembers()) {
			Identifier id = n.getRefObject();
			if (id instanceof ImplExpr) {
				ImplExpr expr = (ImplExpr) id;
				if (expr.getName().equals(implExpr.getName()) && expr.getCldg() == implExpr.getCldg())
					return n;
			}
		}
		return null;
	}

	public FormalOutNode getMemberNodeByName(String datafieldName) {
		// Checks direct members only and compares the referenced object's name.
		for (FormalOutNode n : getMembers()) {
			if (n.getRefObject().getName().equals(datafieldName))
				return n;
		}
		return null;
	}

	public void addActualOutNode(ActualOutNode node) {
		// Duplicates are a caller error; ActualOutNode.addFormalOutNode calls this only after
		// adding the pair on its own side for the first time.
		assert !_actualOutNodeList.contains(node);
		_actualOutNodeList.add(node);
	}

	public Set<ActualOutNode> getActualOutNodes() {
		return Collections.unmodifiableSet(_actualOutNodeList);
	}

	@Override
	public String toString() {
		if (isReturnNode())
			return String.format("FormalOUT(%s->return)", getPDG().getMethodName());
		return String.format("FormalOUT(%s->%s)", getPDG().getMethodName(), _refObject);
	}

	public boolean isStaticDatafield() {
		if (_refObject != null && _refObject instanceof IDataField)
			return ((IDataField)_refObject).isStatic();
		return false;
	}

	public boolean isParameter() {
		if (_refObject != null && _refObject instanceof IParameter)
			return true;
		return false;
	}

	public boolean isReturnNode() {
		return _returnNode;
	}

	/**
	 * Same depth-first identity search as getMemberNode, for any identifier kind.
	 */
	public FormalOutNode findMember(Identifier p) {
		for (FormalOutNode n : getMembers()) {
			if (n.getRefObject() == p) {
				return n;
			} else {
				FormalOutNode member = n.findMember(p);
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
			// For example, "p.q.Node" gives "IML: Node".
			String className = _refObject.getTypeInfo().getClassName();
			return "IML: " + className.substring(className.lastIndexOf(".")+1);
		} else if (_refObject instanceof IParameter) {
			return "parameter";
		} else if (isReturnNode()) {
			return "return";
		} else {
			// Reached only by a non-return node with an unexpected object kind; the method returns
			// null when assertions are off.
			assert false : _refObject;
		}
		return null;
	}

	@Override
	protected String getGVNodePrefix() {
		return "FORMAL_OUT_";
	}

	public void addDefNode(INode node) {
		// Several defining nodes may be recorded, and the set drops repeats.
		_defNodes.add(node);
	}

	public Set<INode> getDefNodes() {
		return Collections.unmodifiableSet(_defNodes);
	}

}
