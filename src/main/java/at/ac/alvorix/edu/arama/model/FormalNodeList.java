package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.impl.ConstantValue;
import at.ac.alvorix.edu.arama.model.impl.ImplExpr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds the formal-in and formal-out trees of one PDG. Roots sit in the two lists, and sub-fields
 * and ImplExpr nodes hang below them as members.
 */
public final class FormalNodeList extends NodeList {
	private boolean _nodesComputed = false; /** indicates if formal-in and formal-out have beeen computed */

	private final PDG _pdg;					/** the PDG these nodes belong to */
	private final List<FormalInNode> _formalIn; /** formal-in nodes */
	private Set<FormalInNode> _formalInLeaveNodes = null; /** formal-in-leave nodes */

	private List<FormalOutNode> _formalOut = null; /** formal-out nodes */
	private Set<FormalOutNode> _formalOutLeaveNodes = null;

	/** 
	 * Creates a new list of formal-in/out-nodes for the given PDG.
	 * @param pdg The PDG the nodes belong to
	 */
	public FormalNodeList(PDG pdg) {
		_pdg = pdg;
		_formalIn = new ArrayList<FormalInNode>();
		_formalOut = new ArrayList<FormalOutNode>();
	}

	/** 
	 * Creates the start nodes of the new PDG.
	 */
	public void createInitialNodes() {
		// The nodes may be initialised only once, and createFormalNodes requires this to have run
		// first.
		assert !isNodesComputed() : "Nodes already created!";
		setNodesComputed();
		//create formal-ins for method parameters
		for (IParameter param: _pdg.getParams()) {
			FormalInNode finNode = FormalInNode.createNode(param, _pdg);
			_formalIn.add(finNode);
		}

		//create formal-out for return param 
		TypeInfo returnType = _pdg.getReturnParam();
		// Void and abstract methods get no return node, so getReturnNode yields null for them.
		if(!returnType.isVoid() && !_pdg.isAbstract()) {
			FormalOutNode returnNode = FormalOutNode.createReturnNode(returnType, _pdg);
			addFormalOutNode(returnNode);
		}
	}

	/** 
	 * Creates formal-in/out-nodes for the given expression.
	 * Formal-in: for every (recursive) reference of the given expression.
	 * Formal-out: if expression refers to an data-field.
	 * @param node A expression-bearing pdg-node (normal statement or call-expression).
	 */
	public void createFormalNodes(IStmtNode node) {
		// Precondition: createInitialNodes has already run.
		assert isNodesComputed() : "Call 'createInitialFormalNodes' first!!!";

		IExpression def = node.getExpression();

		//input expression (of a statement) is an declaration?! (or some other shit)
		if (def != null) {
			// The defined expression may only produce a formal-out. Parameters and locals that are
			// assigned add nothing.
			if (def instanceof IDataField) {
				createFormalOutNode((IDataField) def);
			} else if (def instanceof IMethodCall) {
				createFormalNodes((IMethodCall)def);
			} else if (def instanceof IParameter || def instanceof ILocalVariable) {
				// TODO maybe a parameter or local variable will be assigned but that doesnt matter for formal-trees
				//nothing to do here
			} else {
				assert false : "Expression-Type not implemented: " + def.getClass().getSimpleName();
			}
		}

		// Every referenced expression produces formal-ins. Method calls go to the call overload
		// instead of createFormalInNode, which asserts it never receives one.
		List<IExpression> refList = node.getREFExpressionList();
		for (IExpression ref: refList) {
			if (isMethodCall(ref)) {
				createFormalNodes((IMethodCall)ref);
			} else {
				createFormalInNode(ref);
			}
		}
	}

	/** 
	 * Creates a formal-in-node for the given expression. 
	 * @param expr The expression used in code.
	 */
	private void createFormalInNode(IExpression expr) {
		assert !(expr instanceof IMethodCall);
		
		//expression is a parameter or class member itself
		if (expr instanceof IDataField) {
			createFormalInNodeFromDatafield((IDataField)expr);
		} else if (expr instanceof ImplExpr) {
			new RuntimeException().printStackTrace();
			assert false;
		} else if (expr instanceof IParameter) {
			//only create if they does not exist yet!
			FormalInNode node = findFormalInNode((IParameter)expr);
			if (node == null) {
				node = FormalInNode.createNode((IParameter)expr, _pdg);
				_formalIn.add(node);
			}
		} else if(expr instanceof ExpressionSet) {
			ExpressionSet set = (ExpressionSet) expr;
			for(IExpression expr1 : set.getExpressions()) {
				if (expr1 instanceof IMethodCall) {
					createFormalNodes((IMethodCall)expr1);
				} else {
					createFormalInNode(expr1);
				}
			}
		} else if (expr instanceof ILocalVariable || expr instanceof ConstantValue) {
			//nothing to do here
		} else {
			assert false : "Expression-Type not implemented: " + expr.getClass().getSimpleName();
		}
	}

	/**
	 * Creates a formal-in-node for the given data-field. Be aware that 
	 * the datafield could be a sub-field of another data-field.
	 */
	private void createFormalInNodeFromDatafield(IDataField ref) {
		IExpression parent = ref.getParent();
		if(parent != null) {
			FormalInNode parentNode = null;
			// For a field of a parameter, the parent path is looked up or built first, so the
			// field is attached at the right depth.
			if (isParamOrParamChild(ref)) {
				parentNode = findOrCreateFormalInNode((Identifier)parent);
				if (parent instanceof ImplExpr) {
					ImplExpr implParent = (ImplExpr)parent;
					if (parentNode == null) {
						parentNode = FormalInNode.createNode(implParent, _pdg);
						findFormalInNode(implParent.getParent()).addMemberNode(parentNode);
					}
				} else assert parentNode != null;
			} else if (isStatDatafieldORStatDatafieldChild(parent)) {
				parentNode = findOrCreateFormalInNode((Identifier)parent);
				assert parentNode != null;
			}
			// No node is created when the parent is rooted neither in a parameter nor in a static
			// field, for example a field of a local variable.
			if (parentNode != null) {
				// Reusing an existing member keeps a field that is referenced twice from getting
				// two sibling nodes.
				FormalInNode node = parentNode.getMemberNode(ref);
				if (node == null) {
					node = FormalInNode.createNode(ref, _pdg);
					parentNode.addMemberNode(node);
				}
			}
		} else if (ref.isStatic() && findFormalInNode(ref) == null) {
			//static top-level field: initial node
			FormalInNode node = FormalInNode.createNode(ref, _pdg);
			_formalIn.add(node);
		}
	}

	/**
	 * Creates a formal-out-node for the given data-field. Be aware that 
	 * the datafield could be a sub-field of another data-field.
	 * @param df A local datafield or a reference to another class member (underlying datafield must be non-static).
	 */
	private void createFormalOutNode(IDataField df) {
		IExpression parent = df.getParent();
		if(parent != null) {
			FormalOutNode parentNode = null;
			if (isParamOrParamChild(parent)) {
				parentNode = findOrCreateFormalOutNode((Identifier)parent);				
			} else if(isStatDatafieldORStatDatafieldChild(df)) {
				//static field found
				parentNode = findOrCreateFormalOutNode((Identifier)parent);				
			}
			if (parentNode != null) {
				// Reusing an existing member keeps repeated assignments to the same field from
				// duplicating the node.
				FormalOutNode node = parentNode.getMemberNode(df);
				if (node == null) {
					node = FormalOutNode.createNode(df, _pdg);
					parentNode.addMemberNode(node);
				}
			}
		} else if(df.isStatic()) {
			if (findFormalOutNode(df) == null) {
				FormalOutNode node = FormalOutNode.createNode(df, _pdg);
				addFormalOutNode(node);
			}
		}

	}

	/**
	 * Creates a formal-out-node for the given data-field.
	 * @param p Must be param or static datafield (static datafield could have parents!).
	 */
	private FormalOutNode findOrCreateFormalOutNode(Identifier p) {
		// Climbs the parent chain until it reaches a parameter or a static data field, which
		// becomes a root in _formalOut, then creates each missing level on the way back down. For
		// a.b.c with parameter a, this yields root a, member b under a and member c under b. The
		// chain must end in a parameter or static field.
		FormalOutNode node = findFormalOutNode(p);
		if (p instanceof IParameter || isStaticDatafield(p)) {
			if (node == null) {
				node = FormalOutNode.createNode(p, _pdg);
				addFormalOutNode(node);
			}
			assert node != null;
		} else {
			if (node == null) {
				FormalOutNode foNode = findOrCreateFormalOutNode(getParent(p));
				node = FormalOutNode.createNode(p, _pdg);
				foNode.addMemberNode(node);
			}
		}
		return node;
	}

	/**
	 * Only static data fields become new roots here. Parameters must already have a root from
	 * createInitialNodes, because a parameter that is not found is treated like a field and its
	 * parent is looked up instead.
	 */
	private FormalInNode findOrCreateFormalInNode(Identifier p) {
		FormalInNode node = findFormalInNode(p);
		if(isStaticDatafield(p)) {
			if (node == null) {
				node = FormalInNode.createNode(p, _pdg);
				_formalIn.add(node);
			}
			assert node != null;
		} else {
			if (node == null) {
				FormalInNode finNode = findOrCreateFormalInNode(getParent(p));
				node = FormalInNode.createNode(p, _pdg);
				finNode.addMemberNode(node);
			}
		}
		return node;
	}

	/**
	 * Any identifier that is not an IDataField is cast to ImplExpr, so callers may pass only these
	 * two kinds.
	 */
	Identifier getParent(Identifier id) {
		if(id instanceof IDataField) {
			return (Identifier) ((IDataField)id).getParent();
		} else {
			return ((ImplExpr)id).getParent();
		}
	}

	private FormalOutNode findFormalOutNode(Identifier p) {
		// Matches by reference identity, not equals. Roots are checked in list order, each root
		// before its member tree, and the first hit is returned.
		for (FormalOutNode node: _formalOut) {
			if (node.getRefObject() == p) {
				return node;
			}
			FormalOutNode member = node.findMember(p);
			if (member != null) {
				return member;
			}
		}
		return null;
	}

	private FormalInNode findFormalInNode(Identifier p) {
		// Same identity search as findFormalOutNode, over the formal-in roots and their members.
		for (FormalInNode node: _formalIn) {
			if (node.getRefObject() == p) {
				return node;
			}
			FormalInNode member = node.findMember(p);
			if (member != null) {
				return member;
			}
		}
		return null;
	}

	/**
	 * Creates formal-in/out-nodes for the given method-call.
	 * Formal-in: formal parameters of called method and given actual-parameters
	 * Formal-out: formal return of called method and refs of parameters (if sub-field than parent)
	 * @param methodCall The expression holding the method-information
	 */
	public void createFormalNodes(IMethodCall methodCall) {
		boolean skip = true;
		if (skip) {
			return;
		}

		List<IExpression> paramList = methodCall.getParameterList();
		PDG calledMethod = methodCall.getCalledMethod();

		if(methodCall.getParent() != null) {
			IExpression parent = methodCall.getParent();
			if (!(parent instanceof IMethodCall)) {
				createFormalInNode(parent);
			}
		}
		for (IExpression expr: paramList) {
			//method-call as parameter is handled by a proper activated out-node
			if (expr instanceof IDataField || expr instanceof IParameter || expr instanceof ExpressionSet) {
				createFormalInNode(expr);
			} else if (expr instanceof ConstantValue || expr instanceof ILocalVariable || 
					expr instanceof IMethodCall) {
				//nothing to do here			
			} else {
				assert false : expr.getClass().getSimpleName();
			}
		}

		expandFormalNodesFromCalledMethod(methodCall, calledMethod, paramList);
	}

	/**
	 * Expands the formal-in/out-nodes of the called method (or of its overrides,
	 * if it is abstract) into this method's formal nodes.
	 * @param methodCall The call expression
	 * @param calledMethod The PDG of the called method
	 * @param actualParams list of actual parameters (with formal parameters)
	 */
	private void expandFormalNodesFromCalledMethod(IMethodCall methodCall, 
			PDG calledMethod, List<IExpression> actualParams) {
		// node/method could not be found
		if (calledMethod == null || calledMethod == _pdg) {
			return;
		}
		List<FormalInNode> formalINs = calledMethod.getFormalInNodes();
		List<FormalOutNode> formalOUTs = calledMethod.getFormalOutNodes();
		
		//expand formal-ins of called methods??
		if (calledMethod.isAbstract()) {
			List<PDG> implList = calledMethod.getMethodOverrides();
			//implementation exists?
			for (PDG impl: implList) {
				expandFormalNodesFromCalledMethod(methodCall, impl, actualParams);
			}
			return;
		}
		assert !calledMethod.isAbstract();
		if (!calledMethod.isStatic() && !calledMethod.isConstructor()) {
			//calling method = myInstance -> formal-in-node must be created for myInstance even if it is not reached!
			Identifier parent = (Identifier)methodCall.getParent();
			assert(parent != null);
			FormalInNode fromNode = formalINs.get(0); //formalINs has parent on top
			
			if (parent.isAbstract()) {
				ClDG cl = parent.getTypeInfo().getClDG();
				Set<ClDG> subClasses = cl.getSubClasses();
				for(ClDG cldg : subClasses) {
					ImplExpr impl = parent.getImplExpr(cldg);
					expandFormalInNodes(impl, fromNode);
				}
			} else {
				expandFormalInNodes(parent, fromNode);
			}
		}

		//from formalIN to actualParameter
		Iterator<FormalInNode> itFormalIns = formalINs.iterator();
		Iterator<IExpression> itActualParams = actualParams.iterator();

		//skip the calling object
		if(!calledMethod.isStatic())
			itFormalIns.next();

		while(itFormalIns.hasNext()) {
			FormalInNode fromNode = itFormalIns.next();
			
			//create static formal-ins if they do not exist
			while(fromNode.isStaticDatafieldRef() && itFormalIns.hasNext())  {
				createFormalInNodeFromDatafield((IDataField)fromNode.getRefObject());
				fromNode = itFormalIns.next();
			}
			if(!fromNode.isStaticDatafieldRef()) {
				expandFormalInNodes(itActualParams.next(), fromNode);
			} else {
				createFormalInNodeFromDatafield((IDataField)fromNode.getRefObject());
			}
		}

		//from formalOut to actual parameter
		for(FormalOutNode fromNode : formalOUTs) {
			if (fromNode.isStaticDatafield()) {
				expandStaticFormaloutNode(fromNode);
			} else if (fromNode.isParameter()) {
				//store by call-by-reference 
				//first search parameter ref
				FormalInNode fiNode = null;
				int i = 0;
				while (fiNode == null && i < formalINs.size()) {
					FormalInNode node = formalINs.get(i);
					if (node.getRefObject() == fromNode.getRefObject()) {
						fiNode = node;
					}
					i++;
				}
				assert fiNode != null : fromNode;
				expandParamFormaloutNode(fromNode);
			} else if(fromNode.isReturnNode()) {
				//TODO: handled from outside... How to handle?!
			} else {
				assert false : fromNode.getRefObject();
			}
		}
	}

	/**
	 * Expands the formal-out-Node of a parameter of the called method into the own pdg.
	 * @param fromNode Node of the called method
	 */
	private void expandParamFormaloutNode(FormalOutNode fromNode) {
		new RuntimeException(fromNode.toString()).printStackTrace();
		for (FormalOutNode node : fromNode.getMembers()) {
		}
	}
	
	/**
	 * Expands the formal-out-Node of the called method into the own pdg.
	 * @param fromNode Node of the called method which refers to a static datafield
	 */
	private void expandStaticFormaloutNode(FormalOutNode fromNode) {
		//find the instance! 
		Identifier def = fromNode.getRefObject();
		FormalOutNode currentNode = findFormalOutNode(def);
		if (currentNode == null) {
			currentNode = FormalOutNode.createNode(def, _pdg);
			addFormalOutNode(currentNode);
		}
		assert (currentNode != null) : "Formal-out node must not be null here!";
		expandFormalOutMembers(def, fromNode, currentNode);
	}
	
	/** 
	 * Expands the members of the given formal-out-node of the called method
	 * into the members of the given formal-out-node of this method.
	 */
	private void expandFormalOutMembers(Identifier actualInstance, FormalOutNode fromNode, FormalOutNode toNode) {
		assert actualInstance instanceof IParameter || actualInstance instanceof IDataField || 
			actualInstance instanceof ImplExpr;
		
		//create members: 
		for (FormalOutNode memberFrom: fromNode.getMembers()) {
			//find the sub-instance
			Identifier defFrom = memberFrom.getRefObject();
			FormalOutNode memberTo = null;
			if(defFrom instanceof ImplExpr) {
				memberTo = toNode.getMemberNode((ImplExpr)defFrom);
				if (memberTo == null) {
					//create implExpr for new DataField...
					ImplExpr fout = new ImplExpr(((ImplExpr)defFrom).getCldg(), defFrom);
					memberTo = FormalOutNode.createNode(fout, _pdg);
					toNode.addMemberNode(memberTo);
				}
				assert memberTo != null;
			} else {
				memberTo = toNode.getMemberNodeByName(defFrom.getName());
				if (memberTo == null) {
					IDataField def = actualInstance.getDatafieldByIdentifier(defFrom);
					assert def != null;
					memberTo = FormalOutNode.createNode(def, _pdg);
					toNode.addMemberNode(memberTo);
				}
			}
			assert memberTo != null;
			//redirect
			expandFormalOutMembers(memberTo.getRefObject(), memberFrom, memberTo);
		}
	}

	private void expandFormalInNodes(IExpression actualInstance, FormalInNode fromNode) {
		if(isParamOrParamChild(actualInstance)) {
			//actual instance exists, find formal-in node 
			Identifier id = (Identifier) actualInstance;
			FormalInNode currentNode = findFormalInNode(id);
			if (currentNode == null) {
				createFormalInNode(id);
				currentNode = findFormalInNode(id);
			}
			assert currentNode != null : _pdg + ":" + actualInstance;
			expandFormalInMembers(actualInstance, fromNode, currentNode);
		}		
	}

	/**
	 * Expands the formal-in-tree of a called method into this methods formal-in tree.
	 * @param actualInstance Instance which corresponds to the refObject of the calledNode 
	 * (a temporary object here) and is connected to this method (formal-in) 
	 * @param from Node of the called method
	 * @param to Node of the current method
	 */
	private void expandFormalInMembers(IExpression actualInstance, FormalInNode from, FormalInNode to) {
		assert actualInstance instanceof IParameter || actualInstance instanceof IDataField || 
			actualInstance instanceof ImplExpr;
		assert from != null && to != null;
		//create members: 

		for (FormalInNode memberFrom: from.getMembers()) {
			//find the sub-instance
			Identifier refFrom = memberFrom.getRefObject();
			FormalInNode memberTo = null;
			if(refFrom  != null && refFrom instanceof IDataField) {
				memberTo = to.getMemberNodeByName(refFrom.getName());
				if (memberTo == null) {
					IDataField ref = null;
					if(actualInstance instanceof ImplExpr)  {
						ref = ((ImplExpr)actualInstance).getOrCreateSimilarDatafield((IDataField)refFrom);
					} else
						ref = ((Identifier)actualInstance).getDatafieldByIdentifier(refFrom);
					assert ref != null;
					memberTo = FormalInNode.createNode(ref, _pdg);
					to.addMemberNode(memberTo);
				}
			} else {
				assert refFrom instanceof ImplExpr;
				memberTo = to.getMemberNode((ImplExpr)refFrom);
				if(memberTo == null) {
					Identifier ref = ((Identifier)actualInstance).getImplExpr(
							((ImplExpr)refFrom).getCldg());
					assert ref != null;
					memberTo = FormalInNode.createNode(ref, _pdg);
					to.addMemberNode(memberTo);
				}
			}
			assert memberTo != null;
			//redirect
			expandFormalInMembers(memberTo.getRefObject(), memberFrom, memberTo);
		}
	}

	/**
	 * Returns true if the formal-in-nodes are already computed.
	 */
	public boolean isNodesComputed() {
		return _nodesComputed;
	}

	private void setNodesComputed() {
		assert !isNodesComputed();
		_nodesComputed = true;
	}

	/** 
	 * Returns the PDG this formal nodes do belong to.
	 */
	public PDG getPdg() {
		return _pdg;
	}

	/** 
	 * Returns a list of all formal-in-nodes.
	 * @note The returned list is not modifiable.
	 */
	public List<FormalInNode> getFormalIn() {
		assert isNodesComputed();
		// Only the formal-in list is wrapped. getFormalOut returns the live list, so changes made
		// through it alter this object's roots.
		return Collections.unmodifiableList(_formalIn);
	}

	/** 
	 * Returns a list of all formal-out-nodes.
	 */
	public List<FormalOutNode> getFormalOut() {
		assert isNodesComputed();
		return _formalOut;
	}

	/**
	 * Returns a set of all nodes of all formal-in-trees which
	 * has no child.
	 */
	public Set<FormalInNode> getFormalInLeaveNodes() {
		// Recomputed on each call, and the field keeps only the latest snapshot. A root without
		// members counts as a leaf itself.
		Set<FormalInNode> nodes = new HashSet<FormalInNode>();
		for (FormalInNode node: _formalIn) {
			addLeaveNode2Set(node, nodes);
		}
		_formalInLeaveNodes = Collections.unmodifiableSet(nodes);
		return _formalInLeaveNodes;
	}

	/**
	 * Returns a set of all nodes of all formal-out-trees which
	 * has no child.
	 */
	public Set<FormalOutNode> getFormalOutLeaveNodes() {
		// Same as getFormalInLeaveNodes, over the formal-out trees.
		Set<FormalOutNode> nodes = new HashSet<FormalOutNode>();
		for (FormalOutNode node: _formalOut) {
			addLeaveNode2Set(node, nodes);
		}
		_formalOutLeaveNodes = Collections.unmodifiableSet(nodes);
		return _formalOutLeaveNodes;
	}

	/**
	 * Adds the node to the set if it does not have any children.
	 * @param node The actual active node.
	 * @param nodes Set of leave nodes of one tree.
	 */
	private void addLeaveNode2Set(FormalInNode node, Set<FormalInNode> nodes) {
		if (node.getMembers().isEmpty()) {
			nodes.add(node);
		} else {
			for (FormalInNode member: node.getMembers()) {
				addLeaveNode2Set(member, nodes);
			}
		}
	}

	/**
	 * Adds the node to the set if it does not have any children.
	 * @param node The actual active node.
	 * @param nodes Set of leave nodes of one tree.
	 */
	private void addLeaveNode2Set(FormalOutNode node, Set<FormalOutNode> nodes) {
		if (node.getMembers().isEmpty()) {
			nodes.add(node);
		} else {
			for (FormalOutNode member: node.getMembers()) {
				addLeaveNode2Set(member, nodes);
			}
		}
	}

	/** 
	 * Returns the return-node of the pdg (top child of the element which belongs to the pdg is a formal-out-return).
	 * Returns null if method is void.
	 */
	public FormalOutNode getReturnNode() {
		// Only leaves are searched, so a return node is found only while it has no members.
		for (FormalOutNode n: getFormalOutLeaveNodes()) {
			if (n.isReturnNode()) {
				return n;
			}
		}
		return null;
	}

	/** 
	 * Creates or expands a formal-in-tree if it does not already exist 
	 * for the root node of the given formal-out-tree. All nodes of the
	 * given formal-out-tree will be linked at the formal-in-tree.
	 * @param foutNode The out-tree node which belongs to a static field.
	 */
	public void createOrExpandStaticFormalInNode(FormalOutNode foutNode) {
		assert foutNode.isStaticDatafield();

		// Climbs to the root of the out-tree, because only top-level formal-ins are compared
		// below.
		FormalOutNode parentNode = foutNode;
		while (parentNode.getParent() != null) {
			parentNode = parentNode.getParent();
		}
		//find on top level only
		Identifier statDF = parentNode.getRefObject();
		FormalInNode initFinNode = null;
		for (FormalInNode finNode: _formalIn) {
			if (finNode.getRefObject() == statDF) {
				initFinNode = finNode;
				break;
			}
		}
		if (initFinNode == null) {
			//FormalInNodes belongs to current PDG
			initFinNode = FormalInNode.createNode(statDF, _pdg);
			_formalIn.add(initFinNode);

			//connect formal-in with formal-out
			if(!foutNode.getDefNodes().isEmpty()) {
				for(INode defNode : foutNode.getDefNodes()) {
					initFinNode.setDefNode(defNode);
					defNode.addDataDependentFrom(initFinNode);
					break;
				}
			} else {
				foutNode.addDataDependentFrom(initFinNode);
				initFinNode.setDefNode(foutNode);
			}
		}
		// Runs for existing roots too, and then only adds the members that are still missing. The
		// whole out-tree is followed from its root, so every member lands at its own depth.
		expandFormalInNode(initFinNode, parentNode);
	}

	/**
	 * Expands the tree of the formal-in-node based on the formal-out-tree.
	 */
	private void expandFormalInNode(FormalInNode finNode, FormalOutNode foutNode) {
		//expand according to out-tree
		for (FormalOutNode foutMemberNode: foutNode.getMembers()) {
			Identifier id = foutMemberNode.getRefObject();
			FormalInNode finMemberNode = null;
			for (FormalInNode tmp: finNode.getMembers()) {
				// Members are matched by identity of their ref objects, so an equal but distinct
				// field object creates a new member.
				if (tmp.getRefObject() == id) {
					finMemberNode = tmp;
					break;
				}
			}
			if (finMemberNode == null) {
				finMemberNode = FormalInNode.createNode(id, _pdg);
				finNode.addMemberNode(finMemberNode);
				
				// Same linking rule as for the root: the first def node, or the formal-out member
				// itself when there is none.
				if(!foutMemberNode.getDefNodes().isEmpty()) {
					for(INode defNode : foutMemberNode.getDefNodes()) {
						finMemberNode.setDefNode(defNode);
						defNode.addDataDependentFrom(finMemberNode);
						break;
					}
				} else {
					finMemberNode.setDefNode(foutMemberNode);
					foutMemberNode.addDataDependentFrom(finMemberNode);
				}
			}
			assert finMemberNode != null;
			expandFormalInNode(finMemberNode, foutMemberNode);
		}
	}

	/**
	 * Creates or expands the static formal-out node tree out of the given actual-out node tree.
	 */
	public void createOrExpandStaticFormalOutNode(ActualOutNode statAOut) {
		FormalOutNode foutNode = null;
		for (FormalOutNode tmp: _formalOut) {
			if (tmp.getRefObject() == statAOut.getRefObject()) {
				foutNode = tmp;
				break;
			}
		}
		
		// The def node is attached only when the root is created here. An existing root keeps its
		// def nodes and is only expanded.
		if (foutNode == null) {
			foutNode = FormalOutNode.createNode(statAOut.getRefObject(), _pdg);
			addFormalOutNode(foutNode);
			foutNode.addDefNode(statAOut);
		}
		
		assert foutNode != null;
		createOrExpandFormalOutNode(foutNode, statAOut);
	}

	/**
	 * Expands the tree of the formal-out-node based on the actual-out-tree.
	 */
	private void createOrExpandFormalOutNode(FormalOutNode foutNode, ActualOutNode aoutNode) {
		//expand according to out-tree
		for (ActualOutNode aoutMember: aoutNode.getMembers()) {
			FormalOutNode foutMember = null;
			for (FormalOutNode tmp: foutNode.getMembers()) {
				if (tmp.getRefObject() == aoutMember.getRefObject()) {
					foutMember = tmp;
					break;
				}
			}
			if (foutMember == null) {
				foutMember = FormalOutNode.createNode(aoutMember.getRefObject(), _pdg);
				foutNode.addMemberNode(foutMember);

				// As for the root, the actual-out member defines the new member, which depends on
				// it.
				foutMember.addDefNode(aoutMember);
				foutMember.addDataDependentFrom(aoutMember);
			}
			
			assert foutMember != null;
			createOrExpandFormalOutNode(foutMember, aoutMember);
		}
	}

	
	/**
	 * Creates or expands the static formal-in node tree out of the given actual-in node tree.
	 * @param statAIn The actual-in-node of a static field
	 */
	public void createOrExpandStaticFormalInNode(ActualInNode statAIn) {
		FormalInNode finNode = null;
		for (FormalInNode tmp: _formalIn) {
			if (tmp.getRefObject() == statAIn.getRefObject()) {
				finNode = tmp;
				break;
			}
		}
		
		// The actual-in is linked to the formal-in only when the root is created here. An existing
		// root is expanded without linking it again.
		if (finNode == null) {
			//FormalInNodes belongs to current PDG
			finNode = FormalInNode.createNode(statAIn.getRefObject(), _pdg);
			_formalIn.add(finNode);
			statAIn.setRefNode(finNode);
		}
		
		assert finNode != null;
		expandFormalInNode(finNode, statAIn);
	}
	
	private void expandFormalInNode(FormalInNode finNode, ActualInNode ainNode) {
		for (ActualInNode ainMember: ainNode.getMembers()) {
			FormalInNode finMember = null;
			for (FormalInNode tmp: finNode.getMembers()) {
				if (tmp.getRefObject() == ainMember.getRefObject()) {
					finMember = tmp;
					break;
				}
			}
			// Only newly created members get linked from their actual-in member.
			if (finMember == null) {
				finMember = FormalInNode.createNode(ainMember.getRefObject(), _pdg);
				finNode.addMemberNode(finMember);
				ainMember.setRefNode(finMember);
			}
			
			assert finMember != null;
			expandFormalInNode(finMember, ainMember);
		}
	}

	@Override
	public String toString() {
		return "FormalNodeList for " + _pdg.toString();
	}

	private void addFormalOutNode(FormalOutNode node) {
		assert node != null;
		// Every formal-out root goes through here, so a null root is caught when assertions are
		// enabled.
		_formalOut.add(node);
	}
}
