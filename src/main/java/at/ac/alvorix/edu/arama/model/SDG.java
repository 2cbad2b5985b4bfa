/*
 * Interface of a store that holds class dependence graphs and data fields by class name;
 * SDGBuilder fills one and later reads back all its classes.
 */
package at.ac.alvorix.edu.arama.model;

import java.util.Collection;

public interface SDG {
	
	public abstract void addClass(ClDG classDependenceGraph);

	
	public abstract ClDG getClass(String className);
	
	
	public abstract Collection<ClDG> getClasses();
	
	
	public abstract void addDatafield(String className, IDataField dataField);
	
	
	public abstract IDataField getDatafield(String className, String dataFieldName);
	
	
	/** Drops a placeholder field once its declaration has completed it. */
	public abstract void removeDatafield(String className, IDataField dataField);

}
