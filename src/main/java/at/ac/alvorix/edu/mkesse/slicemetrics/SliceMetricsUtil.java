package at.ac.alvorix.edu.mkesse.slicemetrics;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.ILocalVariable;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.ISlice;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.enums.ESlicingType;
import at.ac.alvorix.edu.arama.model.impl.DataFieldImpl;
import at.ac.alvorix.edu.arama.model.impl.LocalVariableImpl;
import at.ac.alvorix.edu.arama.model.impl.PDGSlice;
import at.ac.alvorix.edu.arama.model.impl.SDGSlice;
import at.ac.alvorix.edu.arama.model.impl.SlicingCriterionImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SliceMetricsUtil {

	/**
	 * @param p
	 *            the PDG to calculate the metrics for
	 * @param slicingCriterias
	 *            the nodes for which the slices should be calculated
	 * @param pdgSlice
	 *            if true, use a PDG slice for the metric computation
	 * @param sizeNodes
	 *            passed to the cohesion metric computation
	 * @param couplingFields
	 *            passed to the coupling metric computation
	 */
	public static void getSlices(PDG p, List<IStmtNode> slicingCriterias,
			boolean pdgSlice, boolean sizeNodes, boolean couplingFields) {
		// Each criterion kept in actualCriterias has its slice added to slices, so the two lists
		// stay parallel by index for the cohesion computation.
		ArrayList<ISlice> slices = new ArrayList<ISlice>();
		// store only valid criterias
		ArrayList<IStmtNode> actualCriterias = new ArrayList<IStmtNode>();
		for (IStmtNode crit : slicingCriterias) {
			SlicingCriterionImpl sc = new SlicingCriterionImpl(p, crit, ESlicingType.BACKWARD_SLICING);
			// A criterion whose node is null is dropped from both lists, so the lists can be
			// shorter than slicingCriterias.
			if (sc.getNode() != null) {
				actualCriterias.add(crit);
				// Both slice kinds are calculated every time; pdgSlice only decides which one is
				// kept.
				SDGSlice slice = SDGSlice.calcSlice(sc);
				PDGSlice pslice = new PDGSlice(sc);
				pslice.calculate();
				if (pdgSlice)
					slices.add(pslice);
				else
					slices.add(slice);
			}
		}
		MetricsComputation.computeCohesionMetrics(p, slices, sizeNodes,
				actualCriterias);
		MetricsComputation.computeCouplingMetrics(p, couplingFields);
	}

	public static ArrayList<IStmtNode> listSlicingCriterias(PDG p,
			boolean takeUnknownMethods, boolean methodsFromSDG,
			boolean localAssignments, boolean poolMethod, boolean simple) {
		ArrayList<IStmtNode> slicingCriterias = new ArrayList<IStmtNode>();
		ClDG c = p.getClDG();
		ArrayList<IStmtNode> noDeclarations = listNoDeclarations(p, poolMethod,
				simple);

		// search for method calls
		for (IMethodCall mc : p.getMethodCalls()) {
			// skip the call
			if (!takeUnknownMethods && mc.getCalledMethod() == null)
				continue;
			// Calls without a called method were already skipped unless unknown methods are
			// allowed, which checkMethodCall relies on before it dereferences the called method.
			if(checkMethodCall(takeUnknownMethods, methodsFromSDG, mc, c)) {// check the configuration
				// add the call node to the slicing criteria
				for (IStmtNode n : p.getNodes())
					if (n.getLineNumbers().contains(mc.getLineNumber()))
						addNode(slicingCriterias, n);
			}
		}
		// search for local assignments (and return statements)
		for (IStmtNode n : noDeclarations) {
			// Return nodes are taken whatever localAssignments is set to.
			if (n.isReturnNode())
				addNode(slicingCriterias, n);
			if (identifyAssignment(localAssignments, n, p))
				addNode(slicingCriterias, n);
		}

		return slicingCriterias;
	}

	public static boolean identifyAssignment(boolean localAssignments,
			IStmtNode node, PDG method) {
		IExpression e = node.getExpression();

		if (e == null)
			return false;

		// && binds tighter than ||, so a data-field expression counts even when localAssignments
		// is false.
		if (localAssignments && e instanceof LocalVariableImpl
				|| e instanceof DataFieldImpl)
			return true;

		return false;
	}

	/**
	 * lists nodes which contain not a declaration of a variable
	 */
	public static ArrayList<IStmtNode> listNoDeclarations(PDG p,
			boolean poolMethod, boolean simple) {
		ArrayList<IStmtNode> noDeclarations = new ArrayList<IStmtNode>();

		ArrayList<IStmtNode> varDecls = null;
		if (poolMethod)
			varDecls = getVariableDeclarationPool(p);

		// keep every node that is not a declaration
		for (IStmtNode n : p.getNodes()) {
			if (poolMethod) {
				// varDecls is non-null only when poolMethod is true, which is the only case that
				// reaches this line.
				if (!varDecls.contains(n))
					noDeclarations.add(n);
			} else {
				if (!identifyDeclaration(n, p, simple)) {
					noDeclarations.add(n); // is not a variable declaration
				}
			}
		}

		return noDeclarations;
	}

	public static ArrayList<IStmtNode> getVariableDeclarationPool(PDG p) {
		ArrayList<IStmtNode> variableDecls = new ArrayList<IStmtNode>();

		List<ILocalVariable> localVars = p
				.getLocalVariablesFromPool();
		for (ILocalVariable var : localVars) {
			// go through all nodes and find variable assignments
			ArrayList<IStmtNode> varAssNodes = new ArrayList<IStmtNode>();
			for (IStmtNode n : p.getNodes()) {
				IExpression e = n.getExpression();
				if (e instanceof LocalVariableImpl) {
					LocalVariableImpl localVariable = (LocalVariableImpl) e;
					if (localVariable.getIndex() == var.getIndex()) {
						addNode(varAssNodes, n);
					}
				}
			}

			// the assignment with the earliest line is the declaration, as in identifyDeclaration
			IStmtNode decl = null;
			int minLine = Integer.MAX_VALUE;
			for (IStmtNode node : varAssNodes) {
				if (node.getLineNumbers().size() != 0 && Collections.min(node.getLineNumbers()) < minLine) {
					minLine = Collections.min(node.getLineNumbers());
					decl = node;
				}
			}
			if (decl != null)
				addNode(variableDecls, decl);
		}

		return variableDecls;
	}

	public static boolean identifyDeclaration(IStmtNode node, PDG method,
			boolean simple) {
		IExpression e = node.getExpression();

		if (e == null)
			return false;
		if (e instanceof LocalVariableImpl) {
			// find all nodes with the same variable
			ArrayList<IStmtNode> commonVar = new ArrayList<IStmtNode>();
			for (IStmtNode n : method.getNodes()) {
				// Expressions are matched by their toString() text, not by identity.
				if (!(n.equals(node))) {
					IExpression ne = n.getExpression();
					if (ne != null && ne.toString() != null
							&& ne.toString().equals(e.toString()))
						commonVar.add(n);
				}
			}
			// find the node which is a declaration by checking the line number
			IStmtNode minNode = node;
			// A node without line numbers is never reported as a local variable declaration.
			if (node.getLineNumbers().size() != 0) {
				int minLine = Collections.min(node.getLineNumbers());
				for (IStmtNode n : commonVar) {
					// A node without line numbers keeps Integer.MAX_VALUE, so it can never be the
					// earlier one.
					int min = Integer.MAX_VALUE;
					if (n.getLineNumbers().size() != 0)
						min = Collections.min(n.getLineNumbers());
					// Only a strictly earlier first line wins, e.g. an other node starting at line
					// 3 beats this node at lines {5, 6}. On a tie both nodes can count as
					// declarations.
					if (min < minLine) {
						if (simple) {
							minLine = min;
							minNode = n;
						} else if (complexDeclIdentification(n)) {
							minLine = min;
							minNode = n;
						}
					}
				}
				if (minNode.equals(node)) {
					return true;
				}
			}
		}
		if (e instanceof DataFieldImpl) {
			// find all nodes with the same data field
			ArrayList<IStmtNode> commonDataField = new ArrayList<IStmtNode>();
			for (IStmtNode n : method.getNodes()) {
				if (!(n.equals(node))) {
					IExpression ne = n.getExpression();
					if (ne != null && ne.toString() != null
							&& ne.toString().equals(e.toString()))
						commonDataField.add(n);
				}
			}
			// find the node which is a declaration by checking the line number
			IStmtNode minNode = node;
			if (node.getLineNumbers().size() != 0) {
				int minLine = Collections.min(node.getLineNumbers());
				for (IStmtNode n : commonDataField) {
					int min = Integer.MAX_VALUE;
					if (n.getLineNumbers().size() != 0)
						min = Collections.min(n.getLineNumbers());
					if (min < minLine) {
						if (simple) {
							minLine = min;
							minNode = n;
						} else if (complexDeclIdentification(n)) {
							minLine = min;
							minNode = n;
						}
					}
				}
				if (minNode.equals(node)) {
					return true;
				}
			} else {
				// A data field without line numbers is never a declaration, matching the local
				// variable case.
				return false;
			}
		}

		return false;
	}

	public static boolean complexDeclIdentification(IStmtNode n) {
		// we select only the declaration node if there are data dependencies on
		// this node
		if (n.getDataDependentNodes().size() != 0) {
			return true;
		}

		return false;
	}

	public static boolean checkMethodCall(boolean unknownMethod,
			boolean sdgMethod, IMethodCall mc, ClDG c) {
		// are unknown methods allowed
		if (unknownMethod)
			return true;
		// are methods from the SDG allowed
		else {
			if (sdgMethod) {
				// With sdgMethod set, any resolved callee is accepted, even if it is not in the
				// class c.
				if (mc.getCalledMethod() != null)
					return true;
			} else {
				// are methods from the current class allowed
				PDG calledMethod = mc.getCalledMethod();
				// A callee is only accepted if c has a PDG with the same name and description.
				if (c.getPDG(calledMethod.getMethodName(),
						calledMethod.getMethodDescription()) != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * adds a node to a list only if it does not contains the node
	 */
	public static void addNode(ArrayList<IStmtNode> list, IStmtNode node) {
		// contains() compares with equals and scans the whole list, so repeated adds cost linear
		// time each.
		if (!list.contains(node))
			list.add(node);
	}
}
