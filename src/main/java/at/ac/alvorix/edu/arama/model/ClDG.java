/*
 * Declares the per-class graph object. It holds the class's PDGs, which can be looked up by line,
 * by name, or by name and descriptor, along with its data fields, its place in the class hierarchy
 * and its inner-class data. It also keeps a set of float metric values, each with a getter and
 * setter pair, and links back to its SDG and to a CCMetrics object.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.mkesse.slicemetrics.CCMetrics;

import java.util.List;
import java.util.Set;

public interface ClDG {

	String getClassName();

	String getSourceFile();

	long lastModified();

	int getAccessFlag();
	
	boolean isInnerClass();

	boolean isInterface();

	boolean isAbstract();

	void addPDG(PDG pdg, String name, String description);

	void setAccess(int access);

	Set<PDG> getPDGs();
	
	/**
	 * Factory's slicing-criterion lookups call this to find the method holding a line and treat a
	 * null result as no such method.
	 */
	PDG getPDG(int lineNr);

	void addField(IDataField field);

	void setSuperClass(String superClassName);

	void addSubClass(String subClassName);
	
	void addSubClass(ClDG subClass);

	void setInterfaces(String[] interfaces);

	ClDG getSuperclass();

	Set<ClDG> getSubClasses();

	String getSimpleClassName();

	SDG getSDG();

	IDataField getDataField(String name);

	String getPackage();

	void setInnerclassInfo(String outerName, String innerName, int access);

	Set<String> getInterfaces();

	String getOuterClassname();

	/**
	 * Gives field names, while getDataField resolves one name to its field.
	 */
	Set<String> getDataFields();

	boolean isAnonymous();

	void setSourceFile(String sourceFile);

	void addFormalTypeParam(String name, String bound);

	/**
	 * Returns an array because several PDGs can share a method name; the overload with a
	 * descriptor selects one.
	 */
	PDG[] getPDG(String methodName);

	PDG getPDG(String methodName, String desc);
	
	List<PDG> getMethodOverrides(PDG pdg);
	
	void refreshClassDependences();
	
	TypeInfo getTypeInfo();
	
	void setSourceParsed();
	
	boolean isSourceParsed();

	float getTightness();
	
	void setTightness(float tightness);

	float getMinCoverage();
	
	void setMinCoverage(float minCoverage);

	float getMaxCoverage();
	
	void setMaxCoverage(float maxCoverage);

	float getCoverage();
	
	void setCoverage(float coverage);

	float getOverlap();
	
	void setOverlap(float overlap);

	float getTimesCalled();
	
	void setTimesCalled(float timesCalled);

	float getTimesCalling();
	
	void setTimesCalling(float timesCalling);

	float getTimesCalledInter();

	void setTimesCalledInter(float timesCalledInter);

	float getTimesCallingInter();

	void setTimesCallingInter(float timesCallingInter);

	List<String> getDistinctClassCallers();
	
	void addDistinctClassCaller(String callerClass);

	List<String> getDistinctClassCalling();
	
	void addDistinctClassCalling(String callingClass);

	CCMetrics getCCMetrics();
	
}
