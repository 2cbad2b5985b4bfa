/*
 * Base class for expression nodes. It holds a type info, the owning SDG, a set of referenced
 * expressions, a per-class cache of ImplExpr wrappers and a name-keyed map of data fields. Data
 * fields are either added directly or resolved lazily from the class graph of the expression's
 * type. A resolved field is cloned, reparented to this expression and cached, so later lookups of
 * the same name return that same clone.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.Identifier;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.TypeInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AExpression implements IExpression {
	private TypeInfo _typeInfo;
	private SDG _sdg;
	
	private final Set<IExpression> _ref = new HashSet<IExpression>();
	private final Map<ClDG, ImplExpr> _implInstances = new HashMap<ClDG, ImplExpr>();
	private final Map<String, IDataField> _datafields = new HashMap<String, IDataField>();

	
	@Override
	public final void setTypeInfo(TypeInfo typeInfo) {
		_typeInfo = typeInfo;
	}
	
	@Override
	public TypeInfo getTypeInfo() {
		return _typeInfo;
	}
	
	@Override
	public Set<IExpression> getREF() {
		return _ref;
	}

	@Override
	public void addREF(IExpression expr) {
		_ref.add(expr);
	}

	public boolean isAbstract() {
		if (getTypeInfo() == null) return false;
		if (getTypeInfo().isAbstractClass()) {
			return true;
		}
		return false;
	}
	
	public boolean isInterface() {
		if (getTypeInfo() == null) return false;
		if (getTypeInfo().isInterface()) {
			return true;
		}
		return false;
	}

	/**
	 * Creates one ImplExpr per ClDG on first request and returns the cached one afterwards. The
	 * cast requires the receiver to be an Identifier; otherwise it throws ClassCastException.
	 */
	public ImplExpr getImplExpr(ClDG cldg) {
		ImplExpr expr = _implInstances.get(cldg);
		if (expr == null) {
			expr = new ImplExpr(cldg, (Identifier) this);
			_implInstances.put(cldg, expr);
		}
		return expr;
	}
	
	protected abstract IExpression getClone(TypeInfo typeInfo);
	
	public void addDatafield(IDataField dataField) {
		// With assertions disabled, a duplicate name silently replaces the earlier field.
		assert !_datafields.containsKey(dataField.getName()) : dataField.getName() + ":" + this;
		_datafields.put(dataField.getName(), dataField);
	}
	
	public IDataField[] getDatafields() {
		return _datafields.values().toArray(new IDataField[_datafields.size()]);
	}
	
	public IDataField getDatafieldByIdentifier(Identifier identifier) {
		String name = identifier.getName();
		IDataField df = _datafields.get(name);
		if (df == null) {
			// setTypeInfo and setSDG must both run before a lookup misses the cache, because both
			// fields are dereferenced on this path.
			if (_typeInfo.getClassName() != null) {
				ClDG cldg = _sdg.getClass(_typeInfo.getClassName());
				// When the identifier is itself a data field owned by another class, the lookup
				// uses that field's class instead of this expression's type.
				if (identifier instanceof IDataField) {
					IDataField fromDF = (IDataField) identifier;
					if (fromDF.getClDG() != cldg) {
						cldg = fromDF.getClDG();	// static accessed datafield
					}
				}
				if (cldg != null) {
					df = cldg.getDataField(name);
					if (df != null) {
						df = df.getClone();
						df.setParent(this);
						_datafields.put(name, df);	// to cache subsequent accesses
					}
				}
			}
		}
		return df;
	}

	public SDG getSDG() {
		return _sdg;
	}

	public void setSDG(SDG sdg) {
		_sdg = sdg;
	}
	
}
