/*
 * Models one statement node in a method's program dependence graph. It keeps the owning PDG, a
 * label, source line numbers and code fragments, and its expression (what the statement defines).
 * It also keeps the list of referenced expressions and flags for its start, end, return, finally,
 * catch and goto roles. Control flow is a next node, a set of jump nodes and direct successor and
 * predecessor sets. Control and data dependences are stored in both directions: the setter on the
 * dependent node also registers the reverse edge on the other node. DEFs, REFs and actual-in/out
 * leaves are derived from the expression and reference list, so setExpression and
 * setREFExpressionList must run before those are queried.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ActualInNode;
import at.ac.alvorix.edu.arama.model.ActualOutNode;
import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.ExpressionSet;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.ILocalVariable;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.INode;
import at.ac.alvorix.edu.arama.model.IParameter;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.Identifier;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.util.Util;
import at.ac.alvorix.edu.arama.util.graphviz.GVIdGen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NodeImpl implements IStmtNode {

	private final int _id;
	private final PDG _pdg;
	private final String _label;
	private int _lineNumber;
	private List<Integer> _lineNumbers = new ArrayList<>();
	private List<SourceCodeFragment> _codeFragments=null;
	private boolean _returnNode;
	private boolean _startNode = false;
	private boolean _endNode = false;
	private boolean _finallyBlockNode = false;
	private boolean _catchExceptionBlockNode = false;
	private IStmtNode _nextNode;
	private final Set<IExpression> _refs = new HashSet<IExpression>();
	private final Set<IStmtNode> _jumpNodes;
	private final Set<PDG> _calls;
	private boolean _goto = false;
	private IExpression _expr;
	private List<IExpression> _refList = new ArrayList<IExpression>();
	private Set<Integer> _defLocalVariables = new HashSet<>();
	private Set<Integer> _refLocalVariables = new HashSet<>();
	private String _nodeGVId;
	private Set<IStmtNode> _directSuccessors=new HashSet<>();
	private Set<IStmtNode> _directPredecessors=new HashSet<>();
	private IStmtNode _ctrlDependentFrom = null;
	private Set<IStmtNode> _ctrlDependentNodes = new HashSet<>();
	private Set<INode> _datadependentFromNodes = new HashSet<>();
	private Set<INode> _datadependentNodes = new HashSet<>();

	public NodeImpl(PDG pdg, String label, int lineNr) {
		// The id comes from the owning PDG's counter and is the only key compareTo uses to order
		// nodes.
		_id = pdg.nextNodeId();
		_pdg = pdg;
		_label = label;
		// The constructor's line number is not put into _lineNumbers, so getLineNumbers stays
		// empty until addLineNr is called.
		_lineNumber = lineNr;
		_jumpNodes = new HashSet<IStmtNode>();
		_calls = new HashSet<PDG>();
	}

	public void addCall(PDG pdg) {
		_calls.add(pdg);
	}

	@Override
	public int getLineNumber() {
		return _lineNumber;
	}

	@Override
	public String getLabel() {
		return _label;
	}

	@Override
	public Set<IExpression> getREFs() {
		// only local variables, parameters and data fields are collected; constants and method calls are skipped
		if(_refs.isEmpty()){
			// The cache is filled only while it is empty, so a node whose list yields no variable
			// rescans on every call. Entries added to the reference list after a non-empty scan
			// are not picked up. With assertions enabled, any other expression kind throws
			// AssertionError; without them it is skipped.
			for (IExpression expr : getREFExpressionList()) {
				if (expr instanceof ILocalVariable ||
						expr instanceof IParameter || 
						expr instanceof IDataField) {
					_refs.add(expr);
				} else if (expr instanceof ConstantValue) {
					continue;
				} else if (expr instanceof IMethodCall) {
					continue;
	
				} else {
					assert false : expr;
				}
			}
		}
		return _refs;
	}

	private void addREFs(ExpressionSet exprSet) {
		for (IExpression expr : exprSet.getREF()) {
			if (expr instanceof ILocalVariable) {
				_refs.add(expr);
			} else if (expr instanceof IMethodCall) {
				continue;
			} else {
				assert false : expr;
			}
		}
	}

	private void addREFs(ActualInNode an) {
		Identifier ref = an.getRefObject();
		if (ref instanceof ILocalVariable || ref instanceof IParameter || ref instanceof IDataField) {
			_refs.add(ref);
		} else if (ref instanceof ImplExpr) {
			;
		} else if (ref instanceof ExpressionSet) {
			addREFs((ExpressionSet) ref);
		} else {
			assert false : ref;
		}

		for (ActualInNode node : an.getMembers()) {
			addREFs(node);
		}
	}

	@Override
	public Set<Identifier> getDEFs() {
		Set<Identifier> result = new HashSet<Identifier>();
		// For a method call, the DEFs are the ref objects of its top-level actual-out nodes, and the
		// call expression itself is not added. The actual nodes are read, not created: before
		// SDGBuilder creates them, while the PDG is still being merged, a call defines nothing.
		if (_expr instanceof IMethodCall) {
			IMethodCall mc = (IMethodCall) _expr;
			
			for(ActualOutNode aoutNode : mc.getActualOutLeaveNodes()){
				// Each leaf is walked up to the root of its actual-out tree, so two leaves of one
				// tree add the same root only once to the result set.
				while (aoutNode.getParent() != null) {
					aoutNode = aoutNode.getParent();
				}
				result.add( aoutNode.getRefObject());
			}
			return result;
		}
		// A non-call expression must be an Identifier, otherwise this cast throws
		// ClassCastException; a node without an expression defines nothing.
		if (_expr != null) {
			result.add((Identifier) _expr);
		}
		return result;
	}
	
	@Override
	public IStmtNode getNextNode() {
		// A return node's successor is the PDG's end node rather than _nextNode, and null when
		// this node is itself that end node.
		if (_returnNode) {
			IStmtNode n = _pdg.getEndNode();
			return (n != this ? n : null);
		}
		return _nextNode;
	}

	@Override
	public Set<IStmtNode> getJumpNodes() {
		return _jumpNodes;
	}

	@Override
	public PDG getPDG() {
		return _pdg;
	}

	@Override
	public void setNextNode(IStmtNode node) {
		// Self-links are ignored without error, leaving the previous next node in place.
		if (node != this) {
			_nextNode = node;
		}
	}

	@Override
	public void addJumpNode(IStmtNode node) {
		assert node != null;
		if (node != this) {
			_jumpNodes.add(node);
		}
	}

	@Override
	public String toString() {
		if (isStartNode()) {
			return String.format("%s(START-Node)", getPDG().getMethodName());
		}
		return String.format("Stmt(LNr:%s)", getLineNumber());
	}

	@Override
	public void setReturnNode() {
		_returnNode = true;
	}

	@Override
	public boolean isReturnNode() {
		return _returnNode;
	}

	@Override
	public void addLineNr(int lineNr) {
		Util.logERROR(getClass(), "setLineNr",lineNr);
		// The latest call wins for getLineNumber while the list stays distinct and sorted. For
		// example, adding 12, then 7, then 12 gives [7, 12] and a line number of 12.
		_lineNumber=lineNr;
		if(!_lineNumbers.contains(lineNr)){
			_lineNumbers.add(lineNr);
			Collections.sort(_lineNumbers);
		}
	}

	@Override
	public void setCodeFragment(List<SourceCodeFragment> codeFragments) {
		// This wraps rather than copies, so later changes to the caller's list show through the
		// returned view.
		_codeFragments = Collections.unmodifiableList(codeFragments);
	}

	@Override
	public List<SourceCodeFragment> getCodeFragments() {
		return _codeFragments;
	}

	@Override
	public List<Integer> getLineNumbers() {
		return Collections.unmodifiableList(_lineNumbers);
	}

	@Override
	public int compareTo(INode o) {
		IStmtNode n=null;
		if(o instanceof IStmtNode){
			n = (IStmtNode) o;
			if(getId()==n.getId())
				return 0;
			// Equal ids give 0. Any INode that is not an IStmtNode is treated as greater, so this
			// node always sorts before it.
			return getId()>n.getId()?1:-1;
			
		}
		return -1;
	}

	@Override
	public int getId() {
		return _id;
	}

	@Override
	public void removeJumpNode(IStmtNode node) {
		_jumpNodes.remove(node);		
	}

	@Override
	public boolean isStartNode() {
		return _startNode;
	}

	@Override
	public void setStartNode() {
		_startNode = true;
	}

	@Override
	public boolean isEndNode() {
		return _endNode;
	}

	@Override
	public void setEndNode() {
		_endNode = true;
	}

	@Override
	public void setFinallyBlockNode() {
		_finallyBlockNode = true;
		
	}

	@Override
	public boolean isFinallyBlockNode() {
		return _finallyBlockNode;
	}

	@Override
	public void setCatchExceptionBlockNode() {
		_catchExceptionBlockNode = true;
		
	}

	@Override
	public boolean isCatchExceptionBlockNode() {
		return _catchExceptionBlockNode;
	}

	@Override
	public void setGOTO(boolean val) {
		_goto = val;
		
	}

	@Override
	public boolean isGOTONode() {
		return _goto;
	}

	@Override
	public void addDEFLocalVariable(int operand) {
		_defLocalVariables.add(operand);
		
	}

	@Override
	public void addREFLocalVariable(int operand) {
		_refLocalVariables.add(operand);	
		log("addREFLocalVariable",operand,logLineNR(),"_refLocalVariables:"+_refLocalVariables);
	}

	@Override
	public boolean isDEFLocalVariable(int operand) {
		return _defLocalVariables.contains(operand);
	}

	@Override
	public boolean isREFLocalVariable(int operand) {
		return _refLocalVariables.contains(operand);
	}

	@Override
	public void setExpression(IExpression expr) {
		log("setExpression",expr,logLineNR());
		_expr=expr;
		
	}

	@Override
	public IExpression getExpression() {
		return _expr;
	}

	@Override
	public void setREFExpressionList(List<IExpression> refList) {
		// Each ExpressionSet is flattened one level into its members and constants are dropped.
		// Repeated calls append to the same list rather than replacing it.
		if (!refList.isEmpty()) {
			for (IExpression expr : refList) {
				if (expr instanceof ExpressionSet) {
					_refList.addAll(((ExpressionSet) expr).getExpressions());
				} else if (expr instanceof ConstantValue) {
					// constants are not referenced
				} else {
					_refList.add(expr);
				}
			}
		}
		log("setREFExpressionList",refList.size(),logLineNR(),"_refList.size:"+_refList.size());
	}

	@Override
	public List<IExpression> getREFExpressionList() {
		return _refList;
	}
	private String logLineNR(){
		return "ZeilenNR:"+getLineNumber();
	}
	private void log(String methodName,Object...objects){}

	@Override
	public String getNodeGVId(GVIdGen gen) {
		// The id is generated once and cached, so later role flags do not change it. End is
		// checked before start, so a node flagged as both gets the END_NODE_ prefix.
		if (_nodeGVId == null) {
			String prefix;
			if(isEndNode())
				prefix="END_NODE_";
			else if(isStartNode())
				prefix="START_NODE_";
			else
				prefix="NODE_";
			_nodeGVId = gen.generate(prefix);
		}
		return _nodeGVId;
	}

	@Override
	public Set<IStmtNode> getDirectSuccessors() {
		return _directSuccessors;
	}

	@Override
	public Set<IStmtNode> getDirectPredecessors() {
		return _directPredecessors;
	}

	@Override
	public void setDirectSuccessors(Set<IStmtNode> nodeSet) {
		// The old successor set is replaced by an unmodifiable view of the given set. Each new
		// successor records this node as a predecessor, but nodes from an earlier successor set
		// keep their predecessor entry.
		_directSuccessors=Collections.unmodifiableSet(nodeSet);
		for(IStmtNode node:nodeSet){
			node.addDirectPredecessor(this);
		}
	}

	@Override
	public void addDirectPredecessor(IStmtNode node) {
		if (node != this) {
			_directPredecessors.add(node);
		}
	}

	@Override
	public IStmtNode getCtrlDependentFrom() {
		return _ctrlDependentFrom;
	}

	@Override
	public void setCtrlDependentFrom(IStmtNode node) {
		_ctrlDependentFrom=node;
		// The given node must be non-null; the reverse edge makes this node appear in that node's
		// getCtrlDependentNodes.
		node.addCtrlDependentNode(this);
		
	}

	@Override
	public void addCtrlDependentNode(IStmtNode node) {
		_ctrlDependentNodes.add(node);
	}

	@Override
	public Set<IStmtNode> getCtrlDependentNodes() {
		return Collections.unmodifiableSet(_ctrlDependentNodes);
	}

	@Override
	public Set<INode> getDataDependentFrom() {
		return Collections.unmodifiableSet(_datadependentFromNodes);
	}

	@Override
	public Set<INode> getDataDependentNodes() {
		return Collections.unmodifiableSet(_datadependentNodes);
	}

	@Override
	public void addDataDependentFrom(INode node) {
		_datadependentFromNodes.add(node);
		// The reverse call makes the given node list this one among its data-dependent nodes.
		node.addDataDependentNode(this);
	}

	@Override
	public void addDataDependentNode(INode node) {
		_datadependentNodes.add(node);
	}

	@Override
	public ClDG getClDG() {
		return _pdg.getClDG();
	}

	@Override
	public Set<ActualOutNode> getActualOutLeaveNodes() {
		Set<ActualOutNode> nodes= new HashSet<>();
		// Actual-out leaves come from a call on either side of the statement. Actual-in leaves
		// below come only from calls in the reference list.
		if(_expr instanceof IMethodCall){
			nodes.addAll(((IMethodCall) _expr).getActualOutLeaveNodes());
		}
		for (IExpression expr: _refList){
			if(expr instanceof IMethodCall){
				nodes.addAll(((IMethodCall) expr).getActualOutLeaveNodes());
			}
		}
		return nodes;
	}

	@Override
	public Set<ActualInNode> getActualInLeaveNodes() {
		Set<ActualInNode> nodes= new HashSet<>();
		for (IExpression expr: _refList){
			if(expr instanceof IMethodCall){
				nodes.addAll(((IMethodCall) expr).getActualInLeaveNodes());
			}
		}
		return nodes;
	}

}
