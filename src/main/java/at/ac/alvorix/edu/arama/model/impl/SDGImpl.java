/*
 * Registers class graphs by class name and keeps each class's data fields as a set looked up by
 * class name.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.SDG;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SDGImpl implements SDG {
	private final Map<String, ClDG> _classes = new HashMap<String, ClDG>();
	private final Map<String,Set<IDataField>> _datafields=new HashMap<>();
	@Override
	public void addClass(ClDG _class) {
		// A class with the same name replaces the earlier entry.
		_classes.put(_class.getClassName(), _class);
	}

	@Override
	public ClDG getClass(String name) {
		return _classes.get(name);
	}

	@Override
	public Collection<ClDG> getClasses() {
		return _classes.values();
	}

	@Override
	public void addDatafield(String className, IDataField field) {
		Set<IDataField> classFields=_datafields.get(className);
		if(classFields==null){
			classFields=new HashSet<>();
			_datafields.put(className,classFields);
		}
		classFields.add(field);
	}

	@Override
	public IDataField getDatafield(String className, String fieldName) {
		Set<IDataField> classFields=_datafields.get(className);
		IDataField field=null;
		if(classFields!=null){
			// The lookup is a linear scan that returns the first field with a matching name. It
			// returns null when the class or the field is absent.
			for(IDataField f:classFields){
				if(f.getName().equals(fieldName)){
					field=f;
					break;
				}
			}
		}
		
		return field;
	}

	@Override
	public void removeDatafield(String className, IDataField field) {
		Set<IDataField> classFields=_datafields.get(className);
		if(classFields!=null){
			classFields.remove(field);//remove links
			// A class whose last field is removed loses its entry, so the map holds only non-empty
			// sets.
			if(classFields.isEmpty()){
				_datafields.remove(className);
			}
		}
	}

}
