/*
 * Skeleton of a program slice. It keeps the slicing criterion and accumulates slice nodes together
 * with the PDGs and class graphs they belong to. calculate dispatches on the criterion's direction
 * to an overridable method. Both base versions throw NotImplementedException, so a subclass must
 * override the direction it supports.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.INode;
import at.ac.alvorix.edu.arama.model.ISlice;
import at.ac.alvorix.edu.arama.model.ISlicingCriterion;
import at.ac.alvorix.edu.arama.model.PDG;

import java.util.HashSet;
import java.util.Set;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public abstract class ASlice implements ISlice {

	private final ISlicingCriterion _criterion;
	private final Set<INode> _slice;
	private final Set<ClDG> _cldgList;
	private final Set<PDG> _pdgList;
	
	public ASlice(ISlicingCriterion criterion) {
		_criterion = criterion;
		_slice = new HashSet<INode>();
		_cldgList = new HashSet<ClDG>();
		_pdgList = new HashSet<PDG>();
	}
	
	
	public void calculate() {
		// The check holds only with assertions on, and only catches a repeat call when the first
		// run added at least one node.
		assert _slice.isEmpty() : "The 'calculate' method may be called only once";
		switch (getSlicingCriterion().getType()) {
			case FORWARD_SLICING: calculateForwardSlice(); break;
			case BACKWARD_SLICING: calculateBackwardSlice(); break;
			default:
				throw new NotImplementedException();
		}	
		
	}
	
	protected void calculateBackwardSlice() {
		throw new NotImplementedException();
	}


	protected void calculateForwardSlice() {
		throw new NotImplementedException();
	}

	
	@Override
	public ISlicingCriterion getSlicingCriterion() {
		return _criterion;
	}

	@Override
	public Set<INode> getSlice() {
		return _slice;
	}
	
	@Override
	public Set<ClDG> getClDGSet() {
		return _cldgList;
	}
	
	/**
	 * Records the node's PDG and that PDG's class graph as well, so getPDGSet and getClDGSet stay
	 * in step with the slice. The node must therefore have a PDG with a ClDG.
	 */
	protected void addNodeToSlice(INode node) {
		_slice.add(node);
		_pdgList.add(node.getPDG());
		_cldgList.add(node.getPDG().getClDG());
	}


	@Override
	public Set<PDG> getPDGSet() {
		return _pdgList;
	}


}
