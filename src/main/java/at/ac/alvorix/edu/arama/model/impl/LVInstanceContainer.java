/*
 * Keeps one field clone per field name for a single local variable, creating and parenting each on
 * first request.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.ILocalVariable;

import java.util.HashMap;
import java.util.Map;

class LVInstanceContainer {

	final ILocalVariable _lv;
	final Map<String, IDataField> _fields = new HashMap<String, IDataField>();
	
	public LVInstanceContainer(ILocalVariable lv) {
		_lv = lv;
	}

	public ILocalVariable getLocalVariable() {
		return _lv;
	}
	
	public IExpression getDatafield(IDataField df) {
		// A second request for field "x" returns the same object created by the first, whatever
		// field instance is passed.
		if(!_fields.containsKey(df.getName())) {
			IDataField newDf = df.getClone();
			newDf.setParent(_lv);
			_fields.put(newDf.getName(), newDf);
		}
		return _fields.get(df.getName());
	}

}
