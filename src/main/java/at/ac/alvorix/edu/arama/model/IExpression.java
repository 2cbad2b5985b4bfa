/*
 * Declares a named, typed expression that collects other expressions through addREF.
 */
package at.ac.alvorix.edu.arama.model;

import java.util.Set;

public interface IExpression
{
	String getName();
	TypeInfo getTypeInfo();
	void setTypeInfo(TypeInfo typeInfo);
	Set<IExpression> getREF();
	void addREF(IExpression exp);
}
