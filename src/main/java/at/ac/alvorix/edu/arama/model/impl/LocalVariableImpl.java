/*
 * Local variable identified by its slot index. The name is assigned separately and remains null
 * until setName is called.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.ILocalVariable;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.TypeInfo;

public class LocalVariableImpl extends AExpression implements ILocalVariable {

	private final int _index;
	private String _name;
	
	public LocalVariableImpl(SDG sdg, int index) {
		_index = index;
		setSDG(sdg);
	}
	
	@Override
	public String getName() {
		return _name;
	}
	
	@Override
	public void setName(String name) {
		_name = name;
	}

	@Override
	public int getIndex() {
		return _index;
	}

	@Override
	public String toString() {
		return _name;
	}

	@Override
	protected IExpression getClone(TypeInfo typeInfo) {
		// A clone keeps index and name but takes the supplied type instead of this variable's.
		ILocalVariable clone = new LocalVariableImpl(getSDG(), _index);
		clone.setName(_name);
		clone.setTypeInfo(typeInfo);
		return clone;
	}
}
