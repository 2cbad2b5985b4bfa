/*
 * Groups several expressions into one expression that shares a single TypeInfo; the grouped
 * expressions serve as its references.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ExpressionSet implements IExpression {
	
	private TypeInfo _typeInfo;
	private List<IExpression> _expressions;
	
	public ExpressionSet(TypeInfo typeInfo) {
		_typeInfo = typeInfo;
		_expressions = new ArrayList<IExpression>();
	}
	
	@Override
	public String getName() {
		// A set has no name of its own, so every call throws.
		throw new RuntimeException();
	}

	@Override
	public TypeInfo getTypeInfo() {
		return _typeInfo;
	}
	
	@Override
	public void setTypeInfo(TypeInfo typeInfo) {
		_typeInfo = typeInfo;
	}

	@Override
	public Set<IExpression> getREF() {
		return Util.list2Set(getExpressions());
	}
	
	public List<IExpression> getExpressions() {
		return _expressions;
	}

	@Override
	public void addREF(IExpression expr) {
		assert !(expr instanceof ExpressionSet);
		addExpression(expr);
	}
	
	public void addExpression(IExpression expr) {
		// Nested sets are flattened: adding +(a, b) to +(c) gives +(c, a, b), never a set inside a
		// set.
		if (expr instanceof ExpressionSet)
			_expressions.addAll(((ExpressionSet)expr).getExpressions());
		else
			_expressions.add(expr);
	}

	@Override
	public String toString() {
		// Prints e.g. "+(x, y)"; the separator is set after the first item so no leading comma
		// appears.
		StringBuilder sb = new StringBuilder("+(");
		String sep = "";
		for (IExpression expr : _expressions) {
			sb.append(sep).append(expr);
			sep = ", ";
		}
		return sb.append(")").toString();
	}
}
