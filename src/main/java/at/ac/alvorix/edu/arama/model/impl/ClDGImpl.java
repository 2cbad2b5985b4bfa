/*
 * Class dependence graph for one class. It holds the class's PDGs keyed by method name and
 * descriptor, its data fields, access flags, superclass and interface links, inner-class data, and
 * call-coupling metrics kept in a CCMetrics object. Hierarchy links are first stored as normalized
 * names. refreshClassDependences turns them into graph references once the related classes are
 * registered in the SDG, and registers this class as a subclass of its parents. Method and field
 * lookups fall back to the superclass, while getMethodOverrides walks down the subclass tree.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.TypeInfo;
import at.ac.alvorix.edu.arama.model.parser.AccessFlags;
import at.ac.alvorix.edu.arama.util.Util;
import at.ac.alvorix.edu.mkesse.slicemetrics.CCMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClDGImpl implements ClDG {
	private final SDG _sdg;
	/**
	 * Comes from System.nanoTime, so it only orders creation within one JVM run and is not a
	 * wall-clock time.
	 */
	private final long _lastModified;
	private final Map<String, IDataField> _dataFields;
	private final Set<PDG> _pdgSet;
	private final Map<String, PDG> _pdgMap;
	/**
	 * Filled when subclasses and implementing classes run refreshClassDependences and call
	 * addSubClass on this class.
	 */
	private final Set<ClDG> _subClasses;
	private final String _className;
	private final TypeInfo _typeInfo;
	private final boolean _anonymous;
	/**
	 * Keys are normalized interface names. Values stay null until refreshClassDependences finds
	 * the interface in the SDG.
	 */
	private final Map<String, ClDG> _interfaces;

	private String _sourceFile;	// the java source file
	private CCMetrics _ccMetrics = new CCMetrics();
	private Map<String, String> _formalTypesParameters;
	private String _superName;
	private ClDG _superclass;

	private int _access;
	private String _innerClassname;
	private String _outerClassname;
	private int _innerAccess;
	/**
	 * Set by the first getInterfaces call even when no superclass is linked yet. If getInterfaces
	 * runs before refreshClassDependences, superclass interfaces are not merged later.
	 */
	private boolean _interfacesRefreshed = false;
	private boolean _sourceParsed = false;
	
	public ClDGImpl(SDG sdg, String className) {
		_sdg = sdg;
		_className = Util.normalizeClassName(className);
		
		// A simple name starting with a digit marks the class as anonymous. The simple name must
		// be non-empty, or charAt throws.
		char firstChar = Util.getSimpleClassName(className).charAt(0);
		_anonymous = firstChar >= '0' && firstChar <= '9';
		
		_lastModified = System.nanoTime();
		_dataFields = new HashMap<String, IDataField>();

		_pdgSet = new HashSet<PDG>();
		_pdgMap = new HashMap<String, PDG>();

		_interfaces = new HashMap<String, ClDG>();
		_subClasses = new HashSet<ClDG>();
		_formalTypesParameters = new HashMap<String, String>();
		
		_typeInfo = TypeInfo.newTypeInfo(sdg, this);
	}

	@Override
	public String getClassName() {
		return _className;
	}

	@Override
	public String getPackage() {
		// For "a.b.C" the result is "a.b"; a name without a dot yields the empty string.
		int pos = _className.lastIndexOf(".");
		if (pos < 0) {
			return "";
		}
		return _className.substring(0, _className.lastIndexOf("."));
	}

	@Override
	public long lastModified() {
		return _lastModified;
	}

	@Override
	public int getAccessFlag() {
		return _access;
	}

	@Override
	public boolean isInnerClass() {
		if (_innerClassname != null) {
			return true;
		}
		return false;
	}

	@Override
	public void addPDG(PDG pdg, String name, String descr) {
		_pdgSet.add(pdg);
		// The key name->descriptor keeps overloads apart. A second PDG with the same key replaces
		// the first in the map, but both remain in the set.
		_pdgMap.put(getKey(name, descr), pdg);
	}

	@Override
	public Set<PDG> getPDGs() {
		return _pdgSet;
	}

	@Override
	public void setAccess(int access) {
		_access = access;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(AccessFlags.getAccessLevel(_access));
		sb.append(" ").append(_className);
		if (_superName != null) {
			sb.append(" extends ").append(_superName);
		}
		if (_interfaces != null && _interfaces.size() > 0) {
			sb.append(" implements ");
			String separator = "";
			// Interfaces are printed in HashMap key order, which is unspecified.
			for (String iface : _interfaces.keySet()) {
				sb.append(separator).append(iface);
				separator = ", ";
			}
		}
		return sb.toString();
	}

	@Override
	public void addField(IDataField dataField) {
		assert dataField.getClDG() == this : "Different class instances!!";
		_dataFields.put(dataField.getName(), dataField);
	}

	@Override
	public boolean isInterface() {
		return AccessFlags.isInterface(_access);
	}

	@Override
	public boolean isAbstract() {
		return AccessFlags.isAbstract(_access);
	}

	@Override
	public void setSuperClass(String name) {
		assert _superName == null :  "Super class already set!";
		_superName = Util.normalizeClassName(name);
	}

	@Override
	public void addSubClass(String name) {
		// Does nothing when the SDG has no class under the normalized name.
		ClDG cldg = _sdg.getClass(Util.normalizeClassName(name));
		if (cldg != null) {
			addSubClass(cldg);
		}
	}

	@Override
	public void setInterfaces(String[] interfaces) {
		for (String iface : interfaces) {
			String normalizedName = Util.normalizeClassName(iface);
			_interfaces.put(normalizedName, null);
		}
	}

	@Override
	public Set<String> getInterfaces() {
		// Merges the superclass's interface names into this map with null values. The superclass's
		// own getInterfaces does the same for its parent first, so inherited names from the whole
		// chain arrive.
		if (!_interfacesRefreshed && _superclass != null) {
			// copy interfaces to fix missing interfaces defs.
			Set<String> superInterfaces = _superclass.getInterfaces();
			for (String ifaceName : superInterfaces) {
				if (!_interfaces.containsKey(ifaceName)) {
					_interfaces.put(ifaceName, null);
				}
			}
		}
		_interfacesRefreshed = true;
		return _interfaces.keySet();
	}

	@Override
	public ClDG getSuperclass() {
		return _superclass;
	}

	@Override
	public Set<ClDG> getSubClasses() {
		return _subClasses;
	}

	@Override
	public void addSubClass(ClDG subClass) {
		_subClasses.add(subClass);
		// The subclass must already name this class as its superclass unless this is an interface.
		// refreshClassDependences assigns _superclass before calling addSubClass on the parent,
		// which satisfies this.
		assert (subClass.getSuperclass() == this) || isInterface() : 
			"Superclass is not set correctly!!" + this;
	}

	@Override
	public String getSimpleClassName() {
		return Util.getSimpleClassName(getClassName());
	}

	@Override
	public SDG getSDG() {
		return _sdg;
	}

	@Override
	public IDataField getDataField(String name) {
		IDataField df = _dataFields.get(name);
		if (df == null) {
			// Climbs the chain by superclass name and stops when the SDG has no class for it.
			ClDG cldg = _sdg.getClass(_superName);
			if (cldg != null) {
				return cldg.getDataField(name);
			}
		}
		return df;
	}

	@Override
	public Set<String> getDataFields() {
		return _dataFields.keySet();
	}

	@Override
	public void setInnerclassInfo(String outerClassName, String innerClassName,
			int access) {
		// A record whose outer name is this class describes one of its own inner classes and is
		// ignored.
		if (!_className.equals(outerClassName)) {
			_innerClassname = innerClassName;
			_outerClassname = outerClassName;
			_innerAccess = access;
		}
	}

	@Override
	public String getOuterClassname() {
		assert isInnerClass() : "This method is only for inner classes applicapble!";
		return _outerClassname;
	}

	@Override
	public boolean isAnonymous() {
		return _anonymous;
	}

	@Override
	public String getSourceFile() {
		return _sourceFile;
	}

	@Override
	public void setSourceFile(String sourceFile) {
		_sourceFile = sourceFile;
	}

	@Override
	public PDG getPDG(int lineNr) {
		for (PDG pdg : _pdgSet) {
			IStmtNode firstNode = pdg.getEntryNode().getNextNode();
			IStmtNode lastNode = pdg.getEndNode();
			if (firstNode != null && firstNode.getLineNumber() <= lineNr 
					&& lastNode.getLineNumber() >= lineNr) {
				return pdg;
			}
		}
		return null;
	}

	@Override
	public PDG getPDG(String name, String descr) {
		return getPDG(name, descr, false);
	}
	public PDG getPDGOfOwnMethod (String name, String descr) {
		return getPDG(name, descr, true);
	}
	/**
	 * Looks up name->descr locally. Unless ownMethodOnly is set, it then climbs the superclass
	 * links set by refreshClassDependences. The cast assumes every superclass is a ClDGImpl.
	 */
	private PDG getPDG(String name, String descr, boolean ownMethodOnly) {
		String pdgKey = getKey(name, descr);
		if (_pdgMap.containsKey(pdgKey)) {
			return _pdgMap.get(getKey(name, descr));
		}
		if (ownMethodOnly) {
			return null;
		}
		
		if (!ownMethodOnly && _superclass != null) {
			return ((ClDGImpl)_superclass).getPDG(name, descr, ownMethodOnly);
		}
		return null;
	}
	
	private String getKey(String name, String descr) {
		return name + "->" + descr;
	}

	@Override
	public void addFormalTypeParam(String formalTypeParam, String classType) {
		_formalTypesParameters.put(formalTypeParam, classType);
	}

	@Override
	public PDG[] getPDG(String methodName) {
		List<PDG> pdgs = new ArrayList<PDG>();
		// Scans the map values, collecting every overload with this name.
		for (PDG pdg : _pdgMap.values()) {
			if (pdg.getMethodName().equals(methodName)) {
				pdgs.add(pdg);
			}
		}
		return pdgs.toArray(new PDG[pdgs.size()]);
	}

	@Override
	public TypeInfo getTypeInfo() {
		return _typeInfo;
	}

	/**
	 * Static methods and constructors have no overrides. Because getPDG also searches
	 * superclasses, a subclass that only inherits the method returns pdg itself. Such a subclass,
	 * like one that does not resolve the method at all, is searched deeper.
	 */
	@Override
	public List<PDG> getMethodOverrides(PDG pdg) {
		assert pdg != null;
		List<PDG> pdgList = new ArrayList<PDG>();
		if (!pdg.isStatic() && !pdg.isConstructor()) {
			for (ClDG subClDG : getSubClasses()) {
				PDG impl = subClDG.getPDG(pdg.getMethodName(), pdg.getMethodDescription());
				if (impl == null || pdg == impl) {
					pdgList.addAll(subClDG.getMethodOverrides(pdg));
				} else {
					assert !impl.isAbstract();
					pdgList.add(impl);
				}
			}
		}
		// The returned list is read-only.
		return Collections.unmodifiableList(pdgList);
	}

	@Override
	public void refreshClassDependences() {
		// Yields null when the superclass is not in the SDG. That leaves getPDG and getDataField
		// without a parent to search, and no subclass gets registered.
		_superclass = getSDG().getClass(_superName);
		if (_superclass != null) {
			_superclass.addSubClass(_className);
		}
		// Now that _superclass is set, this call also merges the superclass's interfaces, unless
		// an earlier call already set the refreshed flag.
		for (String iface : getInterfaces()) {
			ClDG cldg = _sdg.getClass(iface);
			if (cldg != null) {
				// Only values of existing keys change, so iterating the key set does not throw
				// ConcurrentModificationException.
				_interfaces.put(iface, cldg);
				cldg.addSubClass(this);
			}
		}
	}

	@Override
	public void setSourceParsed() {
		// Asserted to be called at most once per class.
		assert !_sourceParsed;
		_sourceParsed = true;
	}



	@Override
	public boolean isSourceParsed() {
		return _sourceParsed;
	}

	@Override
	public float getTightness() {
		// The metric accessors from here on only forward to the CCMetrics instance that
		// getCCMetrics returns.
		return _ccMetrics.getTightness();
	}

	@Override
	public void setTightness(float tightness) {
		_ccMetrics.setTightness(tightness);
	}

	@Override
	public float getMinCoverage() {
		return _ccMetrics.getMinCoverage();
	}

	@Override
	public void setMinCoverage(float minCoverage) {
		_ccMetrics.setMinCoverage(minCoverage);
	}

	@Override
	public float getMaxCoverage() {
		return _ccMetrics.getMaxCoverage();
	}

	@Override
	public void setMaxCoverage(float maxCoverage) {
		_ccMetrics.setMaxCoverage(maxCoverage);
	}


	@Override
	public float getCoverage() {
		return _ccMetrics.getCoverage();
	}

	@Override
	public void setCoverage(float coverage) {
		_ccMetrics.setCoverage(coverage);
	}

	@Override
	public float getOverlap() {
		return _ccMetrics.getOverlap();
	}

	@Override
	public void setOverlap(float overlap) {
		_ccMetrics.setOverlap(overlap);
	}

	@Override
	public float getTimesCalled() {
		return _ccMetrics.getTimesCalled();
	}

	@Override
	public void setTimesCalled(float called) {
		_ccMetrics.setTimesCalled(called);
	}

	@Override
	public float getTimesCalling() {
		return _ccMetrics.getTimesCalling();
	}

	@Override
	public void setTimesCalling(float calling) {
		_ccMetrics.setTimesCalling(calling);
	}

	@Override
	public float getTimesCalledInter() {
		return _ccMetrics.getTimesCalledInter();
	}

	@Override
	public void setTimesCalledInter(float calledInter) {
		_ccMetrics.setTimesCalledInter(calledInter);
	}

	@Override
	public float getTimesCallingInter() {
		return _ccMetrics.getTimesCallingInter();
	}

	@Override
	public void setTimesCallingInter(float callingInter) {
		_ccMetrics.setTimesCallingInter(callingInter);
	}


	@Override
	public List<String> getDistinctClassCallers() {
		return _ccMetrics.getDistinctClassCallers();
	}


	@Override
	public void addDistinctClassCaller(String c) {
		// A class calling itself is not recorded as a distinct class caller.
		if (getClassName().equals(c)) {
			return;
		}
		_ccMetrics.addDistinctClassCaller(c);
	}


	@Override
	public List<String> getDistinctClassCalling() {
		return _ccMetrics.getDistinctClassCalling();
	}


	@Override
	public void addDistinctClassCalling(String c) {
		// Likewise, calls into the class itself are not recorded as distinct callees.
		if (getClassName().equals(c)) {
			return;
		}
		_ccMetrics.addDistinctClassCalling(c);
	}


	@Override
	public CCMetrics getCCMetrics() {
		return _ccMetrics;
	}
	
}
