/*
 * Expression node for a constant. It is either a plain value without type info, or an array
 * allocation whose only data is its array type info. Instances come only from the static
 * factories; a constant has no name and refuses cloning.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.Identifier;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.TypeInfo;

public class ConstantValue extends AExpression implements IExpression {

	private Object _value;
	
	private ConstantValue() {
		// use static methods
	}

	
	public static ConstantValue getNewIntance(SDG sdg, Object val) {
		ConstantValue constVal = new ConstantValue();
		constVal._value = val;
		return constVal;
	}

	public static ConstantValue getNewArrayIntance(SDG sdg, int typeId) {
		ConstantValue cv = new ConstantValue();
		cv.setTypeInfo(TypeInfo.newArrayTypeinfo(sdg, typeId));
		return cv;
	}

	public static IExpression getNewArrayIntance(SDG sdg, String type) {
		ConstantValue cv = new ConstantValue();
		cv.setTypeInfo(TypeInfo.newArrayTypeinfo(sdg, type));
		return cv;
	}

	@Override
	public String getName() {
		return null;
	}
	
	public Object getValue() {
		return _value;
	}
	
	@Override
	public String toString() {
		// Prints "CONST:5" for the value 5, or just "CONST" when no value is held, as with the
		// array instances.
		return "CONST" + (_value != null ? (":" + _value) : ""); 
	}

	@Override
	protected Identifier getClone(TypeInfo typeInfo) {
		throw new RuntimeException("Clone not supported for constants");
	}
	
}
