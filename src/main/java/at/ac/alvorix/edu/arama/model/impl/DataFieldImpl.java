/*
 * Models one field access in the dependence-graph model. A field is built in one of two ways. The
 * full constructor takes the class graph, access flags and signature and registers the field with
 * that class graph. The placeholder constructor keeps only the SDG, name, owning class name and
 * descriptor, and setData completes it once. Type info is computed lazily from the descriptor and
 * signature. setParent hangs the field under an identifier or method call; when the identifier is
 * an interface or abstract type lacking the field, it binds to implicit expressions of the
 * subclasses that define it instead.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.Identifier;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.TypeInfo;
import at.ac.alvorix.edu.arama.model.parser.AccessFlags;

import java.util.Set;

public class DataFieldImpl extends AExpression implements IDataField {

	private final String _fieldName;
	/** 
	 * Field description (TypeParam) e.g. I, Ljava/util/Map;, ...
	 *
	 */
	private final String _description;
	private final String _className;
	
	private ClDG _cldg;
	private String _signature;
	private int _access;
	private IExpression _parent;

	/**
	 * The constructor registers with the class graph via addField before _className is set, so the
	 * class graph sees a field whose getClassName already works through _cldg.
	 */
	public DataFieldImpl(ClDG cldg, int access, String fieldName, String desc, String signature, Object value) {
		assert cldg != null;
		_cldg = cldg;
		_access = access;
		_fieldName = fieldName;
		_description = desc;
		_signature = signature;
		setTypeInfo(TypeInfo.getTypeInfo(cldg.getSDG(), desc, signature));

		setSDG(cldg.getSDG());
		_cldg.addField(this);
		_className = cldg.getClassName();
	}
	
	/**
	 * Placeholder form: _cldg, signature and type info stay unset, so getClDG returns null and
	 * getClassName falls back to the given class name until setData fills them in.
	 */
	public DataFieldImpl(SDG sdg, String fieldName, String className, String desc) {
		_fieldName = fieldName;
		_description = desc;
		_className = className;
		setSDG(sdg);
	}
	
	/**
	 * Completes a placeholder exactly once; the assertions require it to be incomplete and to
	 * describe the same name and descriptor it was created with.
	 */
	public void setData(ClDG cldg, int access, String fieldName, String desc, String signature) {
		assert _cldg == null;
		assert super.getTypeInfo() == null;
		assert _signature == null;
		assert _fieldName.equals(fieldName);
		assert _description.equals(desc);
		
		_cldg = cldg;
		_access = access;
		_signature = signature;
		setTypeInfo(TypeInfo.getTypeInfo(cldg.getSDG(), desc, signature));

		_cldg.addField(this);
	}

	/**
	 * Placeholders have no type until first asked; it is then built from the descriptor and a
	 * signature that may still be null, and cached for later calls.
	 */
	@Override
	public final TypeInfo getTypeInfo() {
		final TypeInfo info = super.getTypeInfo();
		if(info != null) {
			return info;
		}
		setTypeInfo(TypeInfo.getTypeInfo(getSDG(), _description, _signature));
		return super.getTypeInfo();
	}
	
	@Override
	public ClDG getClDG() {
		return _cldg;
	}
	
	@Override
	public String toString() {
		// With a parent named "this" and field "count" this yields "this.count"; without a parent,
		// just "count".
		return getParentName() + getName();
	}

	private String getParentName() {
		if(getParent() != null) {
			return getParent().getName() + ".";
		}
		return "";
	}

	@Override
	public int getAccessFlag() {
		return _access;
	}

	@Override
	public String getName() {
		return _fieldName;
	}
	
	@Override
	public boolean isStatic() {
		return AccessFlags.isStatic(getAccessFlag());
	}

	@Override
	public boolean isPrivate() {
		return AccessFlags.isPrivate(getAccessFlag());
	}

	@Override
	public boolean isProtected() {
		return AccessFlags.isProtected(getAccessFlag());
	}

	@Override
	public boolean isPackage() {
		return AccessFlags.isPackage(getAccessFlag());
	}

	/**
	 * A field with a class graph is cloned through the full constructor and gets this field's type
	 * info copied; a placeholder yields another placeholder. The clone starts without a parent in
	 * both cases.
	 */
	@Override
	public IDataField getClone() {
		DataFieldImpl clone = null;
		if(_cldg != null) {
			clone = new DataFieldImpl(_cldg, _access, _fieldName, _description, _signature, _cldg);
			_cldg.addField(this);
			clone.setTypeInfo(getTypeInfo());
		} else {
			clone = new DataFieldImpl(getSDG(), _fieldName, _className, _description);
		}
		return clone;
	}
	
	@Override
	public final void setParent(IExpression parent) {
		assert parent instanceof Identifier || parent instanceof IMethodCall : 
			String.format("ParamName: '%s' Parent-Instance: '%s'", this, parent.getClass().getSimpleName());
		
		if(_parent != null) {
			assert _parent == parent || _parent instanceof ImplExpr: 
				"\nCurrent Field: " + getClDG().getSimpleClassName() + "." + getName() + 
				"\n   Old Parent: " + _parent.getTypeInfo() + "." + _parent.getName() + 
				"\n   New Parent: " + parent.getTypeInfo() + "." + parent.getName();
		} else if(parent instanceof Identifier) {
			Identifier id = (Identifier)parent;

			if(id.isInterface() || id.isAbstract()) {
				ClDG cldg = parent.getTypeInfo().getClDG();
				
				// == IMPORTANT ==
				// This field is obviously not defined in superclass interface or abstract, so it must be defined in subclasses.
				if(cldg.getDataField(_fieldName) == null) {
					// The field is looked up in each subclass. For an interface with subclasses A
					// and B both defining x, this field binds to A's implicit expression and a
					// clone binds to B's (order follows the set's iteration).
					Set<ClDG> subclasses = cldg.getSubClasses();
					for(ClDG subClDG : subclasses) {
						if(subClDG.getDataField(_fieldName) != null) {
							ImplExpr impl = id.getImplExpr(subClDG);
							if(_parent == null) {
								_parent = impl;
								impl.addDatafield(this);
							} else {
								IDataField df = getClone();
								df.setParent(impl);
							}
						}
					}
				}
			}
			// Taken when no subclass binding happened, including when the field exists on the
			// abstract type itself.
			if(_parent == null) {
				_parent = id;
				id.addDatafield(this);
			}
		}
	}
	
	@Override
	public final IExpression getParent() {
		return _parent;
	}

	public String getClassName() {
		return _cldg != null ? _cldg.getClassName() : _className;
	}

	@Override
	protected IExpression getClone(TypeInfo typeInfo) {
		IDataField clone = getClone();
		clone.setTypeInfo(typeInfo);
		return clone;
	}
	
	@Override
	public IDataField getDatafield(IDataField dataField) {
		for(IDataField df : getDatafields()) {
			if(df.getName().equals(dataField.getName())) {
				return df;
			}
		}
		ClDG cldg = dataField.getClDG();
		if(cldg != null) {
			ImplExpr impl = getImplExpr(cldg);
			if(impl != null) {
				for(IDataField df : impl.getDatafields()) {
					if(df.getName().equals(dataField.getName())) {
						return df;
					}
				}
			}
		}
		
		IDataField df = dataField.getClone();
		df.setParent(this);
		return df;
	}
	
}
