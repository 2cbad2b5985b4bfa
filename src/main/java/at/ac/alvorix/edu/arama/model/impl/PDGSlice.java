/*
 * Computes a backward slice within program dependence graphs by a depth-first walk from the
 * slicing criterion's node. Each reached node is added to the slice, and a visited set ends the
 * walk on cycles.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.INode;
import at.ac.alvorix.edu.arama.model.ISlicingCriterion;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public class PDGSlice extends ASlice {

	public PDGSlice(ISlicingCriterion criterion) {
		super(criterion);
	}

	@Override
	protected void calculateForwardSlice() {
		throw new NotImplementedException();
	}

	@Override
	protected void calculateBackwardSlice() {
		INode node = getSlicingCriterion().getNode();
		addNodeToSlice(node);
		Set<INode> visited = new HashSet<INode>();

		calculateBackwardSlice(node, visited);
		return;
	}
	
	void IntraprceduralSlice(Node node){
		
	}

	static class Node {
		
		
	}

	/**
	 * Each step reads the maps of the current node's own PDG. It follows CDG entries whose key is
	 * this node to their value, and DDG entries whose dependent set contains this node to their
	 * key. Each such node is added to the slice and then recursed into.
	 */
	private void calculateBackwardSlice(INode node, Set<INode> visited) {
		if (visited.contains(node))
			return;
		visited.add(node);
		
		Map<INode,INode> cdg = node.getPDG().getCDG();
		Map<INode, Set<INode>> ddg = node.getPDG().getDDG();
		
		for (Map.Entry<INode, INode> nodePair : cdg.entrySet())
				if(nodePair.getKey()==node) {
					INode newNode = nodePair.getValue();
					addNodeToSlice(newNode);
					calculateBackwardSlice(newNode, visited);
				}
		
		for (Map.Entry<INode, Set<INode>> nodePair : ddg.entrySet())
			if(nodePair.getValue().contains(node)) {
				INode newNode = nodePair.getKey();
				addNodeToSlice(newNode);
				calculateBackwardSlice(newNode, visited);
			}
		
		
	}

}
