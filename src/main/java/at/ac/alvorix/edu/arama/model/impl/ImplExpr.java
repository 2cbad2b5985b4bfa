/*
 * Implicit child node standing for its parent identifier viewed as one concrete class.
 * DataFieldImpl.setParent uses it to hold fields that only a subclass of an interface or abstract
 * type defines. Its name comes from the parent, while its type comes from the class graph.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.Identifier;
import at.ac.alvorix.edu.arama.model.TypeInfo;

/**
 * This class represents an implicit expression.
 * That means a node with this expression is a child of this node
 * and was added implicit e.g. because of class inheritance access...
 *
 */
public class ImplExpr extends AExpression implements Identifier {

	private final ClDG _cldg;
	private final Identifier _parent;

	public ImplExpr(ClDG cldg, Identifier parent) {
		assert cldg != null;
		assert parent != null;
		_cldg = cldg;
		_parent = parent;
		// Stored in the constructor, but getTypeInfo ignores this value and answers with the class
		// graph's type.
		setTypeInfo(parent.getTypeInfo());
		setSDG(cldg.getSDG());
	}
	
	@Override
	public String getName() {
		return _parent.getName();
	}

	@Override
	public TypeInfo getTypeInfo() {
		return _cldg.getTypeInfo();
	}

	@Override
	protected IExpression getClone(TypeInfo typeInfo) {
		// Cloning always fails, so callers must not clone implicit expressions.
		throw new RuntimeException("Clone not supported!!!");
	}

	public Identifier getParent() {
		return _parent;
	}
	
	public ClDG getCldg() {
		return _cldg;
	}
	
	@Override
	public void addDatafield(IDataField dataField) {
		// Duplicates are detected by identity, not by name; two distinct fields with the same name
		// are both kept.
		for(IDataField df: getDatafields()) {
			if(df == dataField) {
				return;
			}
		}
		super.addDatafield(dataField);
	}
	
	@Override
	public String toString() {
		return "IMPL: " + getTypeInfo();
	}

	/**
	 * Name-based get-or-create: an existing child with the same name wins; otherwise a clone is
	 * parented here and added.
	 */
	public IDataField getOrCreateSimilarDatafield(IDataField dataField) {
		for(IDataField df : getDatafields()) {
			if(df.getName().equals(dataField.getName())) {
				return df;
			}
		}
		IDataField df = dataField.getClone();
		df.setParent(this);
		addDatafield(df);
		return df;
	}

}
