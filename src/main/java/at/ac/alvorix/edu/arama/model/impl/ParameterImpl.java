/*
 * Models a method parameter as an expression with type information, a position index and an
 * optional name. Its width in index slots is taken from the type.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.IParameter;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.TypeInfo;

public class ParameterImpl extends AExpression implements IParameter {

	private String _paramName;
	private int _index;

	public ParameterImpl(SDG sdg,TypeInfo typeInfo,int index) {
		_index=index;
		setTypeInfo(typeInfo);
		setSDG(sdg);
	}

	

	@Override
	public boolean isArray() {
		return getTypeInfo().isArray();
	}

	@Override
	public String getTypeName() {
		// Primitive types are named by their base type's enum name, all others by their class
		// name.
		return getTypeInfo().isPrimitiveType() ? getTypeInfo().getBaseType().name(): getTypeInfo().getClassName();
	}

	
	@Override
	public boolean isPrimitiveType() {
		return getTypeInfo().isPrimitiveType();
	}

	@Override
	public void setName(String name) {
		_paramName=name;
		
	}
	@Override
	public String getName() {
		return _paramName;
	}

	@Override
	public boolean isFormalType() {
		if (getTypeInfo().getFormalTypeName()!=null)
			return true;
		return false;
	}
	@Override
	public String toString() {
		if(_paramName==null)
			return "ParameterImpl(" + getIndex() + ")";
		return getName();
	}
	@Override
	public int getIndex() {
		return _index;
	}
	@Override
	public int getIndexSize() {
		// A primitive takes its base type's word size in slots, any other type exactly one.
		if(isPrimitiveType())
			return getTypeInfo().getBaseType().getWordSize();
		return 1;
	}
	@Override
	protected IExpression getClone(TypeInfo typeInfo) {
		// The clone keeps the SDG, index and name but takes the given type information.
		ParameterImpl clone = new ParameterImpl(getSDG(), typeInfo, _index);
		clone.setName(_paramName);
		return clone;
	}

}
