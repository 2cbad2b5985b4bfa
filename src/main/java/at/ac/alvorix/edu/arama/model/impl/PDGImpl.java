/*
 * Builds a program dependence graph for one method from a stream of bytecode-visitor callbacks,
 * and then derives its control and data dependencies. While instructions arrive, load, field,
 * constant and call callbacks push expressions onto a symbolic operand stack. Stores, jumps, pops
 * and void calls pop that stack into the node being built and close it; labels map onto nodes so
 * that recorded jumps can be resolved later. finishPDG appends the end node, turns the recorded
 * labels into successor links, merges redundant nodes, counts paths and computes control
 * dependencies from enumerated paths and post-dominance. createFormalNodes, createActualNodes,
 * calculateDDG and getFlowEdges then walk that finished graph to link formal nodes, actual nodes
 * and data-dependence edges.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ActualInNode;
import at.ac.alvorix.edu.arama.model.ActualOutNode;
import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.Edge;
import at.ac.alvorix.edu.arama.model.ExpressionSet;
import at.ac.alvorix.edu.arama.model.Factory;
import at.ac.alvorix.edu.arama.model.FormalInNode;
import at.ac.alvorix.edu.arama.model.FormalNodeList;
import at.ac.alvorix.edu.arama.model.FormalOutNode;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.ILocalVariable;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.INode;
import at.ac.alvorix.edu.arama.model.IParameter;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.Identifier;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.Path;
import at.ac.alvorix.edu.arama.model.PathIterator;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.TypeInfo;
import at.ac.alvorix.edu.arama.model.enums.EBaseType;
import at.ac.alvorix.edu.arama.model.parser.AccessFlags;
import at.ac.alvorix.edu.arama.util.OpcodesUtil;
import at.ac.alvorix.edu.arama.util.Util;
import at.ac.alvorix.edu.mkesse.slicemetrics.CCMetrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;

/**
 * One instance per method. Its construction state (current node, pending node, stack, jump map) is
 * only consistent while callbacks arrive in instruction order and before finishPDG runs.
 */
public class PDGImpl implements PDG {

	/**
	 * Indicator of whether the static nodes have already been taken over from
	 * the called methods.
	 */
	private boolean _statNodesTookover = false;

	/**
	 * Holds the metric values that the getters and setters at the end of the class read and write;
	 * the addDistinct methods filter out this method's own class before storing.
	 */
	private CCMetrics _ccMetrics = new CCMetrics();

	/** entry node */
	private IStmtNode _startNode;

	// exit node, last node added
	private IStmtNode _currentNode;

	// node being built currently (first reference to a bytecode label)
	private IStmtNode _unfinishedNode;
	/**
	 * Closed nodes in creation order, with the start node first and the end node appended by
	 * finishPDG; mergeNodes removes the nodes it absorbs.
	 */
	private final List<IStmtNode> _nodes;

	// basic block linked with their labels
	private final Map<String, IStmtNode> _labelMap;

	// Results
	private final SortedMap<INode, Set<INode>> _ddg = new TreeMap<INode, Set<INode>>();
	/**
	 * Maps each node to the node it is control dependent on; calculateCDG fills it, and its
	 * backward-edge pass only adds entries for nodes that have none yet.
	 */
	private final Map<INode, INode> _cdg; // control-dependencies
	private final List<ILocalVariable> _localVariables;
	/**
	 * One ILocalVariable per slot index, created on first use by getLocalVariable, so every load
	 * and store of a slot refers to the same object and identity checks elsewhere match.
	 */
	private Map<Integer, ILocalVariable> _varPool = new HashMap<Integer, ILocalVariable>();
	// Node -> Label -> Opcode
	private final SortedMap<IStmtNode, SortedMap<String, Integer>> _jumpNodesMap;
	/**
	 * Product of (1 + jump count) over all nodes, starting at 1. calculatePathNumber stops
	 * multiplying once it exceeds 2^32 - 2, and findDataDependentNodes compares it with
	 * PathIterator.MAX_PATH_NUMBER to choose its search mode.
	 */
	private long _pathNumber = 1;

	/**
	 * Filled on the first call to getMethodOverrides and returned from then on.
	 */
	private List<PDG> _overrides = null;

	/**
	 * Try/catch ranges as registered; checkTryCatch compares their start and end labels with the
	 * label of each node as it closes.
	 */
	private final Set<TryCatchBlockData> _tryCatchBlocks;
	/**
	 * Handler labels of the try ranges open at the node being closed. Each closed node gets an
	 * ATHROW jump entry to every label in this list.
	 */
	private List<String> _trycatchHandlerNode = new ArrayList<>();
	/**
	 * Returned and then incremented by nextNodeId, so the first id handed out is 1.
	 */
	private int _nextId = 1;
	/**
	 * True only between the two addInfluence calls in handleIncrementInstruction, so the store
	 * half pops just the single value the load half pushed instead of clearing the whole stack.
	 */
	private boolean _incOperation = false;
	private final ClDG _cldg;
	private final int _methodAccess;
	private final String _methodName;
	private final String _methodSignature;
	private final String _methodDescription;
	private final String[] _methodExceptions;
	private final boolean _constructor;
	private final boolean _staticInit;

	/**
	 * Symbolic operand stack of IExpression values that mirrors the JVM stack while instructions
	 * are replayed.
	 */
	private final StackVisitor _stack;
	/** local variable index -> instance container */
	private final Map<Integer, LVInstanceContainer> _instanceContainer = new HashMap<>();

	// Parameters
	private Map<String, String> _formalTypesParameters;
	/**
	 * Parameters in slot order. Slot indices below lastIndex() are treated as parameters and all
	 * higher ones as local variables.
	 */
	private ParamWrapper _paramList;
	private TypeInfo _returnType;
	/**
	 * Class name, then parent slot index, then field name, leading to one cloned IDataField;
	 * getFieldFromPool uses it so repeated accesses to the same field through the same slot return
	 * the same object.
	 */
	Map<String, Map<Integer, Map<String, IDataField>>> _datafieldPool = new HashMap<String, Map<Integer, Map<String, IDataField>>>();

	private final FormalNodeList _formalNodeList;

	/**
	 * Calls registered through addMethodCall(IMethodCall); control edges, flow edges, actual-node
	 * creation and static-node takeover iterate it.
	 */
	private final List<IMethodCall> _methodCalls;

	/**
	 * Filled by getCallers on its first call and reused afterwards.
	 */
	private Set<IMethodCall> _callers;

	/**
	 * The assignment order matters: getSDG and getClassName need _cldg, extractParams needs
	 * _paramList and _methodAccess, and registration with the ClDG comes last, after every field
	 * has been set. The first log call runs while _unfinishedNode is still null, so it logs
	 * without a line number.
	 */
	public PDGImpl(final ClDG cldg, final int access, final String name, final String description,
			final String signature, final String[] exceptions) {
		log("startPDG", name);
		_currentNode = null;
		_cldg = cldg;
		_methodAccess = access;
		_methodName = name;
		_methodSignature = signature;
		_methodDescription = description;
		_methodExceptions = exceptions;
		_stack = new StackVisitor(this);
		_paramList = new ParamWrapper(this);
		_formalNodeList = new FormalNodeList(this);

		// Initialization of structures
		_cdg = new HashMap<>();
		_nodes = new ArrayList<>();
		_labelMap = new HashMap<>();
		_jumpNodesMap = new TreeMap<>();
		_localVariables = new ArrayList<>();
		_methodCalls = new ArrayList<>();

		this._formalTypesParameters = new HashMap<>();
		_tryCatchBlocks = new HashSet<>();

		// The start node becomes the first pending node; the first createNode call moves it into
		// _nodes and opens the next node behind it.
		_startNode = Factory.createStartNode(this);
		_unfinishedNode = _startNode;
		// Each node gets its own jump map when it is created, because addJumpInfo,
		// addSwitchCaseJumpInfo and checkTryCatch call get() on it directly and finishPDG iterates
		// every node's map.
		_jumpNodesMap.put(_startNode, new TreeMap<String, Integer>());

		_returnType = TypeInfo.getReturnParam(getSDG(), description, signature);

		extractParams(description, signature);

		// Constructors are recognised only by the name prefix; static initialisers by "<clinit"
		// just below.
		_constructor = name.startsWith("<init");

		_staticInit = name.startsWith("<clinit");
		_cldg.addPDG(this, name, description);
	}

	@Override
	public IStmtNode getEntryNode() {
		return _startNode;
	}

	@Override
	public IStmtNode getEndNode() {
		// During construction this is the last closed node; after finishPDG it is the end node.
		return _currentNode;
	}

	/**
	 * Empty until calculateDDG has run, which fills it once.
	 */
	@Override
	public Map<INode, Set<INode>> getDDG() {
		return this._ddg;
	}

	/**
	 * Calling this also runs the one-time data-dependence calculation; _cdg itself was already
	 * filled by calculateCDG inside finishPDG.
	 */
	@Override
	public Map<INode, INode> getCDG() {
		this.calculateDDG();
		return this._cdg;
	}

	/**
	 * _controlEdges is built on the first call to getControlEdges and never rebuilt, so later
	 * graph changes do not show in it; _flowEdges is replaced on every call to getFlowEdges.
	 */
	private Set<Edge> _controlEdges = null;
	private Set<Edge> _flowEdges = null;

	/**
	 * Collects edges from each node's controller to the node, from the start node to every
	 * formal-in and formal-out leaf, and from each call node to its actual-in and actual-out
	 * leaves. Edge.getEdge supplies the edge objects, and the set removes duplicates.
	 */
	@Override
	public Set<Edge> getControlEdges() {
		if (_controlEdges == null) {
			Set<Edge> tmp = new HashSet<>();
			// Calculate pdg edges
			for (IStmtNode node : _nodes) {
				if (node.getCtrlDependentFrom() != null) {
					tmp.add(Edge.getEdge(node.getCtrlDependentFrom(), node));
				}
			}
			// connect start node to fi-nodes
			for (FormalInNode node : _formalNodeList.getFormalInLeaveNodes()) {
				tmp.add(Edge.getEdge(_startNode, node));
			}
			// connect start node to fo-nodes
			for (FormalOutNode node : _formalNodeList.getFormalOutLeaveNodes()) {
				tmp.add(Edge.getEdge(_startNode, node));
			}
			// connect method call node to actual nodes
			for (IMethodCall mc : _methodCalls) {
				IStmtNode methodCallNode = mc.getNode();
				for (ActualInNode actualNode : mc.getActualInLeaveNodes()) {
					tmp.add(Edge.getEdge(methodCallNode, actualNode));
				}
				for (ActualOutNode actualNode : mc.getActualOutLeaveNodes()) {
					tmp.add(Edge.getEdge(methodCallNode, actualNode));
				}
			}

			_controlEdges = Collections.unmodifiableSet(tmp);
		}
		return _controlEdges;
	}

	/**
	 * Rebuilds the set on every call. It also calls addDataDependentFrom on each target of the
	 * _ddg entries each time it runs, so the reverse links are recorded again on repeated calls.
	 */
	@Override
	public Set<Edge> getFlowEdges() {
		Set<Edge> tmp = new HashSet<>();
		for (Map.Entry<INode, Set<INode>> entry : _ddg.entrySet()) {
			INode node = entry.getKey();
			Set<INode> ddNodes = entry.getValue();
			for (INode ddNode : ddNodes) {
				tmp.add(Edge.getEdge(node, ddNode));
				ddNode.addDataDependentFrom(node);
			}
		}
		// connect fi-nodes with each of their readers in this method
		for (FormalInNode finNode : _formalNodeList.getFormalInLeaveNodes()) {
			for (INode defNode : finNode.getDataDependentNodes()) {
				// The nodes dependent on a formal-in node are filtered to those whose PDG is this
				// one, so only edges inside this method are added here.
				if (defNode.getPDG() == this) {
					tmp.add(Edge.getEdge(finNode, defNode));
				}
			}
		}
		// connect this' fo-nodes with their dependencies
		for (FormalOutNode foutNode : _formalNodeList.getFormalOutLeaveNodes()) {
			for (INode node : foutNode.getDefNodes()) {
				tmp.add(Edge.getEdge(node, foutNode));
			}
		}

		// connect called-method fi-, fo-nodes with the actual-nodes
		for (IMethodCall mc : _methodCalls) {
			// connect method's formal-in nodes with actual-in nodes and actual-in nodes with their dependencies
			for (ActualInNode actualNode : mc.getActualInLeaveNodes()) {
				// The reference node stays null when createActualNodes found neither a defining
				// node on any path nor a matching formal-in node; no edge is added for it then.
				if (actualNode.getRefNode() != null) {
					tmp.add(Edge.getEdge(actualNode.getRefNode(), actualNode));
				}
				for (FormalInNode formalNode : actualNode.getFormalInNodes()) {
					tmp.add(Edge.getEdge(actualNode, formalNode));
				}
			}
			// connect method's formal-out nodes with actual-out nodes, and actual-out nodes with
			// the statements that use their value
			for (ActualOutNode aoutNode : mc.getActualOutLeaveNodes()) {
				for (FormalOutNode formalNode : aoutNode.getFormalOutNodes()) {
					tmp.add(Edge.getEdge(formalNode, aoutNode));
				}
				for (INode useNode : aoutNode.getDefNodes()) {
					tmp.add(Edge.getEdge(aoutNode, useNode));
				}
			}
		}

		// Only the unmodifiable view is returned, so callers cannot change the stored set.
		_flowEdges = Collections.unmodifiableSet(tmp);

		return _flowEdges;
	}

	private boolean _ddgCalculated = false;

	/**
	 * Runs at most once per instance. For every node and every identifier it defines, a forward
	 * search from its fall-through and jump successors collects the nodes that read that
	 * identifier before it is redefined. The result is stored in _ddg, and each reader records the
	 * defining node as its data source.
	 */
	@Override
	public void calculateDDG() {
		if (_ddgCalculated)
			return;
		_ddgCalculated = true;
		this.log("calculateDDG");
		for (IStmtNode node : _nodes) {
			Set<INode> ddNodes = new HashSet<>();
			for (Identifier lv : node.getDEFs()) {
				// Each search starts with a fresh visited set, so searches along different
				// successors or for different identifiers do not block each other.
				this.findDataDependentNodes(node.getNextNode(), lv, ddNodes, new HashSet<INode>());
				for (IStmtNode jn : node.getJumpNodes()) {
					this.findDataDependentNodes(jn, lv, ddNodes, new HashSet<INode>());
				}
			}

			// A node can reach itself again through a loop; a dependency of a node on itself is
			// dropped.
			ddNodes.remove(node);

			// Reaching the end node means the value flows out of the method, so the end node is
			// swapped for the return formal-out node when one exists and dropped otherwise.
			if (ddNodes.contains(this.getEndNode())) {
				ddNodes.remove(this.getEndNode());
				if (this.getReturnNode() != null) {
					ddNodes.add(this.getReturnNode());
				}
			}

			if (ddNodes.size() > 0) {
				_ddg.put(node, ddNodes);
				for (INode ddNode : ddNodes) {
					ddNode.addDataDependentFrom(node);
				}
			}

			// connect actualOut-nodes with actualIn-nodes -> handle temp. modification of a variable
			for (ActualOutNode aout : node.getActualOutLeaveNodes()) {
				// For each actual-out leaf of this node, collects the actual-in nodes of later
				// calls that pass the same referenced object, linking a value changed by one call
				// to the next call that receives it.
				ddNodes = new HashSet<>();
				this.findDataDependentAInNodes(node.getNextNode(), aout, ddNodes, new HashSet<>());
				for (IStmtNode jumpNode : node.getJumpNodes()) {
					this.findDataDependentAInNodes(jumpNode, aout, ddNodes, new HashSet<>());
				}

				if (ddNodes.size() > 0) {
					_ddg.put(aout, ddNodes);
					for (INode ddNode : ddNodes) {
						ddNode.addDataDependentFrom(aout);
					}
				}

			}
		}

	}

	/**
	 * Depth-first search from node along fall-through and jump successors. The visited set is
	 * shared and never shrinks, so each node is examined once per search. A node's actual-in
	 * matches are collected before the stop check, so a call that both receives and returns the
	 * object still gets the edge, and the search then stops below it. Objects are compared by
	 * identity.
	 */
	private void findDataDependentAInNodes(IStmtNode node, ActualOutNode aout, Set<INode> ddNodes, Set<INode> visited) {
		if (node == null) {
			return;
		}
		if (!visited.contains(node)) {
			visited.add(node);
		} else {
			return;
		}

		// Matching is by object identity on the referenced object, not by name.
		for (ActualInNode ainNode : node.getActualInLeaveNodes()) {
			if (ainNode.getRefObject() == aout.getRefObject()) {
				ddNodes.add(ainNode);
			}
		}

		// Another actual-out node for the same object redefines it, so nodes past this one cannot
		// see the earlier value.
		for (ActualOutNode aoutNode : node.getActualOutLeaveNodes()) {
			if (aoutNode.getRefObject() == aout.getRefObject()) {
				return;
			}
		}
		this.findDataDependentAInNodes(node.getNextNode(), aout, ddNodes, visited);
		for (IStmtNode jumpNode : node.getJumpNodes()) {
			this.findDataDependentAInNodes(jumpNode, aout, ddNodes, visited);
		}
	}

	/**
	 * Methods whose name begins with "$SWITCH_TABLE$" get no control dependencies at all,
	 * including no backward-edge entries.
	 */
	private void calculateCDG() {

		this.log("calculateCDG");

		//No CDG for method-switch-case-object computation
		if (this.getMethodName().startsWith("$SWITCH_TABLE$")) {
			return;
		}
		// All paths from the entry node are enumerated once and kept, because every node's
		// controller search and every post-dominance check scans the whole list.
		PathIterator pit = new PathIterator(this.getEntryNode());
		Path path;
		List<Path> pathList = new ArrayList<>();
		while ((path = pit.next()) != null) {
			pathList.add(path);
		}

		// Nodes are handled in list order, and the fallback in findControldependentNode reads
		// controllers already set on predecessors, so the order of this loop affects the result.
		for (IStmtNode node : _nodes) {
			if (node.isStartNode() || node.isEndNode()) {
				continue;
			}
			// The controller is stored both on the node itself, where getControlEdges reads it,
			// and in _cdg.
			IStmtNode cdn = this.findControldependentNode(node, pathList);
			node.setCtrlDependentFrom(cdn);
			_cdg.put(node, cdn);
		}

		Set<IStmtNode> visited = new HashSet<>();
		// A fall-through chain that reaches a smaller line number marks a backward edge. The first
		// such node is recorded in _cdg for the node where the chain began, unless that node
		// already has its controller there. The visited set ends the walk on cycles.
		for (IStmtNode node : _nodes) {
			IStmtNode nn = node.getNextNode();
			visited.clear();
			while (nn != null && !visited.contains(nn)) {
				if (nn.getLineNumber() < node.getLineNumber()) {
					_cdg.putIfAbsent(node, nn);
					break;
				}
				visited.add(nn);
				nn = nn.getNextNode();
			}
		}
	}

	/**
	 * Depth-first search through a formal-in tree, returning the first node whose referenced
	 * object is identical to id, or null.
	 */
	private FormalInNode findREFFormalInNode(FormalInNode node, Identifier id) {
		if (node.getRefObject() != null && node.getRefObject() == id) {
			return node;
		}

		for (FormalInNode member : node.getMembers()) {
			FormalInNode found = this.findREFFormalInNode(member, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Looks for a branching direct predecessor that j does not post-dominate. Example: for if (c)
	 * { A } on paths S,C,A,E and S,C,E, the predecessor C has two successors and A is missing from
	 * S,C,E, so C is returned as A's controller. A start-node predecessor is returned at once.
	 * When no predecessor qualifies, the controller of the first predecessor that has one other
	 * than j is inherited, and otherwise the start node is used.
	 */
	private IStmtNode findControldependentNode(IStmtNode j, List<Path> pathList) {
		for (IStmtNode i : j.getDirectPredecessors()) {
			if (i.isStartNode()) {
				return i;
			}

			// Counts the fall-through successor plus all jump targets; only predecessors with more
			// than one successor can control j.
			int directSuccessors = 0;
			if (i.getNextNode() != null) {
				directSuccessors += 1;
			}
			directSuccessors += i.getJumpNodes().size();

			// firstCondPathExists becomes true as soon as any path contains j, because
			// allNodesPostdominated starts true and is only combined with OR.
			if (directSuccessors > 1) {
				boolean firstCondPathExists = false;
				pathExistsLoop: for (Path path : pathList) {
					if (path.containsNode(j)) {
						boolean allNodesPostdominated = true;
						for (IStmtNode pathNode : path.getNodesUpTo(j)) {
							allNodesPostdominated |= this.postDominates(j, pathNode, pathList);
						}
						if (allNodesPostdominated) {
							firstCondPathExists = true;
							break pathExistsLoop;
						}

					}
				}

				// Evaluated over the full path list: if j occurs after every occurrence of i on
				// all paths that contain i, then i does not control j.
				boolean postdominates = this.postDominates(j, i, pathList);
				if (firstCondPathExists && !postdominates) {
					return i;
				}
			}
		}

		// Fallback: the first direct predecessor whose controller is already set, and is not j
		// itself, passes that controller on.
		for (IStmtNode node : j.getDirectPredecessors()) {
			IStmtNode cdn = node.getCtrlDependentFrom();
			if (cdn != null && cdn != j) {
				return cdn;
			}
		}
		return this._startNode;
	}

	/**
	 * Returns false as soon as some path holding the dominated node has that node's first index
	 * greater than the dominator's last index. Example: on path S,C,B,A,E, postDominates(B, A)
	 * compares index 3 with index 2 and returns false. Paths without the dominated node are
	 * skipped, so a node found on no path counts as dominated.
	 */
	private boolean postDominates(IStmtNode postDominatorNode, IStmtNode postDominatedNode, List<Path> pathList) {

		for (Path path : pathList) {
			// The first occurrence of the dominated node is taken, and the last occurrence of the
			// dominator, so loops that repeat nodes favour a result of true.
			int postdominatedIndex = path.indexOf(postDominatedNode);
			if (postdominatedIndex < 0) {
				// Path does not contain postdominatescandidate
				continue;
			}

			int postdominatorIndex = path.lastIndexOf(postDominatorNode);

			if (postdominatedIndex > postdominatorIndex) {
				// Postdominator does not postdominate here
				return false;
			}
		}
		return true;
	}

	/**
	 * Depth-first search for the readers of defExpression. A node is recorded when its REFs
	 * contain the identifier, and the search goes past a node only if that node does not define
	 * the identifier again.
	 */
	private void findDataDependentNodes(IStmtNode node, Identifier defExpression, final Set<INode> ddNodes,
			final Set<INode> visited) {
		if (node == null) {
			return;
		}

		if (visited.contains(node)) {
			return;
		}

		visited.add(node);

		// The read check comes before the redefinition check, so a node such as x = x + 1 counts
		// as a reader of the earlier x and then ends the search on its branch.
		if (node.getREFs().contains(defExpression)) {
			ddNodes.add(node);
		}
		if (!node.getDEFs().contains(defExpression)) {
			this.findDataDependentNodes(node.getNextNode(), defExpression, ddNodes, visited);
			for (IStmtNode jumpNode : node.getJumpNodes()) {
				this.findDataDependentNodes(jumpNode, defExpression, ddNodes, visited);
			}
		}

		// Removing the node after its subtree is done lets other branches reach it again, which
		// walks every simple path. When the path count is at or above the limit, nodes stay
		// visited and each is examined once per search.
		if (this.getPathNumber() < PathIterator.MAX_PATH_NUMBER) {
			/* Below 2^22 possible paths a node may be revisited on another path */
			visited.remove(node);
		}

	}

	@Override
	public List<IStmtNode> getNodes() {
		return _nodes;
	}

	/**
	 * If the last instruction closed a node, this label starts a new node and names it. Otherwise
	 * the label is mapped onto the node still being built, so several labels can resolve to one
	 * node.
	 */
	@Override
	public void addLabel(final String nodeLabel) {
		this.log("addLabel", nodeLabel);
		if (_createNewNode) {
			createNode(nodeLabel);
		} else {
			this._labelMap.put(nodeLabel, _unfinishedNode);
		}
	}

	/**
	 * Starts true, so the first label or instruction that creates nodes closes the empty start
	 * node.
	 */
	private boolean _createNewNode = true;

	/**
	 * Only raises the flag; the next node is opened lazily by the next label or by an instruction
	 * that calls createNode.
	 */
	private void setNewNode() {
		this.log("setNewNode");
		_createNewNode = true;
	}

	/**
	 * Links the last closed node to the pending node by fall-through, closes the pending node and
	 * opens a fresh one. The fresh node inherits the closed node's line number until setLineNumber
	 * adds its own. Without a label its name is derived from the closed node's id; for example,
	 * closing id 4 names the new node "L5".
	 */
	private void createNode(String nodeLabel) {
		if (_createNewNode) {
			this.log("createNode", nodeLabel);
			// _currentNode is null only while the start node is being closed, since nothing comes
			// before it.
			if (_currentNode != null) {
				_currentNode.setNextNode(_unfinishedNode);
			}
			_currentNode = _unfinishedNode;
			_nodes.add(_currentNode);
			this.checkTryCatch();
			// Generated names go into _labelMap as well, so they must not clash with the visitor's
			// own label strings.
			if (nodeLabel == null) {
				nodeLabel = "L" + (_currentNode.getId() + 1);
			}
			_unfinishedNode = Factory.createNode(this, nodeLabel, _currentNode.getLineNumber());
			_jumpNodesMap.put(_unfinishedNode, new TreeMap<String, Integer>());
			_labelMap.put(nodeLabel, _unfinishedNode);
			// Further labels now map onto this same node until some instruction closes it.
			_createNewNode = false;
			this.log("createNode", "N" + _unfinishedNode.getId());
		}
	}

	/**
	 * Runs on each node just after it closes. A node whose label starts a try range opens that
	 * range's handler, and a node whose label ends the range closes the handler and is marked as a
	 * finally or catch node. Every handler still open then gets an ATHROW jump entry from the
	 * node, which finishPDG turns into a jump edge.
	 */
	private void checkTryCatch() {
		if (!_currentNode.isStartNode() && !_tryCatchBlocks.isEmpty()) {
			// this block is for try/catches

			for (TryCatchBlockData tcb : _tryCatchBlocks) {
				// Node labels and block labels are compared as strings, so a range only takes
				// effect when one of its labels is a node's own name.
				if (tcb.getStartLabel().equals(_currentNode.getLabel())) {
					_trycatchHandlerNode.add(tcb.getHandlerLabel());
				} else if (tcb.getEndLabel().equals(_currentNode.getLabel())) {
					this._trycatchHandlerNode.remove(tcb.getHandlerLabel());
					if (tcb.isFinallyBlock()) {
						_currentNode.setFinallyBlockNode();
					} else {
						_currentNode.setCatchExceptionBlockNode();
					}
				}
			}
			// The handler of a range ending at this node was removed just above, so this node gets
			// no exception edge to it.
			for (String label : _trycatchHandlerNode) {
				_jumpNodesMap.get(_currentNode).put(label, Opcodes.ATHROW);
			}
		}
	}

	@Override
	public String getMethodName() {
		return _methodName;
	}

	/**
	 * Names beginning with "<" (constructors and static initialisers) become "CONSTR_" plus the
	 * simple class name; every name then gets the parameter suffix from normalizeDescription.
	 */
	@Override
	public String getNormalizedMethodName() {
		if (this._methodName.startsWith("<")) {
			return "CONSTR_" + this.getSimpleClassName() + this.normalizeDescription();
		}
		return this._methodName + this.normalizeDescription();
	}

	/**
	 * Appends "_", an optional "arrayOf_", and either the lower-cased primitive type name or the
	 * text after the last '.' of the class name. For example, a parameter typed java.util.List
	 * adds "_List".
	 */
	private String normalizeDescription() {
		StringBuilder buffer = new StringBuilder();
		for (IParameter param : _paramList.getParams()) {
			// Parameters are named only once addExpressionInfo has processed the local-variable
			// table, so before that the receiver is not yet called "this" and is included in the
			// result.
			if (!"this".equals(param.getName())) {
				buffer.append("_");
				if (param.isArray()) {
					buffer.append("arrayOf_");
				}
				if (param.isPrimitiveType()) {
					buffer.append(param.getTypeName().toLowerCase());
				} else {
					String className = param.getTypeName();
					buffer.append(className.substring(className.lastIndexOf('.') + 1));
				}
			}
		}
		return buffer.toString();
	}

	@Override
	public Collection<ILocalVariable> getLocalVariables() {
		return this._localVariables;
	}

	/**
	 * Entries follow HashMap key iteration, not slot order.
	 */
	@Override
	public List<ILocalVariable> getLocalVariablesFromPool() {
		Set<Integer> localVarKeys = _varPool.keySet();
		List<ILocalVariable> localVars = new ArrayList<>();
		for (int i : localVarKeys) {
			localVars.add(_varPool.get(i));
		}
		return localVars;
	}

	@Override
	public ILocalVariable getLocalVariableWithKey(int key) {
		return _varPool.get(key);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.getReturnParam()).append(" ").append(getSimpleClassName());
		sb.append(".").append(this._methodName).append("(");
		String sep = "";
		for (IParameter p : _paramList.getParams()) {
			sb.append(sep).append(p.getTypeInfo());
			sep = ", ";
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * createNode runs first, so a node that an earlier instruction closed is split off before this
	 * access is recorded. Slots at or above lastIndex() are local variables and lower slots are
	 * parameters.
	 */
	@Override
	public void addExpressionInfluence(final int opcode, final int operand) {
		this.log("addExpressionInfluence", OpcodesUtil.getOpcodeName(opcode), operand);
		this.createNode(null);
		if (operand >= _paramList.lastIndex()) {
			this.addVariableInfluence(opcode, operand);
		} else {
			this.addParameterInfluence(opcode, operand);
		}
	}

	/**
	 * An unknown parameter slot raises a RuntimeException that names the class, the method, the
	 * operand and the opcode.
	 */
	private void addParameterInfluence(final int opcode, final int operand) {
		this.log("addParameterInfluence", OpcodesUtil.getOpcodeName(opcode), operand);
		IParameter p = _paramList.getParameter(operand);
		if (p == null) {
			this.throwRuntimeException(
					String.format("Parameter not found.\n\tВ»class='%s'\n\tВ»method='%s'\n\tВ»operand='%d'\n\tВ»OP-Code='%s'",
							this.getClassName(), this.getMethodName(), operand, OpcodesUtil.getOpcodeName(opcode)));
		}
		this.addInfluence(p, opcode);
	}

	/**
	 * Serves parameters and fields. A store pops the stack, sets the stored identifier as the
	 * node's expression with the popped values as its REF list, and closes the node; a load only
	 * pushes the identifier.
	 */
	private void addInfluence(Identifier expr, int opcode) {
		String logMethodName = OpcodesUtil.isStoreOpcode(opcode) ? "addInfluenceDEF" : "addInfluenceREF";
		this.log(logMethodName, OpcodesUtil.getOpcodeName(opcode), expr.toString());

		// Store and load are decided by OpcodesUtil; any other opcode raises a RuntimeException.
		if (OpcodesUtil.isStoreOpcode(opcode)) {
			List<IExpression> refList = null;
			// Handle incrementation iiinc ...
			if (_incOperation) {
				refList = _stack.pop(1);
			}
			// Pop all elements is used to leave 'remove' heap clear and prevent infection
			else {
				refList = _stack.popAll();
			}

			// For an instance field, the first popped entry is the receiver object and becomes the
			// field's parent, so it is taken out of the REF list; static fields keep every popped
			// entry as a read.
			if (expr instanceof IDataField) {
				IDataField df = (IDataField) expr;
				if (!df.isStatic()) {
					// First element on stack is the object, which is infected
					df.setParent((Identifier) refList.remove(0));
				}

			}

			_unfinishedNode.setExpression(expr);

			_unfinishedNode.setREFExpressionList(refList);

			// The node is only marked finished here; the split happens at the next label or
			// node-creating instruction.
			this.setNewNode();
		} else if (OpcodesUtil.isLoadOpcode(opcode)) {
			_stack.push(expr);

		} else {
			this.throwRuntimeException("Unknown opcode: " + opcode);
		}
	}

	/**
	 * Local-variable access. A store records the slot as defined by the pending node, empties the
	 * stack into its REF list and closes it. A load records the slot as read and pushes the shared
	 * variable object for this slot.
	 */
	private void addVariableInfluence(final int opcode, final int operand) {
		this.log("addVariableInfluence", OpcodesUtil.getOpcodeName(opcode), operand);
		IExpression var = getLocalVariable(operand);
		if (OpcodesUtil.isStoreOpcode(opcode)) {
			_unfinishedNode.addDEFLocalVariable(operand);
			// Local variable containing method calls should obtain the type of those method calls
			IExpression top = _stack.size() > 0 ? _stack.peek() : null;
			// When the value being stored is a completed constructor call (the placeholder pushed
			// by NEW), the variable takes that class's type info, provided the call resolved to a
			// ClDG.
			if (top != null && top instanceof IMethodCall && ((IMethodCall) top).isInitMethod()) {
				IMethodCall initCall = (IMethodCall) top;
				if (initCall.getClDG() != null) {
					var.setTypeInfo(initCall.getClDG().getTypeInfo());
				}
			}
			// Everything on the stack becomes a read of this store, not just the stored value.
			List<IExpression> refList = _stack.popAll();
			_unfinishedNode.setExpression(var);
			_unfinishedNode.setREFExpressionList(refList);
			this.setNewNode();
		} else if (OpcodesUtil.isLoadOpcode(opcode)) {
			// The REF is recorded on the node being built, which is the node that later consumes
			// the loaded value.
			_unfinishedNode.addREFLocalVariable(operand);
			_stack.push(var);

		} else {
			this.throwRuntimeException("Unknown opcode: " + opcode);
		}
	}

	/**
	 * Swaps the node's own expression if it is the old variable, then rewrites its REF list.
	 */
	private void replaceLVRefs(IStmtNode node, ILocalVariable oldLV, LVInstanceContainer newLV) {
		if (node.getExpression() == oldLV) {
			node.setExpression(newLV._lv);
		}
		this.replaceLVRefs(new ArrayList<IMethodCall>(), node.getREFExpressionList(), oldLV, newLV);
	}

	/**
	 * Edits the list in place by index, so the list keeps its length and order. Data fields whose
	 * parent is the old variable are replaced by the container's copy for the new one. Nested
	 * calls are entered at most once through visitedMCs, because one call object can sit in
	 * several lists.
	 */
	private void replaceLVRefs(List<IMethodCall> visitedMCs, List<IExpression> ref, ILocalVariable oldLV,
			LVInstanceContainer newLV) {
		if (ref == null) {
			return;
		}
		for (int i = 0; i < ref.size(); i++) {
			IExpression expr = ref.get(i);
			if (expr == oldLV) {
				ref.remove(i);
				ref.add(i, newLV._lv);
			} else if (expr instanceof IDataField && ((IDataField) expr).getParent() == oldLV) {
				ref.remove(i);
				ref.add(i, newLV.getDatafield((IDataField) expr));
			} else if (expr instanceof IMethodCall && !visitedMCs.contains(expr)) {
				IMethodCall mc = (IMethodCall) expr;
				// Marked before the recursion, so a call that refers back to itself through its
				// parameters ends the walk.
				visitedMCs.add(mc);
				this.replaceLVRefs(visitedMCs, mc.getParameterList(), oldLV, newLV);
				if (mc.getParent() == oldLV) {
					mc.setParent(newLV._lv);
				}
			}
		}
	}

	/**
	 * Applies one local-variable table entry. A parameter slot only receives its name. Otherwise
	 * the node just before the label that starts the variable's scope is taken as its initialising
	 * store, and the scan moves forward from there to the first node whose expression is a local
	 * variable. A slot named before under a different name gets a fresh variable from that node
	 * onward, while earlier nodes keep the old one. Returns null when no node matches.
	 */
	@Override
	public Identifier addExpressionInfo(String name, final String desc, final String signature, final Label start,
			final Label end, int index) {
		// Parameter slots are settled here, so the node scan below only ever handles real locals.
		IParameter param = _paramList.getParameter(index);
		if (param != null) {
			param.setName(name);
			return param;
		}

		IStmtNode node = null;
		boolean startLabel = false;
		// The loop runs to _nodes.size() inclusive, so when no node label matches the scope start,
		// the last closed node is tried as the store.
		for (int i = 0; i <= _nodes.size(); i++) {
			if (!startLabel && i < _nodes.size()) {
				node = _nodes.get(i);
				startLabel = node.getLabel().equals(start.toString());
			}
			// Once the start label is found the flag stays set, and each later iteration examines
			// the node before index i, which moves the search forward one node at a time.
			if (startLabel || i == _nodes.size()) {
				node = _nodes.get(i - 1);
				IExpression expr = node.getExpression();
				if (expr != null && expr instanceof ILocalVariable) {

					// The slot has been named before, which happens when one slot is reused for
					// differently named variables in separate scopes.
					if (this._instanceContainer.containsKey(index)) {
						ILocalVariable oldLV = (ILocalVariable) expr;

						// Variable-name has changed -> create new variable storing new values
						// until label is naming variable differently
						if (!name.equals(oldLV.getName())) {
							// Example: slot 2 is first named "a" and later "b". The second entry
							// creates a new variable "b" with index 2 and rewrites the store node
							// and every later node, so the uses after it read "b".
							ILocalVariable lv = Factory.createLocalVariable(this.getSDG(), index);
							lv.setTypeInfo(TypeInfo.getTypeInfo(this.getSDG(), desc, signature));
							lv.setName(name);

							LVInstanceContainer lvcontainer = new LVInstanceContainer(lv);

							this.replaceLVRefs(node, (ILocalVariable) expr, lvcontainer);

							// Rewriting continues from index i to the end of the list, not just to
							// the end of the scope.
							for (int j = i; j < _nodes.size(); j++) {
								this.replaceLVRefs(_nodes.get(j), (ILocalVariable) expr, lvcontainer);
							}

							return lv;
						} else {
							return oldLV;
						}

					} else {
						ILocalVariable lv = (ILocalVariable) expr;

						// A store to a different slot does not match, so the scan moves on to the
						// next node.
						if (lv.getIndex() == index) {
							lv.setTypeInfo(TypeInfo.getTypeInfo(this.getSDG(), desc, signature));
							lv.setName(name);
							this._instanceContainer.put(index, new LVInstanceContainer(lv));
							return lv;
						}
					}

				}
			}
		}
		return null;
	}

	/**
	 * Order matters here: the end node is appended, jump labels are resolved, nodes are merged,
	 * direct successors are computed on the merged graph, the path count is taken, and then
	 * control dependencies are computed. Abstract methods keep no end node and no edges.
	 */
	@Override
	public void finishPDG() {

		// Abstract methods don't have a body
		if (AccessFlags.isAbstract(_methodAccess)) {
			return;
		}

		// Last basicblock
		_currentNode.setNextNode(_unfinishedNode);
		// The pending node becomes the end node, so getEndNode returns it from now on.
		_currentNode = _unfinishedNode;
		_unfinishedNode.setEndNode();
		_nodes.add(_unfinishedNode);
		for (IStmtNode n : _nodes) {
			// Every node in _nodes received a map when it was created, so this lookup finds one.
			SortedMap<String, Integer> jumpNodes = _jumpNodesMap.get(n);
			for (Map.Entry<String, Integer> entry : jumpNodes.entrySet()) {
				String label = entry.getKey();
				int opcode = entry.getValue();
				// A GOTO has no fall-through, so its target replaces the next link; every other
				// recorded opcode, including the ATHROW and switch entries, adds a jump edge.
				if (opcode == Opcodes.GOTO) {
					n.setNextNode(_labelMap.get(label));
				} else {
					n.addJumpNode(_labelMap.get(label));
				}
			}
			// A jump to the fall-through node or to the node itself is dropped, so a successor is
			// not listed twice and loops through the node itself are ignored.
			n.removeJumpNode(n.getNextNode());
			n.removeJumpNode(n);
		}
		// Merging rewires next links and jump sets, so the direct successors below are computed
		// only after it.
		mergeNodes();

		// Direct successors combine the next link and the jumps, without self-loops.
		for (IStmtNode n : _nodes) {
			Set<IStmtNode> tmp = new HashSet<>();
			if (n.getNextNode() != null && n.getNextNode() != n) {
				tmp.add(n.getNextNode());
			}
			for (IStmtNode jumpNode : n.getJumpNodes()) {
				if (n != jumpNode) {
					tmp.add(jumpNode);
				}
			}
			n.setDirectSuccessors(tmp);
		}

		this.calculatePathNumber();
		this.calculateCDG();
		this.log("finishPDG", this.getMethodName());
	}

	/**
	 * Multiplies (1 + jump count) for each node into _pathNumber. For example, three nodes with
	 * one jump each give 2 * 2 * 2 = 8. It stops once the product exceeds 2^32 - 2, leaving that
	 * product as the final value.
	 */
	private void calculatePathNumber() {
		for (IStmtNode node : _nodes) {
			int successors = 1 + node.getJumpNodes().size();
			_pathNumber *= successors;
			// Checking after every multiplication keeps the long value from overflowing on large
			// methods.
			if (_pathNumber > (long) Math.pow(2, 32) - 2) {
				return;
			}
		}
	}

	/**
	 * Works on a copy of the node list, so iteration is not disturbed while mergeNodes removes
	 * entries from _nodes. A first pass merges nodes on the same line; a second pass merges GOTO
	 * nodes with their fall-through neighbours.
	 */
	private void mergeNodes() {
		Set<IStmtNode> nodes = new HashSet<>();
		nodes.addAll(_nodes);
		// merge declarations and returns
		for (IStmtNode n1 : nodes) {
			// Start and end nodes are never n1 here, but they can be n2: mergeNodes ignores a
			// start node and swaps an end node into the kept position.
			if (n1.isStartNode() || n1.isEndNode()) {
				continue;
			}
			for (IStmtNode n2 : nodes) {
				// Case: a GOTO node n2 falls through into a later node n1 on the same line that
				// has jumps of its own; n2 is folded into n1.
				if (n1.getId() > n2.getId() && n1.getLineNumber() == n2.getLineNumber() && n2.isGOTONode()
						&& !n1.getJumpNodes().isEmpty() && n2.getNextNode() == n1) {
					this.mergeNodes(n1, n2);
				} else if (_nodes.contains(n1) && _nodes.contains(n2) && compareNodesForMerge(n1, n2)) {
					// A pair merges once; the reversed pair would remove the kept node as well.
					this.mergeNodes(n1, n2);
				}
			}
		}

		// Second pass: a fall-through into a GOTO node that has an expression but no reads or
		// jumps is absorbed into its predecessor, and a GOTO node with an expression absorbs its
		// next node when that node reads nothing.
		for (IStmtNode n1 : nodes) {
			IStmtNode n2 = n1.getNextNode();
			if (n2 != null && n2.isGOTONode() && n2.getExpression() != null && n2.getREFExpressionList().isEmpty()
					&& n2.getJumpNodes().isEmpty()) {
				this.mergeNodes(n1, n2);
			} else if (n2 != null && n1.isGOTONode() && n1.getExpression() != null && n2.getREFExpressionList().isEmpty()) {
				this.mergeNodes(n1, n2);
			}
		}
	}

	/**
	 * True only for two distinct nodes on the same line whose DEF and REF collections contain each
	 * other, that is, are equal when duplicates are ignored.
	 */
	private static boolean compareNodesForMerge(IStmtNode n1, IStmtNode n2) {
		if (n1.getId() == n2.getId()) {
			return false;
		}

		if (n1.getLineNumber() != n2.getLineNumber()) {
			return false;
		}

		for (Identifier id : n1.getDEFs()) {
			if (!n2.getDEFs().contains(id)) {
				return false;
			}
		}

		for (IExpression expr : n1.getREFs()) {
			if (!n2.getREFs().contains(expr)) {
				return false;
			}
		}

		for (Identifier id : n2.getDEFs()) {
			if (!n1.getDEFs().contains(id)) {
				return false;
			}
		}

		for (IExpression expr : n2.getREFs()) {
			if (!n1.getREFs().contains(expr)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds the actual nodes of every call, then gives each actual-in node the nearest earlier
	 * definition of its object on some path, or a matching formal-in node. Each actual-out node
	 * gets the first later reader of its object, or a matching formal-out node when the value
	 * leaves the method. Results are stored on the actual nodes and as reverse data-dependent
	 * links.
	 */
	@Override
	public void createActualNodes() {
		// Each call must create its actual nodes before the leaf lists below are read.
		for (IMethodCall methodCall : _methodCalls) {
			methodCall.createActualNodes();
		}

		// Paths start at the entry node, so only calls reachable from it find definitions.
		List<Path> pathList = new ArrayList<>();
		PathIterator pIt = new PathIterator(this.getEntryNode());
		Path path;
		while ((path = pIt.next()) != null) {
			pathList.add(path);
		}

		for (IMethodCall mc : this.getMethodCalls()) {
			IStmtNode node = mc.getNode();

			// Get AIn Nodes
			aInLoop: for (ActualInNode ainNode : mc.getActualInLeaveNodes()) {
				// Actual-ins without a referenced object, or with an implicit expression, get no
				// reference node.
				Identifier id = ainNode.getRefObject();
				if (id == null || id instanceof ImplExpr) {
					continue;
				}

				for (Path path1 : pathList) {
					// The last occurrence of the call node is used, so inside a loop the nearest
					// preceding definition on the final pass is found. A path that does not
					// contain the node gives -1, and the backward loop does not run.
					int nodeIndex = path1.lastIndexOf(node);
					// TODO FIXXME implement global data dependencies
					for (int i = nodeIndex - 1; i > 0; i--) {
						// The loop stops before index 0, so the start node is never taken as a
						// definition; the first path that yields one wins.
						if (path1.getNode(i).getDEFs().contains(id)) {
							ainNode.setRefNode(path1.getNode(i));
							break;
						}
					}
					if (ainNode.getRefNode() != null) {
						break;
					}
				}
				// No definition on any path: the value must come from a parameter or another
				// formal-in object, found in the formal-in trees.
				if (ainNode.getRefNode() == null) {
					for (FormalInNode fiNode : getFormalInNodes()) {
						FormalInNode refNode = findREFFormalInNode(fiNode, id);
						if (refNode != null) {
							ainNode.setRefNode(refNode);
							continue aInLoop;
						}
					}
				}
			}

			aOutLoop: for (ActualOutNode aoutNode : mc.getActualOutLeaveNodes()) {
				// The return actual-out is linked to the call node itself when that node defines
				// something, for example when it stores the result.
				if (aoutNode.isReturnNode()) {
					if (!node.getDEFs().isEmpty()) {
						aoutNode.addDefNode(node);
						node.addDataDependentFrom(aoutNode);
					}
					continue;
				}
				Identifier id = aoutNode.getRefObject();
				assert id != null;

				if (id instanceof ImplExpr) {
					// Does not influence anything else. REview: Do not define implicit variables as aouts
				} else {
					// Paths are walked from the call node onward, and only the first reader found
					// on the first path that has one is linked.
					PathIterator pIt1 = new PathIterator(node);
					Path p = null;
					while ((p = pIt1.next()) != null) {

						IStmtNode n = p.getFirstREFNode(id);
						if (n != null && n != node) {
							aoutNode.addDefNode(n);
							n.addDataDependentFrom(aoutNode);
							break; // add only first ref-node
						}
					}
				}

				// No later reader in this method: if a formal-out node of this method refers to
				// the same object, the value flows out through it.
				if (aoutNode.getDefNodes().isEmpty()) {
					for (FormalOutNode foutNode : _formalNodeList.getFormalOutLeaveNodes()) {
						if (foutNode.getRefObject() == id) {
							aoutNode.addDefNode(foutNode);
							foutNode.addDataDependentFrom(aoutNode);
							continue aOutLoop;
						}
					}
				}

			}
		}
	}

	/**
	 * Folds removeNode into node and takes removeNode out of _nodes. Fall-through predecessors of
	 * the removed node skip straight to its next node. Jump predecessors are redirected to the
	 * kept node, and every successor of the removed node, including its next node, becomes a jump
	 * of the kept node.
	 */
	private void mergeNodes(IStmtNode node, IStmtNode removeNode) {
		this.log("mergeNodes", node, removeNode);

		// Merging with the start node is refused, so the entry node is not changed.
		if (node.isStartNode() || removeNode.isStartNode()) {
			return;
		}

		// The end node is the one kept, so getEndNode stays valid after the merge.
		if (removeNode == this.getEndNode()) {
			final IStmtNode tmp = removeNode;
			removeNode = node;
			node = tmp;
		}

		// Relations are collected before any link changes, because the loops below modify the same
		// next links and jump sets.
		Set<IStmtNode> n2predecessors = new HashSet<>();
		Set<IStmtNode> n2successors = new HashSet<>();
		Set<IStmtNode> n2directPredecessors = new HashSet<>();

		Set<IStmtNode> n1predecessors = new HashSet<>();
		Set<IStmtNode> n1successors = new HashSet<>();
		Set<IStmtNode> n1directPredecessors = new HashSet<>();

		for (IStmtNode n : _nodes) {
			// n2succ
			if (removeNode.getJumpNodes().contains(n) || removeNode.getNextNode() == n) {
				n2successors.add(n);
			}
			// n2pre
			if (n.getJumpNodes().contains(removeNode)) {
				n2predecessors.add(n);
			}
			// n2directPre
			if (n.getNextNode() == removeNode) {
				n2directPredecessors.add(n);
			}

			// n1succ
			if (node.getJumpNodes().contains(n)) {
				n1successors.add(n);
			}
			// n1pre
			if (n.getJumpNodes().contains(node)) {
				n1predecessors.add(n);
			}
			// n1directPre
			if (n.getNextNode() == node) {
				n1directPredecessors.add(n);
			}
		}

		for (IStmtNode directPredecessor : n2directPredecessors) {
			directPredecessor.setNextNode(removeNode.getNextNode());
		}

		for (IStmtNode n : n2predecessors) {
			n.getJumpNodes().remove(removeNode);
			n.getJumpNodes().add(node);
		}

		for (IStmtNode n : n2successors) {
			removeNode.getJumpNodes().remove(n);
			node.getJumpNodes().add(n);
		}

		// The kept node keeps its own expression when it has one; the removed node's expression is
		// used only to fill a gap.
		if (removeNode.getExpression() != null && node.getExpression() == null) {
			node.setExpression(removeNode.getExpression());
		}
		// REFs are merged by adding all of them, so the kept node reads everything either node
		// read.
		node.getREFs().addAll(removeNode.getREFs());
		// Method calls read or made by the removed node are re-attached to the kept node so that
		// they are not left pointing at a node outside the graph.
		if (removeNode.getExpression() instanceof IMethodCall) {
			((IMethodCall) removeNode.getExpression()).replaceNode(node);
		}
		for (IExpression expr : removeNode.getREFExpressionList()) {
			if (expr instanceof IMethodCall) {
				((IMethodCall) expr).replaceNode(node);
			}
		}
		// The removed node is cleared so that code still holding it sees no expression, reads or
		// edges.
		removeNode.setExpression(null);
		removeNode.getREFs().clear();
		removeNode.setNextNode(null);
		removeNode.getJumpNodes().clear();

		_nodes.remove(removeNode);
	}

	/**
	 * Records the target label and opcode on the node being built and closes it. The GOTO flag
	 * reflects the last jump recorded for the node, and finishPDG resolves the label later.
	 */
	@Override
	public void addJumpInfo(final String label, final int opcode) {
		this.log("addJumpInfo", label, OpcodesUtil.getOpcodeName(opcode));
		this._jumpNodesMap.get(_unfinishedNode).put(label, opcode);
		if (opcode == Opcodes.GOTO) {
			_unfinishedNode.setGOTO(true);
		} else {
			_unfinishedNode.setGOTO(false);
		}
		// Opcodes in this range and IFNULL/IFNONNULL compare one operand and the next range
		// compares two. Those operands are popped here, so they become this node's REFs.
		if ((opcode >= Opcodes.IFEQ && opcode <= Opcodes.IFLE) || opcode == Opcodes.IFNULL || opcode == Opcodes.IFNONNULL) {
			_unfinishedNode.setREFExpressionList(_stack.pop(1));
		} else if (opcode >= Opcodes.IF_ICMPEQ && opcode <= Opcodes.IF_ACMPNE) {
			_unfinishedNode.setREFExpressionList(_stack.pop(2));
		}
		setNewNode();
	}

	/**
	 * The switch key is popped as the node's only read. The default label and every case label are
	 * stored as IFEQ entries, so finishPDG adds them as jump edges rather than as the next link;
	 * identical labels collapse into one entry in the map.
	 */
	@Override
	public void addSwitchCaseJumpInfo(String defaultLabel, final int[] keys, final String[] labels) {
		_unfinishedNode.setREFExpressionList(_stack.pop(1));
		SortedMap<String, Integer> jumpMap = this._jumpNodesMap.get(_unfinishedNode);
		jumpMap.put(defaultLabel, Opcodes.IFEQ);
		for (String label : labels) {
			jumpMap.put(label, Opcodes.IFEQ);
		}
		setNewNode();
	}

	/**
	 * Opens the pending node first, so the constant belongs to the node that consumes it.
	 */
	@Override
	public void handleConstantInstruction(final Object val) {
		this.createNode(null);
		this._stack.push(ConstantValue.getNewIntance(getSDG(), val));
	}

	/**
	 * The size operand is replaced by an array constant; no node is opened here.
	 */
	@Override
	public void handleNewArrayInstruction(final int opcode, final int typeId) {
		assert (opcode == Opcodes.NEWARRAY);
		_stack.pop(); // size
		_stack.push(ConstantValue.getNewArrayIntance(getSDG(), typeId));
	}

	/*
	 * iinc
	 * increment local variable by constant
	 *
	 */
	@Override
	public void handleIncrementInstruction(final int operand) {
		// Replays iinc as a load followed by a store of the same parameter or local, so the node
		// both reads and defines the identifier and is closed afterwards. The slot choice follows
		// the same lastIndex() rule as addExpressionInfluence.
		Identifier identifier = null;
		if (operand >= _paramList.lastIndex()) {
			identifier = this.getLocalVariable(operand);
		} else {
			identifier = _paramList.getParameter(operand);
		}
		// iinc ~ iload
		this.addInfluence(identifier, Opcodes.ILOAD);
		// Makes the store pop only the value pushed by the load, leaving the values of the
		// surrounding expression on the stack.
		_incOperation = true;
		// iinc ~ istore
		this.addInfluence(identifier, Opcodes.ISTORE);
		_incOperation = false;
	}

	/**
	 * Creates the variable for a slot on first use and returns the same object on every later
	 * call.
	 */
	private ILocalVariable getLocalVariable(final Integer operand) {
		if (!_varPool.containsKey(operand)) {
			_varPool.put(operand, Factory.createLocalVariable(this.getSDG(), operand));
		}
		return _varPool.get(operand);
	}

	/*
	 * dup
	 * duplicate the top operand stack value
	 * 0x59
	 * ..., value -> ..., value, value
	 *
	 * dup_x1
	 * duplicate the top operand stack value and insert two values down
	 * 0x5a
	 * ..., value2, value1 -> ..., value1, value2, value1
	 *
	 * dup_x2
	 * duplicate the top operand stack value and insert two or three values down
	 * 0x5b
	 * ..., value3, value2, value1 -> ..., value1, value3, value2, value1
	 *
	 * dup2
	 * duplicate the top one or two operand stack values
	 * 0x5c
	 * ..., value2, value1 -> ..., value2, value1, value2, value1
	 *
	 * dup2_x1
	 * duplicate the top one or two operand stack values and insert two or three values down
	 * 0x5d
	 * ..., value3, value2, value1 -> ..., value2, value1, value3, value2, value1
	 *
	 * dup2_x2
	 * duplicate the top one or two operand stack values and insert two, three, or four values down
	 * 0x5e
	 * ..., value4, value3, value2, value1 -> ..., value2, value1, value4, value3, value2, value1
	 *
	 */
	@Override
	public void handleDuplicateInstruction(final int opcode) {
		// Each case pops top-first, so item1 is the top of the stack. The DUP2 forms always treat
		// the top two stack entries as the unit, whatever the value category.
		switch (opcode) {
		case Opcodes.DUP:
			_stack.dup();
			break;
		case Opcodes.DUP_X1: {
			IExpression item1 = _stack.pop();
			IExpression item2 = _stack.pop();
			_stack.push(item1);
			_stack.push(item2);
			_stack.push(item1);
			break;
		}
		case Opcodes.DUP_X2: {
			IExpression item1 = _stack.pop();
			IExpression item2 = _stack.pop();
			IExpression item3 = _stack.pop();
			_stack.push(item1);
			_stack.push(item3);
			_stack.push(item2);
			_stack.push(item1);
			break;
		}
		case Opcodes.DUP2: {
			IExpression item1 = _stack.pop();
			IExpression item2 = _stack.pop();
			_stack.push(item2);
			_stack.push(item1);
			_stack.push(item2);
			_stack.push(item1);
			break;
		}
		case Opcodes.DUP2_X1: {
			IExpression item1 = _stack.pop();
			IExpression item2 = _stack.pop();
			IExpression item3 = _stack.pop();
			_stack.push(item2);
			_stack.push(item1);
			_stack.push(item3);
			_stack.push(item2);
			_stack.push(item1);
			break;
		}
		case Opcodes.DUP2_X2: {
			IExpression item1 = _stack.pop();
			IExpression item2 = _stack.pop();
			IExpression item3 = _stack.pop();
			IExpression item4 = _stack.pop();
			_stack.push(item2);
			_stack.push(item1);
			_stack.push(item4);
			_stack.push(item3);
			_stack.push(item2);
			_stack.push(item1);
			break;
		}
		default:
			this.throwRuntimeException("Invalid opcode: " + opcode);
		}
	}

	/**
	 * Updates the symbolic stack for instructions without operands. Returns, pops and the float
	 * and double compares attach popped values to the pending node as reads, and only a pop closes
	 * the node. Any opcode not handled raises a RuntimeException.
	 */
	@Override
	public void handleInstruction(final int opcode) {
		this.log("handleInstruction", OpcodesUtil.getOpcodeName(opcode));
		// A return pops at most one value as the node's read and marks the node as a return; it
		// does not close the node.
		if (OpcodesUtil.isReturnOpcode(opcode)) {
			if (!_stack.empty()) {
				_unfinishedNode.setREFExpressionList(_stack.pop(1));
			}
			_unfinishedNode.setReturnNode();
		} else if (OpcodesUtil.isConstOpcode(opcode) || OpcodesUtil.isPushOpcode(opcode)
				|| OpcodesUtil.isNewobjectOpcode(opcode)) {
			// constants take two stack slots if they are double words; for iconst_<n> the pushed
			// value is the opcode less ICONST_0
			this.createNode(null);
			// Example: ICONST_3 pushes 3 and ICONST_M1 pushes -1. For any other opcode accepted
			// here, the pushed number is the same difference from ICONST_0, not the instruction's
			// operand.
			_stack.push(ConstantValue.getNewIntance(getSDG(), opcode - Opcodes.ICONST_0));
			if (OpcodesUtil.isDoublewordConstOpcode(opcode)) {
				_stack.push(ConstantValue.getNewIntance(getSDG(), opcode - Opcodes.ICONST_0));
			}
		} else if (OpcodesUtil.isPopOpcode(opcode)) {
			// Everything on the stack, not just the discarded value, becomes a read of this node.
			List<IExpression> refList = _stack.popAll();

			_unfinishedNode.setREFExpressionList(refList);

			this.setNewNode();

		} else if (OpcodesUtil.isUnaryOperationOpcode(opcode)) {

		} else if (OpcodesUtil.isOperationOpcode(opcode) || OpcodesUtil.isArrayloadOpcode(opcode)) {
			// Binary operations and array loads fold both operands into one ExpressionSet. For a +
			// b + c, the first operation builds {a, b} and the second adds c to that same set.
			// Unary operations leave the stack as it is.
			IExpression arg2 = _stack.pop();
			IExpression arg1 = _stack.pop();

			if (arg1 instanceof ExpressionSet) {
				((ExpressionSet) arg1).addExpression(arg2);
				_stack.push(arg1);
			} else {
				ExpressionSet exprSet = new ExpressionSet(arg1.getTypeInfo());
				exprSet.addExpression(arg1);
				exprSet.addExpression(arg2);
				_stack.push(exprSet);
			}

		} else if (OpcodesUtil.isArraystoreOpcode(opcode)) {
			// Array, index and value are popped, but no node is closed and no reads are recorded.
			_stack.pop(3);

		} else if (opcode == Opcodes.ARRAYLENGTH) {
			if (_stack.empty()) {
				System.out.println("Stack is empty:" + this.getClDG().getClassName() + "-" + this.getMethodName() + "-" + _unfinishedNode);
			}
			_stack.pop();
			_stack.push(ConstantValue.getNewIntance(getSDG(), "ARRAYLENGTH"));
		} else if (opcode == Opcodes.ATHROW) {
			// The thrown object is popped without becoming a read.
			_stack.pop();
		} else if (Opcodes.MONITORENTER == opcode || Opcodes.MONITOREXIT == opcode) {
		} else if (Opcodes.LCMP == opcode) {
			// Both long operands are replaced by a placeholder constant 0 without being recorded
			// as reads.
			_stack.pop();
			_stack.pop();
			_stack.push(ConstantValue.getNewIntance(getSDG(), 0));
		} else if (Opcodes.SWAP == opcode) {
			IExpression exp1 = _stack.pop();
			IExpression exp2 = _stack.pop();
			_stack.push(exp1);
			_stack.push(exp2);
		} else if (Opcodes.DCMPL == opcode || Opcodes.DCMPG == opcode || Opcodes.FCMPG == opcode || Opcodes.FCMPL == opcode) {
			// The two operands are recorded as reads of the pending node before the result
			// placeholder is pushed.
			this._unfinishedNode.setREFExpressionList(_stack.pop(2));
			_stack.push(ConstantValue.getNewIntance(getSDG(), 0));
		} else {
			this.throwRuntimeException("Unknown code: " + OpcodesUtil.getOpcodeName(opcode));
		}
	}

	/**
	 * NEW pushes a placeholder method call for the class, which a later INVOKESPECIAL in
	 * addMethodCall completes. ANEWARRAY swaps the count for an array constant. CHECKCAST and
	 * INSTANCEOF leave the stack untouched, so the reference itself stands for their result. Any
	 * other opcode raises a RuntimeException.
	 */
	@Override
	public void handleTypeInstruction(final int opcode, final String type) {

		String className = Util.normalizeClassName(type);
		switch (opcode) {
		case Opcodes.NEW:
			_stack.push(Factory.createMethodcall(this, className, _unfinishedNode));
			break;
		case Opcodes.ANEWARRAY:
			_stack.pop();
			_stack.push(ConstantValue.getNewArrayIntance(getSDG(), className));
			break;
		case Opcodes.CHECKCAST:
		case Opcodes.INSTANCEOF:
			break;
		default:
			this.throwRuntimeException(OpcodesUtil.getOpcodeName(opcode));
		}

	}

	/**
	 * Adds the line to the node being built; createNode passes the current line number on to the
	 * next node.
	 */
	@Override
	public void setLineNumber(int lineNr) {
		this.log("setLineNumber", lineNr);
		_unfinishedNode.addLineNr(lineNr);
	}

	/**
	 * Post-increment: returns the current value and advances the counter.
	 */
	@Override
	public int nextNodeId() {
		return _nextId++;
	}

	@Override
	public final String getClassName() {
		return _cldg.getClassName();
	}

	@Override
	public ClDG getClDG() {
		return _cldg;
	}

	/**
	 * Takes the text after the last '.'; "a.b.C" gives "C", and a name without a dot is returned
	 * whole.
	 */
	@Override
	public final String getSimpleClassName() {
		return _cldg.getClassName().substring(_cldg.getClassName().lastIndexOf('.') + 1);
	}

	@Override
	public String getSignature() {
		return _methodSignature;
	}

	@Override
	public int getMethodAccess() {
		return _methodAccess;
	}

	@Override
	public String[] getMethodExceptions() {
		return _methodExceptions;
	}

	/**
	 * checkTryCatch reads this set when each node closes, so a block only affects nodes closed
	 * after it was registered.
	 */
	@Override
	public void registerTryCatchFinallyBlock(Label start, Label end, Label handler, String type) {
		this.log("registerTryCatchFinallyBlock", start, end, handler, type);
		_tryCatchBlocks.add(new TryCatchBlockData(start, end, handler, type));
	}

	/**
	 * Looks up the field in the owner's ClDG and creates a new field object when the class or
	 * field is unknown. Reads push the field, and writes close the pending node with the field as
	 * its expression.
	 */
	@Override
	public void addDatafieldInfluence(final int opcode, String owner, final String fieldName, final String desc) {
		this.log("addDatafieldInfluence", OpcodesUtil.getOpcodeName(opcode), owner, fieldName, desc);
		IDataField dataField = null;
		String className = Util.normalizeClassName(owner);
		ClDG cldg = this.getSDG().getClass(className);
		if (cldg != null) {
			dataField = cldg.getDataField(fieldName);
		}
		if (dataField == null) {
			dataField = Factory.createDataField(this.getSDG(), className, fieldName, desc);
		}
		// GETFIELD replaces the popped receiver with the pooled per-receiver copy of the field;
		// GETSTATIC pushes the shared field object.
		if (opcode == Opcodes.GETFIELD || opcode == Opcodes.GETSTATIC) {
			if (opcode == Opcodes.GETFIELD) {
				IExpression parent = _stack.pop();
				dataField = getFieldFromPool(dataField, className, parent);
				dataField.setParent(parent);
			}
			_stack.push(dataField);
		} else if (opcode == Opcodes.PUTFIELD) {
			// PUTFIELD pops the whole stack; its first entry is the receiver and the remaining
			// entries become reads.
			List<IExpression> refList = _stack.popAll();
			// With nothing on the stack, a message is printed and the unpooled field is stored
			// without a parent.
			if (refList.isEmpty()) {
				System.out.printf("RefList is empty: %s-%s%s", this.getClDG().getClassName(), this.getMethodName(), _unfinishedNode);
			} else {
				IExpression parent = refList.remove(0);
				dataField = getFieldFromPool(dataField, className, parent);
				dataField.setParent(parent);
			}
			_unfinishedNode.setREFExpressionList(refList);
			_unfinishedNode.setExpression(dataField);
			this.setNewNode();

		} else if (opcode == Opcodes.PUTSTATIC) {
			// PUTSTATIC pops only the stored value.
			List<IExpression> refList = _stack.pop(1);
			_unfinishedNode.setREFExpressionList(refList);
			_unfinishedNode.setExpression(dataField);
			this.setNewNode();
		}
	}

	/**
	 * Returns one field object per parent and field name. A field reached through another field is
	 * resolved by that parent field. Otherwise the parent's parameter or local slot selects the
	 * bucket. Example: this.x in an instance method uses bucket [class][0]["x"]; the first access
	 * clones the field and later accesses return that same clone.
	 */
	private IDataField getFieldFromPool(IDataField dataField, String className, IExpression parent) {
		if (parent instanceof IDataField) {
			IDataField dfParent = (IDataField) parent;
			return dfParent.getDatafield(dataField);
		}

		// Parents that are neither parameters nor local variables, such as call results, use
		// bucket 0.
		int index = 0;
		if (parent instanceof IParameter) {
			index = ((IParameter) parent).getIndex();
		} else if (parent instanceof ILocalVariable) {
			index = ((ILocalVariable) parent).getIndex();
		}
		assert index >= 0;

		if (!_datafieldPool.containsKey(className)) {
			_datafieldPool.put(className, new HashMap<Integer, Map<String, IDataField>>());
		}
		Map<Integer, Map<String, IDataField>> classInstances = _datafieldPool.get(className);
		if (!classInstances.containsKey(index)) {
			classInstances.put(index, new HashMap<String, IDataField>());
		}
		Map<String, IDataField> fields = classInstances.get(index);
		// The clone keeps the parent of the first access that created it; callers set the parent
		// again on each use.
		if (!fields.containsKey(dataField.getName())) {
			IDataField df = dataField.getClone();
			fields.put(df.getName(), df);
			df.setParent(parent);
		}

		return fields.get(dataField.getName());
	}

	/**
	 * Pops one stack entry per parameter from the descriptor, with the receiver counted for
	 * non-static calls and taken as the first entry. Void calls become the pending node's
	 * expression, with their arguments as reads, and close the node. Calls that return values are
	 * pushed for a later consumer.
	 */
	@Override
	public void addMethodCall(final int opcode, String owner, final String name, final String desc) {
		this.log("addMethodCall", OpcodesUtil.getOpcodeName(opcode), owner, name, desc);
		owner = Util.normalizeClassName(owner);
		IMethodCall methodCall = null;

		// Only the size of this list is used. For a non-static call foo(IJ), the list holds the
		// receiver, int and long, so 3 entries are popped, one per parameter whatever its word
		// size.
		List<IParameter> paramList = this.getParamList(desc, owner, Opcodes.INVOKESTATIC == opcode);
		List<IExpression> paramValues = new ArrayList<>();
		IExpression parent = null;

		boolean putSpecialMethodOnStack = false;
		switch (opcode) {
		case Opcodes.INVOKEVIRTUAL:
			// The popped list is ordered with the receiver first, so removing index 0 splits the
			// receiver off from the arguments.
			paramValues = _stack.pop(paramList.size());
			parent = paramValues.remove(0);
			methodCall = Factory.createMethodcall(this, opcode, owner, name, desc, paramValues, _unfinishedNode);
			methodCall.setParent(parent);
			break;
		// INVOKESPECIAL covers both constructor completion after NEW and calls such as super
		// methods on an existing object.
		case Opcodes.INVOKESPECIAL:
			assert paramList.size() > 0;
			paramValues = _stack.pop(paramList.size());
			parent = paramValues.remove(0);
			// invokespecial on an object pushed by NEW completes that placeholder call. The copy
			// that NEW left below it stays on the stack as the constructed value.
			if (parent instanceof IMethodCall) {
				methodCall = (IMethodCall) parent;
				methodCall.setData(opcode, owner, name, desc, paramValues);
				putSpecialMethodOnStack = true;
			} else {
				methodCall = Factory.createMethodcall(this, opcode, owner, name, desc, paramValues, _unfinishedNode);
				methodCall.setParent(parent);
			}
			break;
		case Opcodes.INVOKESTATIC:
			// A static call with no parameters pops nothing and keeps the empty argument list.
			if (paramList.size() > 0) {
				paramValues = _stack.pop(paramList.size());
			}
			methodCall = Factory.createMethodcall(this, opcode, owner, name, desc, paramValues, _unfinishedNode);
			break;
		case Opcodes.INVOKEINTERFACE:
			paramValues = _stack.pop(paramList.size());
			parent = paramValues.remove(0);
			methodCall = Factory.createMethodcall(this, opcode, owner, name, desc, paramValues, _unfinishedNode);
			methodCall.setParent(parent);
			break;
		default:
			this.throwRuntimeException("opcode " + OpcodesUtil.getOpcodeName(opcode) + " not implemented!!");
		}

		assert methodCall != null : "'methodCall' must not be null!!";

		// TODO Only instance-methods have to be set as expression - Wih or without returnvalue

		if (methodCall.isVoidMethod() && !putSpecialMethodOnStack) {
			// A completed NEW placeholder is neither set as the expression nor pushed again,
			// because the copy NEW left lower on the stack already represents the object.
			_unfinishedNode.setExpression(methodCall);
			_unfinishedNode.setREFExpressionList(paramValues);
			this.setNewNode();
		} else if (!putSpecialMethodOnStack) {
			_stack.push(methodCall);

		}
	}

	public SDG getSDG() {
		return _cldg.getSDG();
	}

	@Override
	public boolean isStatic() {
		return AccessFlags.isStatic(_methodAccess);
	}

	@Override
	public boolean isAbstract() {
		return AccessFlags.isAbstract(_methodAccess);
	}

	@Override
	public boolean isConstructor() {
		return _constructor;
	}

	/**
	 * Returns the first node in list order that has this line, or null; getNodes below returns all
	 * of them.
	 */
	@Override
	public IStmtNode getNode(final int lineNr) {
		for (IStmtNode node : _nodes) {
			if (node.getLineNumber() == lineNr) {
				return node;
			}
		}
		return null;
	}

	@Override
	public List<IStmtNode> getNodes(final int lineNr) {
		List<IStmtNode> nodes = new ArrayList<>();
		for (IStmtNode node : _nodes) {
			if (node.getLineNumber() == lineNr) {
				nodes.add(node);
			}
		}
		return nodes;
	}

	@Override
	public void addFormalTypeParam(final String formalTypeParam, final String classType) {
		this.log("addFormalTypeParam", formalTypeParam, classType);
		_formalTypesParameters.put(formalTypeParam, classType);
	}

	@Override
	public IParameter getParameter(final int index) {
		this.log("getParameter", index);
		return _paramList.getParameter(index);
	}

	@Override
	public IParameter[] getParams() {
		Collection<IParameter> params = _paramList.getParams();
		return params.toArray(new IParameter[params.size()]);
	}

	@Override
	public TypeInfo getReturnParam() {
		return _returnType;
	}

	public boolean isStaticInit() {
		return _staticInit;
	}

	@Override
	public String getMethodDescription() {
		return _methodDescription;
	}

	@Override
	public void setFormalReturntype(final String name) {
		this.log("setFormalReturntype", name);
		_returnType.setFormalType(name);
	}

	/**
	 * Reads the method parameters from the method descriptor.
	 */
	private void extractParams(String description, final String signature) {
		// Runs inside the constructor, so it relies on _methodAccess and _cldg being assigned
		// before it and on _paramList already existing.
		this.log("extractParams", description, signature);
		List<IParameter> params = this.getParamList(description, this.getClassName(), this.isStatic());
		for(IParameter p : params){
			this._paramList.addParam(p);
		}
	}

	/**
	 * Parses the argument part of a JVM method descriptor into parameters with slot indices. A
	 * non-static call first gets a receiver parameter typed as owner. Indices advance by
	 * TypeInfo's word size, except primitive arrays, which advance by 1.
	 */
	private List<IParameter> getParamList(String description, String owner, boolean isStatic) {
		this.log("getParamList", description);
		int index = 0;

		List<IParameter> result = new ArrayList<IParameter>();

		// static does not have an object parameter
		if (!isStatic) {
			TypeInfo typeInfo = TypeInfo.getTypeInfo(this.getSDG(), owner, false);
			result.add(Factory.createParameter(this.getSDG(), typeInfo, index));
			index += typeInfo.getWordSize();
		}

		// Keeps only the text between '(' and ')'. For "()V" this is empty, split returns one
		// empty chunk, and no parameter is added.
		description = description.substring(1, description.indexOf(')'));
		// Splitting on ';' ends each chunk where an object type ends. "I[JLjava/lang/String;D"
		// gives "I[JLjava/lang/String" and "D", which are read as int, long array, String and
		// double.
		String[] paramList = description.split(";");

		for (String param : paramList) {
			boolean isArr = false;
			// Within a chunk, primitives use one character each, '[' only sets the array flag, and
			// an 'L' type takes the rest of the chunk.
			while (!param.isEmpty()) {
				switch (param.charAt(0)) {
				// All leading '[' characters are stripped, so a multi-dimensional array is
				// recorded only as "array of" its element type.
				case '[': { //java.typ[]
					isArr = true;
					while (param.charAt(0) == '[') {
						param = param.substring(1);
					}
					break;
				}
				case 'L': { //java.lang.String
					String className = Util.normalizeClassName(param);
					TypeInfo typeInfo = TypeInfo.getTypeInfo(this.getSDG(), className, isArr);
					result.add(Factory.createParameter(this.getSDG(), typeInfo, index));
					index += typeInfo.getWordSize();
					isArr = false;
					param = "";
					break;
				}
				// Every character not handled above is read as a primitive type code through
				// EBaseType.
				default: { // (S)hort, (I)nteger, (D)ouble, (C)har...
					EBaseType baseType = EBaseType.getBaseType(param.charAt(0));

					TypeInfo typeInfo = TypeInfo.getTypeInfo(this.getSDG(), baseType, isArr);
					result.add(Factory.createParameter(this.getSDG(), typeInfo, index));
					// A primitive array occupies one slot, since it is a reference, while a plain
					// primitive uses its type's word size.
					index += isArr ? 1 : typeInfo.getWordSize();

					param = param.substring(1);
					isArr = false;
				}
				}
			}
		}
		return result;
	}

	/**
	 * Builds the formal nodes on first use, so callers need not call createFormalNodes first.
	 */
	@Override
	public List<FormalInNode> getFormalInNodes() {
		if (!_formalNodeList.isNodesComputed()) {
			this.createFormalNodes();
		}
		return _formalNodeList.getFormalIn();
	}

	/**
	 * Runs once. It creates the formal nodes and then uses every path from the entry node to link
	 * each formal-in leaf to the first node that redefines its object and to every earlier reader.
	 * Each formal-out leaf other than the return node is linked to the last definition of its
	 * object on each path.
	 */
	@Override
	public void createFormalNodes() {
		if (_formalNodeList.isNodesComputed()) {
			return;
		}
		// The initial nodes come first, then each node except the start node adds formal nodes for
		// what it accesses.
		_formalNodeList.createInitialNodes();

		for (IStmtNode node : _nodes) {
			if (node.isStartNode()) {
				continue;
			}
			_formalNodeList.createFormalNodes(node);
		}

		// Paths have to be constructed to produce values for REF- and DEF-parsing

		List<Path> pathList = new ArrayList<Path>();
		PathIterator pIt = new PathIterator(this.getEntryNode());
		Path path;
		while ((path = pIt.next()) != null) {
			pathList.add(path);
		}

		// Leaf nodes are the ones linked to statements; their parent nodes are reached through
		// their members.
		Set<FormalInNode> leaveNodes = this._formalNodeList.getFormalInLeaveNodes();
		if (!leaveNodes.isEmpty()) {

			for (Path path1 : pathList) {
				for (FormalInNode finNode : leaveNodes) {
					Identifier id = finNode.getRefObject();
					IStmtNode defNode = path1.getFirstDEFNode(id);
					// With no redefinition on the path, every node on the path is checked for
					// reads.
					int defNodeIdx = path1.size();
					if (defNode != null) {
						defNodeIdx = path1.indexOf(defNode);
						finNode.setDefNode(defNode);
						defNode.addDataDependentFrom(finNode);
					}
					for (int i = 0; i < defNodeIdx; i++) {
						IStmtNode refNode = path1.getNode(i);
						if (refNode.getREFs().contains(id)) {
							// A read in the end node means the parameter's value is returned, so
							// it is redirected to the return formal-out node when one exists.
							if (refNode != this.getEndNode()) {

								finNode.setDefNode(refNode);
								refNode.addDataDependentFrom(finNode);
							} else {
								FormalOutNode rNode = _formalNodeList.getReturnNode();
								if (rNode != null) {
									finNode.setDefNode(rNode);
									rNode.addDataDependentFrom(finNode);
								}
							}
						}
					}
				}
			}
		}

		for (FormalOutNode foutNode : _formalNodeList.getFormalOutLeaveNodes()) {
			if (foutNode.isReturnNode()) {
				continue;
			}
			Identifier id = foutNode.getRefObject();
			for (Path path1 : pathList) {
				// The last definition on each path is what leaves the method, so a formal-out node
				// can collect one definition per path.
				IStmtNode defNode = path1.getLastDEFNode(id);
				if (defNode != null) {
					foutNode.addDefNode(defNode);
					foutNode.addDataDependentFrom(defNode);
				}
			}
		}
	}

	@Override
	public List<FormalOutNode> getFormalOutNodes() {
		if (!_formalNodeList.isNodesComputed()) {
			this.createFormalNodes();
		}
		return _formalNodeList.getFormalOut();
	}

	/**
	 * Pops one count per dimension and pushes an array constant whose type is taken from the last
	 * '[' of the descriptor; "[[I" gives "[I", which normalizeClassName then handles.
	 */
	@Override
	public void multidimensionArrayInsn(final String desc, final int dims) {
		String className = desc.substring(desc.lastIndexOf('['));
		_stack.pop(dims);
		_stack.push(ConstantValue.getNewArrayIntance(getSDG(), Util.normalizeClassName(className)));
	}

	/**
	 * Prefixes the pending node's line number; _unfinishedNode is null only at the constructor's
	 * first log call.
	 */
	private void log(final String method, final Object... args) {
		if (_unfinishedNode != null) {
			Util.logINFO(getClass(), String.format("[LineNR:%d]%s", _unfinishedNode.getLineNumber(), method), args);
		} else {
			Util.logINFO(getClass(), method, args);
		}
	}

	/**
	 * Registers a call for the edge, actual-node and static-node passes of this PDG.
	 */
	@Override
	public void addMethodCall(final IMethodCall methodCall) {
		_methodCalls.add(methodCall);
	}

	/**
	 * Callers get a read-only view; calls are added only through addMethodCall(IMethodCall).
	 */
	@Override
	public List<IMethodCall> getMethodCalls() {
		return Collections.unmodifiableList(_methodCalls);
	}

	@Override
	public Set<IMethodCall> getMethodCallers() {
		return Collections.unmodifiableSet(getCallers());
	}

	/**
	 * Computed by the ClDG on the first call and cached for later calls.
	 */
	@Override
	public List<PDG> getMethodOverrides() {
		if (_overrides == null) {
			_overrides = _cldg.getMethodOverrides(this);
		}
		return this._overrides;
	}

	@Override
	public Set<IMethodCall> getCallers() {
		// Scans every method call in the SDG once and caches the result. Calls added later are not
		// seen, but a call dispatched to this method as an override adds itself when its actual
		// nodes are created.
		if (_callers == null) {
			_callers = new HashSet<>();
			for (ClDG cldg : getSDG().getClasses()) {
				for (PDG pdg : cldg.getPDGs()) {
					for (IMethodCall mc : pdg.getMethodCalls()) {
						if (mc.getCalledMethod() == this) {
							_callers.add(mc);
						}
					}
				}
			}
		}
		return _callers;
	}

	@Override
	public void createOrExpandStaticFormalOutNode(ActualOutNode statAOut) {
		_formalNodeList.createOrExpandStaticFormalOutNode(statAOut);
	}

	@Override
	public void createOrExpandStaticFormalInNode(ActualInNode statAIn) {
		_formalNodeList.createOrExpandStaticFormalInNode(statAIn);
	}

	/**
	 * Static-field formal-outs of this method are mirrored as formal-ins. Each callee other than
	 * this method then takes over its own callees' static nodes before the call copies them into
	 * static actual nodes, so a callee's static formal nodes are complete before they are copied.
	 */
	@Override
	public void takeoverFormalAndActualStaticNodesFromCalledMethods() {
		if (_statNodesTookover) {
			// Already taken over; also stops the recursion over mutually calling methods
			return;
		}
		_statNodesTookover = true;
		for (FormalOutNode foutNode : getFormalOutNodes()) {
			if (foutNode.isStaticDatafield()) {
				_formalNodeList.createOrExpandStaticFormalInNode(foutNode);
			}
		}

		for (IMethodCall mc : _methodCalls) {
			// TODO Takeover Static nodes from recursied methods and fix resulting stack-overflows...
			if (mc.getCalledMethod() == null || mc.getCalledMethod() == this) {
				continue;
			}
			mc.getCalledMethod().takeoverFormalAndActualStaticNodesFromCalledMethods();
			mc.createOrExpandStaticActualNodes();
		}
	}

	@Override
	public FormalOutNode getReturnNode() {
		// Nested classes get their formal nodes on first use, as through getFormalOutNodes.
		getFormalOutNodes();
		return this._formalNodeList.getReturnNode();
	}

	/**
	 * The message always includes the method name, the class name and the node being built,
	 * followed by msg.
	 */
	private void throwRuntimeException(final String msg) {
		throw new RuntimeException("\n\tMethod-Name: " + this.getMethodName() + "\n\tClass-Name: " + this.getClassName()
				+ "\n\tCurrent Node: "
				+ _unfinishedNode
				+ "\n\t"
				+ msg);
	}

	/**
	 * Stays 1 until finishPDG runs, and for abstract methods.
	 */
	@Override
	public long getPathNumber() {
		return _pathNumber;
	}

	/**
	 * The metric getters and setters from here on only forward values to _ccMetrics.
	 */
	@Override
	public float getTightness() {
		return this._ccMetrics.getTightness();
	}

	@Override
	public void setTightness(float tightness) {
		this._ccMetrics.setTightness(tightness);
	}

	@Override
	public float getMinCoverage() {
		return this._ccMetrics.getMinCoverage();
	}

	@Override
	public void setMinCoverage(float minCoverage) {
		this._ccMetrics.setMinCoverage(minCoverage);
	}

	@Override
	public float getMaxCoverage() {
		return this._ccMetrics.getMaxCoverage();
	}

	@Override
	public void setMaxCoverage(float maxCoverage) {
		this._ccMetrics.setMaxCoverage(maxCoverage);
	}

	@Override
	public float getCoverage() {
		return this._ccMetrics.getCoverage();
	}

	@Override
	public void setCoverage(float coverage) {
		this._ccMetrics.setCoverage(coverage);
	}

	@Override
	public float getOverlap() {
		return this._ccMetrics.getOverlap();
	}

	@Override
	public void setOverlap(float overlap) {
		this._ccMetrics.setOverlap(overlap);
	}

	@Override
	public float getTimesCalled() {
		return this._ccMetrics.getTimesCalled();
	}

	@Override
	public void setTimesCalled(float called) {
		this._ccMetrics.setTimesCalled(called);
	}

	@Override
	public float getTimesCalling() {
		return this._ccMetrics.getTimesCalling();
	}

	@Override
	public void setTimesCalling(float calling) {
		this._ccMetrics.setTimesCalling(calling);
	}

	@Override
	public float getTimesCalledInter() {
		return this._ccMetrics.getTimesCalledInter();
	}

	@Override
	public void setTimesCalledInter(float calledInter) {
		this._ccMetrics.setTimesCalledInter(calledInter);
	}

	@Override
	public float getTimesCallingInter() {
		return this._ccMetrics.getTimesCallingInter();
	}

	@Override
	public void setTimesCallingInter(float callingInter) {
		this._ccMetrics.setTimesCallingInter(callingInter);
	}

	@Override
	public List<String> getDistinctClassCallers() {
		return this._ccMetrics.getDistinctClassCallers();
	}

	/**
	 * Calls from this method's own class are ignored, so only other classes are counted.
	 */
	@Override
	public void addDistinctClassCaller(String c) {
		if (this.getClassName().equals(c)) {
			return;
		}
		this._ccMetrics.addDistinctClassCaller(c);
	}

	@Override
	public List<String> getDistinctClassCalling() {
		return this._ccMetrics.getDistinctClassCalling();
	}

	/**
	 * Calls into this method's own class are ignored, so only other classes are counted.
	 */
	@Override
	public void addDistinctClassCalling(String c) {
		if (this.getClassName().equals(c)) {
			return;
		}
		this._ccMetrics.addDistinctClassCalling(c);
	}

}
