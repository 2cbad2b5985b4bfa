/*
 * Builds the actual-in and actual-out nodes of one method call site and links them to the
 * formal-in and formal-out nodes of the called PDG and of every PDG in its getMethodOverrides
 * list. createInitialActualNodes must run first, exactly once: it makes a top-level node for the
 * receiver and each parameter and, for return values and written-back references, expands each
 * node into a member tree that mirrors the formal node trees. createOrExpandStaticActualNodes adds
 * static-field nodes and may run repeatedly. The set getters flatten those trees for callers.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.impl.ConstantValue;
import at.ac.alvorix.edu.arama.model.impl.ImplExpr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActualNodeList extends NodeList
{
	/**
	 * Set once by setNodesComputed; the actual-in and actual-out getters assert it, so they may
	 * only be read after createInitialActualNodes has finished.
	 */
	private boolean _nodesComputed = false;
	
	private final	PDG _pdg; 
	private final	IMethodCall _methodCall;
	
	/**
	 * Caches for getAllActualInNodes and getAllActualOutNodes, filled on their first call and
	 * returned unchanged afterwards.
	 */
	private Set<ActualInNode> _actualInSet = null;
	private Set<ActualOutNode> _actualOutSet = null;
	private Set<ActualInNode> _actualInLeaveNodes = null;
	private Set<ActualOutNode> _actualOutLeaveNodes = null;
	
	/**
	 * Top-level nodes only; nested fields hang off them as member nodes.
	 */
	private final List<ActualInNode> _actualIn;
	private final List<ActualOutNode> _actualOut;
		
	public ActualNodeList(PDG pdg, IMethodCall mc)
	{
		_pdg = pdg;
		_methodCall = mc;
		_actualIn = new ArrayList<ActualInNode>();
		_actualOut = new ArrayList<ActualOutNode>();
	}
	
	public boolean isNodesComputed() {
		return _nodesComputed;
	}
	
	public void setNodesComputed() {
		assert !isNodesComputed() : "Method 'setNodesComputed' already called!!!";
		_nodesComputed = true;
	}
	
	public PDG getPdg() {
		return _pdg;
	}

	public List<ActualInNode> getActualIn() {
		assert isNodesComputed();
		return _actualIn;
	}

	public List<ActualOutNode> getActualOut() {
		assert isNodesComputed();
		return _actualOut;
	}

	public IMethodCall getMethodCall() {
		return _methodCall;
	}
	
	public void createInitialActualNodes(PDG calledPDG) {
		assert !isNodesComputed() : "Nodes already created!";
		
		int index = 0;
		List<PDG> calledMethodList = calledPDG.getMethodOverrides();
		// The array holds the called PDG at position 0, then its overrides, so every possible
		// target of the call is matched with the same actual nodes.
		PDG[] pdgList = new PDG [calledMethodList.size() + 1];
		int i = 0;
		pdgList[i++] = calledPDG; 
		for(PDG pdg : calledMethodList) {
			pdgList[i++] = pdg;
		}
		
		// Formal-in index 0 is the receiver for instance methods. The index is incremented even
		// when no receiver node is built, so parameter nodes still line up with their formal-ins.
		if(!calledPDG.isStatic()) {
			IExpression instance = _methodCall.getParent();
			if(instance != null && instance instanceof Identifier && !actualInContainsREFObject(instance)) {
				ActualInNode node = ActualInNode.createInitialNode(index, (Identifier)instance, _methodCall);
				_actualIn.add(node);

				// An abstract receiver type cannot be matched against one formal-in directly, so
				// it gets one member node per concrete subclass instead.
				if(isIdentifier(instance) && instance.getTypeInfo().isAbstractClass()) {
					Identifier id = (Identifier)instance;
					expandSubtypes(node, id, pdgList, index);
				} else {
					for(PDG pdg : pdgList) {
						FormalInNode formalIn = pdg.getFormalInNodes().get(index);
						expandActualInNode(node, formalIn);
					}
				}
			} else {
				// Reached when the receiver is not an identifier or is already recorded; the
				// assertion expects a method-call receiver or a constructor call.
				assert instance instanceof IMethodCall || _methodCall.isInitMethod();
			}
			index++;
		}

		List<IExpression> paramList = _methodCall.getParameterList();
		for(IExpression param : paramList) {
			createActualInNode(index++, param, pdgList);
		}	

		TypeInfo returnType = calledPDG.getReturnParam();
		ActualOutNode returnNode = getReturnNode(returnType);

		// For every possible target, each formal-out whose object also appears as a formal-in is
		// mapped back to the caller's expression and gets an actual-out tree.
		for(PDG pdg : pdgList) {
			final List<FormalInNode>  finNodeList  = pdg.getFormalInNodes();
			final List<FormalOutNode> foutNodeList = pdg.getFormalOutNodes();
			
			for(int i2 = 0; i2 < foutNodeList.size(); i2++) {
				FormalOutNode fout = foutNodeList.get(i2);
								
				IExpression actualRef = getActualRef(pdg, fout, finNodeList, paramList);
				assert actualRef != null || fout.isReturnNode() || fout.isStaticDatafield() || _methodCall.isInitMethod();
	
				// The same return node collects the return formal-outs of every target, but it is
				// appended only once, after the loop.
				if(fout.isReturnNode() && returnNode != null) {
					returnNode.addFormalOutNode(fout);
				}
				createActualOutNode(actualRef, fout);
			}	
		}
		if(returnNode != null) {
			_actualOut.add(returnNode);
		}
		setNodesComputed();
	}

	private boolean actualInContainsREFObject(IExpression refObject) {
		for(ActualInNode aIn : _actualIn) {
			if(aIn.getRefObject() == refObject)
				return true;
		}
		return false;
	}
	
	private boolean actualOutContainsREFObject(IExpression refObject) {
		for(ActualOutNode aOut : _actualOut) {
			if(aOut.getRefObject() == refObject)
				return true;
		}
		return false;
	}
	
	private ActualOutNode getReturnNode(TypeInfo returnType) {
		if(!returnType.isVoid()) {
			IExpression expr = _methodCall.getNode().getExpression();
			if(isIdentifier(expr)) {
				return ActualOutNode.createReturnNode((Identifier)expr, _methodCall);
			} else {
				return ActualOutNode.createReturnNode(returnType, _methodCall);
			}
		}
		return null;
	}
	
	/**
	 * Maps a formal-out to the caller's expression through the formal-in with the same ref object.
	 * For an instance method with parameters (a, b), a match at formal-in 0 gives the receiver,
	 * and a match at 2 gives paramList.get(1), which is b. Static formal-ins are skipped, and
	 * return formal-outs always yield null.
	 */
	private IExpression getActualRef(PDG pdg, FormalOutNode fout, List<FormalInNode> finNodeList, List<IExpression> paramList) {
		for(int i = 0; !fout.isReturnNode() && i < finNodeList.size(); i++) {
			FormalInNode fin = finNodeList.get(i);
			if(!fin.isStaticDatafieldRef()) {
				if(fin.getRefObject() == fout.getRefObject()) {
					if(pdg.isStatic()) {
						return paramList.get(i);
					} else {
						if(i == 0) {
							return _methodCall.getParent();
						} else {
							return paramList.get(i-1);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only subclasses that are concrete and own a PDG in pdgList are added. Each ImplExpr member
	 * is expanded only against the formal-in of the PDG belonging to its own class.
	 */
	private void expandSubtypes(ActualInNode node, Identifier id, PDG[] pdgList, int index) {
		Set<ClDG> subClasses = id.getTypeInfo().getClDG().getSubClasses();
		Set<ClDG> pdgSupport = new HashSet<ClDG>();
		for(PDG pdg : pdgList) {
			pdgSupport.add(pdg.getClDG());
		}
		for(ClDG cldg : subClasses) {
			if(!cldg.isAbstract() && pdgSupport.contains(cldg)) {
				ImplExpr impl = id.getImplExpr(cldg);
				ActualInNode implNode = ActualInNode.createInitialNode(index, impl, _methodCall);
				node.addMemberNode(implNode);
				for(PDG pdg : pdgList) {
					if(impl.getCldg() == pdg.getClDG()) {
						FormalInNode formalIn = pdg.getFormalInNodes().get(index);
						expandActualInNode(implNode, formalIn);
					}
				}
			}
		}
	}

	/**
	 * Only local variables, parameters or their children, and static fields get an actual-out
	 * tree. A non-static field does not produce one.
	 */
	private void createActualOutNode(IExpression actualRef, FormalOutNode foutNode) {
		if(actualRef != null) {
			if(actualRef instanceof ILocalVariable || isParamOrParamChild(actualRef) || isStaticDatafield(actualRef)) {
				ActualOutNode aoutNode = createTopLevelAOUTNode((Identifier)actualRef);
				expandActualOutNode(aoutNode, foutNode, 0);
			} else if(actualRef instanceof IDataField) {
				assert !isStaticDatafield(actualRef);
				// TODO handle datac der mit einer parent classe referenziert werden
			} else {
				assert false : actualRef;
			}
		}
	}

	/**
	 * Walks the formal-out member tree and builds matching actual-out members, reusing existing
	 * ones by ImplExpr or by name. Recursion stops once counter reaches LEVEL_DEPTH, and it also
	 * stops at primitive types and non-variable refs.
	 */
	private void expandActualOutNode(ActualOutNode aoutNode, FormalOutNode foutNode, int counter) {
		aoutNode.addFormalOutNode(foutNode);
		Identifier aoutRef = aoutNode.getRefObject();
		
		if(!(aoutRef instanceof ILocalVariable) && !(aoutRef instanceof IParameter) && !(aoutRef instanceof IDataField))
			return;
		
		if(aoutRef.getTypeInfo().isPrimitiveType())
			return;

		for(FormalOutNode foutMember : foutNode.getMembers()) {
			Identifier foutRef = foutMember.getRefObject();
			
			ActualOutNode aoutMember = null;
			if(foutRef instanceof ImplExpr) {
				// TODO handle lvar with parent classes eg Object lvar = new TreeNode
				aoutMember = aoutNode.getMemberNode((ImplExpr)foutRef);
				if(aoutMember == null) {
					ImplExpr implOut = new ImplExpr(((ImplExpr) foutRef).getCldg(), aoutRef);
					aoutMember = ActualOutNode.createNode(implOut, _methodCall);
					aoutNode.addMemberNode(aoutMember);
				}
			} else {
				aoutMember = aoutNode.getMemberNodeByName(foutRef.getName());
				if(aoutMember == null) {
					// A field is added only if the actual ref has a data field matching the formal
					// member; otherwise that branch is not expanded.
					IDataField dataFieldOut = aoutRef.getDatafieldByIdentifier(foutRef); 
					if(dataFieldOut != null) {
						aoutMember = ActualOutNode.createNode(dataFieldOut, _methodCall);
						aoutNode.addMemberNode(aoutMember);
						FormalOutNode memberFOutNode = getFormalOutNode(dataFieldOut, aoutNode.getPDG());
						// A call that can bind to the calling method itself links that method's
						// formal-outs in the expansion below.
						PDG called = _methodCall.getCalledMethod();
						// The formal-out of the owning PDG is linked to the new member unless the
						// call can target the enclosing method itself, either directly or through
						// one of its overrides.
						if(called != _pdg && !called.getMethodOverrides().contains(_pdg)) {
							memberFOutNode.addActualOutNode(aoutMember);
						}
					}
				}
			}
			if(aoutMember != null && counter < LEVEL_DEPTH) {
				expandActualOutNode(aoutMember, foutMember, counter+1);
			}
		}
	}

	/**
	 * Returns the existing formal-out member for df from any top-level formal-out of pdg. If there
	 * is none, it creates one and chains it under formal-outs for each enclosing field, reusing
	 * existing ones, then stops after a parameter or a non-field parent.
	 */
	private FormalOutNode getFormalOutNode(IDataField df, PDG pdg) {
		FormalOutNode foutNode = null;
		for(FormalOutNode fon : pdg.getFormalOutNodes()) {
			if(foutNode == null) foutNode = fon.getMemberNode(df);
		}
		// Example: a field with no parent skips the loop, so parentFOut is still the new node and
		// is registered as a top-level formal-out.
		if(foutNode == null) {
			foutNode = FormalOutNode.createNode(df, pdg);
			FormalOutNode parentFOut = foutNode;
			FormalOutNode childFOut;
			IExpression parent = df.getParent();
			while(parent != null) {
				childFOut = parentFOut;
				parentFOut = null;

				if(parent instanceof IDataField) {
					for(FormalOutNode fon : pdg.getFormalOutNodes()) {
						if(parentFOut == null) parentFOut = fon.getMemberNode((IDataField) parent);
					}
				}
				if(parentFOut == null && parent instanceof IParameter) {
					for(FormalOutNode fon : pdg.getFormalOutNodes()) {
						if(parentFOut == null) parentFOut = fon.getMemberNode((IParameter) parent);
					}
				}
				if(parent instanceof IDataField || parent instanceof IParameter) {
					if(parentFOut == null) {
						parentFOut = FormalOutNode.createNode((Identifier)parent, pdg);
					}
					parentFOut.addMemberNode(childFOut);
				}
				parent = (parent instanceof IDataField) ? ((IDataField)parent).getParent() : null;
			}
			if(parentFOut != null) {
				addFormalOutNode(pdg, parentFOut);
			}
		}
		return foutNode;
	}

	/**
	 * Duplicates are detected by ref-object identity, so a chain whose top already exists is not
	 * added again.
	 */
	private void addFormalOutNode(PDG pdg, FormalOutNode foutNode) {
		List<FormalOutNode> foutNodes = pdg.getFormalOutNodes();
		for(FormalOutNode existing : foutNodes) {
			if(existing.getRefObject() == foutNode.getRefObject()) {
				return;
			}
		}
		foutNodes.add(foutNode);
	}

	/**
	 * Returns the existing top-level actual-out for the same object (identity comparison), so
	 * several formal-outs of different targets share one actual-out.
	 */
	private ActualOutNode createTopLevelAOUTNode(Identifier actualDef) {
		for(ActualOutNode existing : _actualOut) {
			if(existing.getRefObject() == actualDef) {
				return existing;
			}
		}
		ActualOutNode node = ActualOutNode.createNode(actualDef, _methodCall);
		_actualOut.add(node);
		return node;
	}

	/**
	 * An ExpressionSet is flattened so that every identifier in it gets its own node, all with the
	 * same index. Method calls and constants produce no node.
	 */
	private void createActualInNode(int index, IExpression expr, PDG[] calledPDGs) {
		assert calledPDGs.length > 0;
		ActualInNode node = null;
		if(expr instanceof ILocalVariable || expr instanceof IParameter || expr instanceof IDataField) {
			node = ActualInNode.createNode(index, (Identifier)expr, _methodCall);
			_actualIn.add(node);
			
			for(PDG calledPDG : calledPDGs) {
				// Each target PDG is expected to have a formal-in at every parameter index; the
				// list get throws if one does not.
				FormalInNode fin = calledPDG.getFormalInNodes().get(index);
				expandActualInNode(node, fin);
			}
		} else if(expr instanceof ExpressionSet) {
			List<IExpression> exprList = ((ExpressionSet)expr).getExpressions();
			for(IExpression subExpr : exprList) {
				createActualInNode(index, subExpr, calledPDGs);
			}
		} else {
			assert expr instanceof IMethodCall || expr instanceof ConstantValue : expr.getClass().getName() + _methodCall.getPDG();
		}
	}

	/**
	 * Mirrors the formal-in member tree onto the actual-in, creating members as needed. Unlike the
	 * actual-out expansion, it has no depth counter and ends only when the formal members run out
	 * or a primitive is reached.
	 */
	private void expandActualInNode(ActualInNode ainNode, FormalInNode finNode) {
		ainNode.addFormalInNode(finNode);
		Identifier ainRef = ainNode.getRefObject();
		
		if(!(ainRef instanceof ILocalVariable) && !(ainRef instanceof IParameter) && !(ainRef instanceof IDataField) && !(ainRef instanceof ImplExpr))
			return;
		
		if(ainRef.getTypeInfo().isPrimitiveType())
			return;

		for(FormalInNode finMember : finNode.getMembers()) {
			Identifier finRef = finMember.getRefObject();
			
			ActualInNode ainMember = null;
			if(finRef instanceof ImplExpr) {
				// TODO handle lvar with parent classes eg Object lvar = new TreeNode
				ainMember = ainNode.getMemberNode((ImplExpr)finRef);
				if(ainMember == null) {
					ImplExpr implIn = new ImplExpr(((ImplExpr) finRef).getCldg(), ainRef);
					ainMember = ActualInNode.createNode(ainNode.getIndex(), implIn, _methodCall);
					ainNode.addMemberNode(ainMember);
				}
			} else {
				ainMember = ainNode.getMemberNodeByName(finRef.getName());
				if(ainMember == null) {
					IDataField dataFieldIn = null;
					// An ImplExpr has no fields of its own to look up, so it is asked to supply a
					// data field similar to the formal one.
					if(ainRef instanceof ImplExpr) {
						dataFieldIn = ((ImplExpr)ainRef).getOrCreateSimilarDatafield((IDataField)finRef);
					} else {
						dataFieldIn = ainRef.getDatafieldByIdentifier(finRef);
					}
					if(dataFieldIn != null) {
						ainMember = ActualInNode.createNode(ainNode.getIndex(), dataFieldIn, _methodCall);
						ainNode.addMemberNode(ainMember);
					}
				}
			}
			if(ainMember != null) {
				expandActualInNode(ainMember, finMember);
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if(!_actualIn.isEmpty()) {
			sb.append("A-IN(").append(_actualIn.size()).append(")[");
			for(ActualInNode n : _actualIn) {
				sb.append("\n  ").append(n);
			}
			sb.append("\n]");
		}
		if(!_actualOut.isEmpty()) {
			sb.append("\nA-OUT(").append(_actualOut.size()).append(")[");
			for(ActualOutNode n : _actualOut) {
				sb.append("\n  ").append(n);
			}
			sb.append("\n]");
		}
		return sb.toString();
	}
	
	/**
	 * ImplExpr nodes are left out of the flattened set, but their members are still included.
	 */
	public Set<ActualInNode> getAllActualInNodes() {
		if(_actualInSet == null) {
			Set<ActualInNode> nodes = new HashSet<ActualInNode>();
			for(ActualInNode node : _actualIn) {
				addActualInNodeToSet(node, nodes);
			}
			_actualInSet = Collections.unmodifiableSet(nodes);
		}
		return _actualInSet;
	}
	
	
	/**
	 * Rebuilt on every call, and the result is also stored in the field; only member-less nodes
	 * are collected.
	 */
	public Set<ActualInNode> getActualInLeaveNodes() {
		Set<ActualInNode> nodes = new HashSet<ActualInNode>();
		for(ActualInNode node : _actualIn) {
			addLeaveNode2Set(node, nodes);
		}
		_actualInLeaveNodes = Collections.unmodifiableSet(nodes);
		return _actualInLeaveNodes;
	}
	
	private void addLeaveNode2Set(ActualInNode node, Set<ActualInNode> nodes) {
		if(node.getMembers().isEmpty()) {
			nodes.add(node); 
		} else {
			for(ActualInNode member : node.getMembers()) {
				addLeaveNode2Set(member, nodes);
			}
		}
	}

	/**
	 * Same leaf collection as for actual-ins, applied to the actual-out trees.
	 */
	public Set<ActualOutNode> getActualOutLeaveNodes() {
		Set<ActualOutNode> nodes = new HashSet<ActualOutNode>();
		for(ActualOutNode node : _actualOut) {
			addLeaveNode2Set(node, nodes);
		}
		_actualOutLeaveNodes = Collections.unmodifiableSet(nodes);
		return _actualOutLeaveNodes;
	}

	private void addLeaveNode2Set(ActualOutNode node, Set<ActualOutNode> nodes) {
		if(node.getMembers().isEmpty()) {
			nodes.add(node); 
		} else {
			for(ActualOutNode member : node.getMembers()) {
				addLeaveNode2Set(member, nodes);
			}
		}
	}

	
	private void addActualInNodeToSet(ActualInNode node, Set<ActualInNode> nodes) {
		if(!(node.getRefObject() instanceof ImplExpr)) {
			nodes.add(node);
		}
		for(ActualInNode mmbr : node.getMembers()) {
			addActualInNodeToSet(mmbr, nodes);
		}
	}

	public Set<ActualOutNode> getAllActualOutNodes() {
		if(_actualOutSet == null) {
			Set<ActualOutNode> nodes = new HashSet<ActualOutNode>();
			for(ActualOutNode node : _actualOut) {
				addActualOutNodeToSet(node, nodes);
			}
			_actualOutSet = Collections.unmodifiableSet(nodes);
		}
		return _actualOutSet;
	}
	
	private void addActualOutNodeToSet(ActualOutNode node, Set<ActualOutNode> nodes) {
		if(!(node.getRefObject() instanceof ImplExpr)) {
			nodes.add(node);
		}
		for(ActualOutNode mmbr : node.getMembers()) {
			addActualOutNodeToSet(mmbr, nodes);
		}
	}

	/**
	 * Can be called repeatedly: static-field nodes are looked up by ref-object identity and
	 * reused, then expanded again. Each one is also handed to the calling PDG so that it can
	 * create or extend its own static formal nodes.
	 */
	public void createOrExpandStaticActualNodes(PDG calledPDG) {
		List<PDG> calledMethodList = calledPDG.getMethodOverrides();
		PDG[] pdgList = new PDG [calledMethodList.size() + 1];
		int i = 0;
		pdgList[i++] = calledPDG; 
		for(PDG pdg : calledMethodList) {
			pdgList[i++] = pdg;
		}
		
		for(PDG pdg : pdgList) {
			final List<FormalInNode> finNodeList  = pdg.getFormalInNodes();
			final List<FormalOutNode> foutNodeList = pdg.getFormalOutNodes();
			
			for(FormalOutNode statFOut : foutNodeList) {
				if(statFOut.isStaticDatafield()) {
					ActualOutNode statAOut = null;
					for(ActualOutNode tmp : _actualOut) {
						if(tmp.getRefObject() == statFOut.getRefObject()) {
							statAOut = tmp;
							break;
						}
					}
					if(statAOut == null) {
						statAOut = ActualOutNode.createNode(statFOut.getRefObject(), _methodCall);
						_actualOut.add(statAOut);
						statAOut.addFormalOutNode(statFOut);
					}
					assert statAOut != null;
					expandActualOutNode(statAOut, statFOut, 0);
					_pdg.createOrExpandStaticFormalOutNode(statAOut);
				}
			}
			for(FormalInNode statFIn : finNodeList) {
				if(statFIn.isStaticDatafieldRef()) {
					ActualInNode statAIn = null;
					for(ActualInNode tmp : _actualIn) {
						if(tmp.getRefObject() == statFIn.getRefObject()) {
							statAIn = tmp;
							break;
						}
					}
					if(statAIn == null) {
						// A new static actual-in takes the current size of the top-level list as
						// its index, placing it after the nodes already present.
						statAIn = ActualInNode.createNode(_actualIn.size(), statFIn.getRefObject(), _methodCall);
						statAIn.setRefNode(statFIn);
						_actualIn.add(statAIn);
					}
					assert statAIn != null;
					expandActualInNode(statAIn, statFIn);
					_pdg.createOrExpandStaticFormalInNode(statAIn);
				}
			}	
		}
	}
}
