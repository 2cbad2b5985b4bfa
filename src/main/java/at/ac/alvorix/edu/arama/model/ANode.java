/*
 * Base for nodes of a program dependence graph. Each node holds its owning PDG, an abstract flag,
 * a parent and member hierarchy, and data-dependence edges kept in both directions. It also keeps
 * a Graphviz id that is created lazily, and a creation order used for sorting.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.util.graphviz.GVIdGen;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class ANode<T extends ANode> implements INode, Comparable<INode> {

	private final boolean _isAbstract;
	private final PDG _pdg;
	private Set<INode> _datadependentFromNodes = new HashSet<INode>();
	private Set<INode> _datadependentNodes = new HashSet<INode>();
	private String _nodeGVId;
	// Creation order, which orders nodes that are not statement nodes among themselves.
	private static int _count;
	/**
	 * Each instance takes the next counter value, so nodes created earlier get smaller order
	 * values.
	 */
	private final int _order = _count++;
	
	private T _parent;
	protected ANode(final boolean isAbstract, final PDG pdg) {
		super();
		assert pdg != null;
		_isAbstract = isAbstract;
		_pdg = pdg;
	}
	
	public boolean isAbstractNode() {
		return _isAbstract;
	}
	
	@Override
	public String getNodeGVId(GVIdGen gen) {
		// The id is generated on the first call only, and later calls ignore gen and return the
		// same id.
		if(_nodeGVId==null) {
			_nodeGVId=gen.generate(getGVNodePrefix());
		}
		assert _nodeGVId!=null;
		return _nodeGVId;
	}
	
	protected abstract String getGVNodePrefix();
	
	protected void setParent(T parent) {
		_parent = parent;
	}

	private final Set<T> _members = new HashSet<>();
	
	/**
	 * Both nodes must refer to an object, and the added node gets this node as its parent.
	 */
	public final void addMemberNode(T node) {
		assert node.getRefObject() != null;
		assert getRefObject() != null;
		_members.add(node);
		((ANode)node).setParent(this);
	}

	protected final void checkMemberNode(T node) {
	}
	
	public Set<T> getMembers() {
		return Collections.unmodifiableSet(_members);
	}
	
	public T getParent() {
		return _parent;
	}
	
	public abstract String getNodeType();
	
	public PDG getPDG() {
		return _pdg;
	}
	
	public ClDG getClDG() {
		return _pdg.getClDG();
	}
	
	public abstract Identifier getRefObject();
	
	@Override
	public Set<INode> getDataDependentFrom() {
		return Collections.unmodifiableSet(_datadependentFromNodes);
	}
	
	@Override
	public Set<INode> getDataDependentNodes() {
		return Collections.unmodifiableSet(_datadependentNodes);
	}
	
	@Override
	public void addDataDependentFrom(INode node) {
		// The reverse edge is added only when the node is new, so both sides stay in step and
		// repeated calls do not notify again.
		if(_datadependentFromNodes.add(node)) {
			node.addDataDependentNode(this);
		}
	}
	
	@Override
	public void addDataDependentNode(INode node) {
		// Records only this side; use addDataDependentFrom to keep both sides linked.
		_datadependentNodes.add(node);
		
	}
	
	@Override
	public int compareTo(INode o) {
		if(o==this) {
			return 0;
		}
		// Statement nodes always sort before other nodes, and the remaining nodes are ordered by
		// creation, so two distinct nodes never compare equal.
		if(o instanceof IStmtNode) {
			return 1;
		}
		// Example: a node created with order 3 compared with one of order 5 gives -1.
		return _order < ((ANode<?>) o)._order ? -1 : 1;
		
	}
	
	
}
