/*
 * Represents a directed edge between two nodes and interns it, so each from/to pair maps to
 * exactly one Edge object and edges can be compared by identity.
 */
package at.ac.alvorix.edu.arama.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Repräsentiert eine Kante im PDG. Von einem Node zu einem anderen.
 */
public class Edge {

	/**
	 * Two-level cache, keyed first by source node and then by target node.
	 */
	private static final Map<INode, Map<INode, Edge>> _cache = new HashMap<>();

	private final INode _nodeFrom;
	private final INode _nodeTo;
	
	private Edge(INode nodeFrom, INode nodeTo) {
		assert nodeFrom != null : "FormalOutNode must not be null!!";
		assert nodeTo != null : "FormalInNode must not be null!!";
		_nodeFrom = nodeFrom;
		_nodeTo = nodeTo;
	}

	/**
	 * Get-or-create: the first call for a pair builds and stores the edge, and later calls return
	 * that same object.
	 */
	public static Edge getEdge(INode nodeFrom, INode nodeTo) {
		Map<INode, Edge> toMap = _cache.get(nodeFrom);
		if (toMap == null) {
			toMap = new HashMap<>();
			_cache.put(nodeFrom, toMap);
		}
		
		Edge edge = toMap.get(nodeTo);
		if (edge == null) {
			edge = new Edge(nodeFrom, nodeTo);
			toMap.put(nodeTo, edge);
		}
		
		return edge;
	}
	
	public INode getNodeFrom() {
		return _nodeFrom;
	}
	
	public INode getNodeTo() {
		return _nodeTo;
	}
	
	@Override
	public String toString() {
		return _nodeFrom + "->" + _nodeTo + "\n";
	}
}
