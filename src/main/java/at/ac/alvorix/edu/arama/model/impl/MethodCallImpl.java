/*
 * Represents one method invocation inside a PDG and registers itself with that PDG on
 * construction. It is either built complete, or built with only the owner and completed later by
 * setData for INVOKESPECIAL calls. The called method is resolved on demand from owner, name and
 * descriptor through the SDG. Actual nodes are created once, on first access, for the target and,
 * for instance methods, its overrides; each non-abstract target records this call among its
 * callers. The call also holds DEF/REF sets, child fields keyed by name and a mapping from
 * parameter positions to local variables.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ActualInNode;
import at.ac.alvorix.edu.arama.model.ActualNodeList;
import at.ac.alvorix.edu.arama.model.ActualOutNode;
import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.FormalInNode;
import at.ac.alvorix.edu.arama.model.FormalOutNode;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.ILocalVariable;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.INode;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.Identifier;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.TypeInfo;
import at.ac.alvorix.edu.arama.util.graphviz.GVIdGen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Opcodes;

public class MethodCallImpl implements IMethodCall {

	private final Map<String, IDataField> _datafields = new HashMap<String, IDataField>();
	private List<Integer> _paramIDs;
	private Map<Integer, ILocalVariable> _paramExpressions;
	private final PDG _pdg;
	private TypeInfo _returnType;
	private Set<IExpression> _ref;
	private Set<Identifier> _def;
	
	private IExpression _parent;
	private String _nodeGVId;

	private String _name;
	private String _desc;
	private List<IExpression> _paramList;
	private final String _owner;
	private int _opcode;

	private final ActualNodeList _actualNodes;
	
	/**
	 * PDG of the called method, resolved when the actual nodes are created.
	 */
	private PDG _calledPDG = null;
	private IStmtNode _node;
	
	public MethodCallImpl(PDG pdg, String owner, IStmtNode node) {
		_pdg = pdg;
		_owner = owner;
		_actualNodes = new ActualNodeList(pdg, this);
		_node = node;
		
		// Collections are created before the object is handed to the PDG.
		initMaps();
		
		_pdg.addMethodCall(this);
	}
	
	public MethodCallImpl(PDG pdg, int opcode, String owner, String name, String desc, List<IExpression> paramList, IStmtNode node) {
		this(pdg, owner, node);
		_opcode = opcode;
		_name = name;
		_desc = desc;
		// The return type is derived from the descriptor; it stays null on the owner-only path
		// until setData runs.
		_returnType = TypeInfo.getReturnParam(getSDG(), desc, null);
		_paramList = paramList;
	}
	
	@Override
	public void setData(int opcode, String owner, String name, String desc, List<IExpression> paramList) {
		assert _opcode == 0 || _opcode == opcode: 
			String.format(
					"\n => Opcode already set:" + 
					"\n | Old opcode: %d" + 
					"\n | New Opcode: %d", _opcode, opcode);
		assert _owner != null && _owner.equals(owner);
		assert _name == null;
		assert _desc == null;
		assert _returnType == null;
		assert _paramList == null;
		
		assert opcode == Opcodes.INVOKESPECIAL;
		
		_opcode = opcode;
		_name = name;
		_desc = desc;
		_returnType = TypeInfo.getReturnParam(getSDG(), desc, null);
		_paramList = paramList;
	}
	
	private SDG getSDG() {
		return getPDG().getClDG().getSDG();
	}

	private void initMaps() {
		_paramIDs = new ArrayList<Integer>();
		_paramExpressions = new HashMap<Integer, ILocalVariable>();
		_def = new HashSet<Identifier>();
		_ref = new HashSet<IExpression>();
	}
	
	@Override
	public int getInvokationType() {
		return _opcode;
	}
	
	@Override
	public boolean isVoidMethod() {
		// Requires a descriptor to have been set, since the return type is null before that.
		return getTypeInfo().isVoid();
	}
	@Override
	public String getName() {
		return _name;
	}
	@Override
	public PDG getPDG() {
		return _pdg;
	}
	@Override
	public TypeInfo getTypeInfo() {
		return _returnType;
	}
	@Override
	public void addParamId(int operand) {
		// Negative operands are dropped and do not occupy a parameter position.
		if(operand >= 0) {
			_paramIDs.add(operand);
		}
	}

	@Override
	public int getLineNumber() {
		return _node.getLineNumber();
	}

	@Override
	public String toString() {
		if(getCalledMethod() != null) {
			return String.format("MethCall[%d](%s)", getLineNumber(), getCalledMethod().getMethodName()); 
		} else {
			return String.format("MethCall[%d] (unknown called method)", getLineNumber()); 
		}
	}
	
	@Override
	public void replaceParam(int index, ILocalVariable lv) {
		// For parameter ids [3, 5, 3], replaceParam(3, lv) maps positions 0 and 2 to lv and gives
		// position 1 null unless it already had an entry.
		for(int i = 0; i < _paramIDs.size(); i++) {
			if(_paramIDs.get(i) == index) {
				_paramExpressions.put(i, lv);
			} else {
				if(!_paramExpressions.containsKey(i)) {
					_paramExpressions.put(i, null);
				}
			}
		}
	}

	@Override
	public Set<IExpression> getREF() {
		return _ref;
	}
	
	@Override
	public Set<Identifier> getDEF() {
		return _def;
	}
	
	@Override
	public void addREF(IExpression expr) {
		_ref.add(expr);
	}
	
	@Override
	public void addDEF(Identifier expr) {
		_def.add(expr);
	}

	@Override
	public boolean isInitMethod() {
		// Constructors carry the JVM name "<init>".
		if(_name != null && _name.startsWith("<init")) {
			return true;
		}
		return false;
	}
	
	@Override
	public void setParent(IExpression parent) {
		// A constant-value parent is silently ignored and leaves the previous parent unchanged.
		if(!(parent instanceof ConstantValue)) {
		assert parent instanceof Identifier || parent instanceof IMethodCall: 
			"Wrong Parent-Instance:" +
			parent.getClass().getSimpleName();
		_parent = parent;
		}
	}

	@Override
	public IExpression getParent() {
		return _parent;
	}
	
	@Override
	public void setTypeInfo(TypeInfo typeInfo) {
		assert false : "TypeInfo for methods is final!";
	}

	@Override
	public List<IExpression> getParameterList() {
		// When no list is set, a fresh empty list is returned, so changes to it are not kept.
		return _paramList != null ? _paramList : new ArrayList<IExpression>();
	}
	
	@Override
	public PDG getCalledMethod() {
		// Resolves the called PDG by owner class, method name and descriptor
		SDG sdg = getSDG();
		PDG pdg = null;
		// The result is null if the owner class is not in the SDG or has no method with this name
		// and descriptor.
		ClDG cldg = sdg.getClass(_owner);
		if(cldg != null) {
			pdg = cldg.getPDG(_name, _desc);
		}
		return pdg;
	}
	

	@Override
	public ClDG getClDG() {
		return getSDG().getClass(_owner);
	}

	@Override
	public List<ActualOutNode> getActualOutNodes() {
		// Actual nodes are built lazily on first access.
		if(!_actualNodes.isNodesComputed()) {
			createActualNodes();
		}
		return _actualNodes.getActualOut();
	}
	
	@Override
	public Set<ActualOutNode> getActualOutLeaveNodes() {
		// Does not trigger node creation, so it only reflects what createActualNodes has built so
		// far.
		return _actualNodes.getActualOutLeaveNodes();
	}

	@Override
	public Set<ActualInNode> getActualInLeaveNodes() {
		return _actualNodes.getActualInLeaveNodes();
	}
	
	@Override
	public List<ActualInNode> getActualInNodes() {
		if(!_actualNodes.isNodesComputed()) {
			createActualNodes();
		}
		return _actualNodes.getActualIn();
	}
	
	@Override
	public void createActualNodes() {
		// Marking the nodes as computed, even for an unknown target, makes repeated calls no-ops.
		if(!_actualNodes.isNodesComputed()) {
			// Use this method to create all actual nodes and connect them as much as possible
			_calledPDG = getCalledMethod();
			if(_calledPDG == null) {
				// The called method is not part of the analysed classes
				_actualNodes.setNodesComputed();
				return;
			}
			_actualNodes.createInitialActualNodes(_calledPDG);
			// An abstract target still gets initial actual nodes but is not registered as having
			// this caller.
			if(!_calledPDG.isAbstract()) {
				createActualIn(_calledPDG);
				createActualOut(_calledPDG);
			}
			
			// Instance calls may dispatch to any override, so each override is registered as a
			// target too.
			if(!_calledPDG.isStatic()) {
			List<PDG> implList = _calledPDG.getMethodOverrides();
			for(PDG impl : implList) {
				createActualIn(impl);
				createActualOut(impl);
			}
			}
		}
	}

	private void createActualIn(PDG pdg) {
		// The actual nodes are bound to this target's formal nodes, so the call is one of its
		// callers, also when it names the target's super method.
		if(!pdg.isAbstract()) {
			pdg.getCallers().add(this);
		}
	}

	private void createActualOut(PDG pdg) {
	}

	@Override
	public void addDatafield(IDataField dataField) {
		// Names must be unique; with assertions disabled, a later field silently replaces the
		// earlier one.
		assert !_datafields.containsKey(dataField.getName());
		_datafields.put(dataField.getName(), dataField);
	}
	
	@Override
	public IDataField[] getDatafields() {
		// The order follows the hash map, not the insertion order.
		return _datafields.values().toArray(new IDataField[_datafields.size()]);
	}

	@Override
	public IDataField getDatafieldByName(String name) {
		return _datafields.get(name);
	}

	@Override
	public IStmtNode getNode() {
		return _node;
	}
	
	@Override
	public String getNodeGVId(GVIdGen gen) {
		// The id is generated once with prefix "MC_" and reused, even when a different generator
		// is passed later.
		if(_nodeGVId == null) {
			_nodeGVId = gen.generate("MC_");
		}
		assert _nodeGVId != null;
		return _nodeGVId;
	}

	@Override
	public Set<ActualInNode> getCorrespondingActualIn(FormalInNode node) {
		Set<ActualInNode> actualNodes = new HashSet<ActualInNode>();
		for(ActualInNode actualNode : getActualInLeaveNodes()) {
			if(node.getActualInNodes().contains(actualNode)) {
				actualNodes.add(actualNode);
			}
		}
		return actualNodes;
	}

	@Override
	public Set<ActualOutNode> getCorrespondingActualOut(FormalOutNode node) {
		Set<ActualOutNode> actualNodes = new HashSet<ActualOutNode>();
		for(ActualOutNode actualNode : getActualOutLeaveNodes()) {
			if(node.getActualOutNodes().contains(actualNode)) {
				actualNodes.add(actualNode);
			}
		}
		return actualNodes;
	}

	@Override
	public void createOrExpandStaticActualNodes() {
		// The target is resolved again on every call and may be null.
		_actualNodes.createOrExpandStaticActualNodes(getCalledMethod());
	}
	
	@Override
	public Set<INode> getDataDependentFrom() {
		assert(false) : "Not supported method";
		return null;
	}
	
	@Override
	public Set<INode> getDataDependentNodes() {
		assert(false) : "Not supported method";
		return null;
	}
	
	@Override
	public void addDataDependentFrom(INode node) {
		assert(false) : "Not supported method";
	}
	
	@Override
	public void addDataDependentNode(INode node) {
		assert(false) : "Not supported method";
	}

	@Override
	public void replaceNode(IStmtNode newNode) {
		// Replacing the node also changes the source of getLineNumber and of the line shown by
		// toString.
		_node = newNode;
	}

}
