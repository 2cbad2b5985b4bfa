/*
 * Assigns each added parameter of one method a starting index, keyed in a map, and advances the
 * running index by the parameter's width.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.IParameter;
import at.ac.alvorix.edu.arama.model.PDG;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class ParamWrapper {
	private int _index = 0;
	private int _increment = 1;
	private final PDG _pdg;
	private final Map<Integer, IParameter> _params = new HashMap<Integer, IParameter>();

	ParamWrapper(PDG pdg) {
		_pdg = pdg;
	}

	void addParam(IParameter param) {
		_params.put(_index, param);
		// Arrays advance by 1, other parameters by their index size. For example, a first
		// parameter with index size 2 is stored at key 0 and the next one at key 2, so
		// getParameter(1) returns null.
		_increment = param.isArray() ? 1 : param.getIndexSize();
		_index += _increment;
	}

	IParameter getParameter(int index) {
		return _params.get(index);
	}
	
	
	Collection<IParameter> getParams(){
		return _params.values();
	}

	/**
	 * Returns the index the next parameter would receive, which exceeds size() whenever a
	 * parameter was wider than 1.
	 */
	int lastIndex() {
		return _index;
	}
	int size(){
		return _params.size();
	}
	

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (_params.size() > 0) {
			sb.append("{params ");
			String sep = "";
			// Key order follows the HashMap, not parameter order; with no parameters the result is
			// an empty string.
			for (int i : _params.keySet()) {
				sb.append(sep).append(i).append(":").append(_params.get(i).getTypeName());
			
				sep = ", ";
			}
			sb.append("}");
		}

		return sb.toString();
	}

}
