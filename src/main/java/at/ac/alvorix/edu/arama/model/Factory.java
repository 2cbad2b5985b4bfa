/*
 * Static creation point for the model: each method builds the matching implementation class, so
 * callers work only with the interfaces. The slicing-criterion helpers resolve a class name and a
 * line number in three steps: the class in the SDG, the method holding the line, then the
 * statement node at that line. They throw the exception for the first step that finds nothing.
 * Both data-field creators share the SDG's table of fields, keyed by class and field name.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.enums.ESlicingType;
import at.ac.alvorix.edu.arama.model.impl.ClDGImpl;
import at.ac.alvorix.edu.arama.model.impl.DataFieldImpl;
import at.ac.alvorix.edu.arama.model.impl.LocalVariableImpl;
import at.ac.alvorix.edu.arama.model.impl.MethodCallImpl;
import at.ac.alvorix.edu.arama.model.impl.NodeImpl;
import at.ac.alvorix.edu.arama.model.impl.PDGImpl;
import at.ac.alvorix.edu.arama.model.impl.ParameterImpl;
import at.ac.alvorix.edu.arama.model.impl.SDGImpl;
import at.ac.alvorix.edu.arama.model.impl.SlicingCriterionImpl;
import at.ac.alvorix.edu.arama.model.parser.exceptions.ClDGNotFoundException;
import at.ac.alvorix.edu.arama.model.parser.exceptions.NodeNotFoundException;
import at.ac.alvorix.edu.arama.model.parser.exceptions.PDGNotFoundException;

import java.util.List;

public final class Factory {
	
	/**
	 * Not instantiable; all members are static.
	 */
	private Factory() {
		// private constructor
	}

	public static SDG createSDG() {
		return new SDGImpl();
	}

	public static PDG createPDG(ClDG cdg, int access, String name, String description, String signature, String[] exceptions) {
		return new PDGImpl(cdg, access, name, description, signature, exceptions);
	}

	public static IStmtNode createNode(PDG pdg, String label, int currentLineNr) {
		return new NodeImpl(pdg, label, currentLineNr);
	}
	
	public static IStmtNode createStartNode(PDG pdg) {
		IStmtNode node = new NodeImpl(pdg, PDG.NODE_START_LABEL, 0);
		node.setStartNode();
		return node;
	}

	public static IStmtNode createEndNode(PDG pdg) {
		IStmtNode node = new NodeImpl(pdg, PDG.NODE_END_LABEL, 0);
		node.setEndNode();
		return node;
	}
	
	public static ISlicingCriterion createBackwardSlicingCriterion(PDG pdg, IStmtNode stmt) {
		return new SlicingCriterionImpl(pdg, stmt, ESlicingType.BACKWARD_SLICING);
	}
	
	/**
	 * For example, a line in class "p.A" with no PDG covering it raises PDGNotFoundException
	 * before any node lookup.
	 */
	public static ISlicingCriterion backwardSlicingCrit(SDG sdg, String className, int lineNr) throws ClDGNotFoundException, PDGNotFoundException, NodeNotFoundException {
		ClDG cldg = sdg.getClass(className);
		if (cldg == null)
			throw new ClDGNotFoundException(className);
		
		PDG pdg = cldg.getPDG(lineNr);
		if (pdg == null)
			throw new PDGNotFoundException(className, lineNr);
		
		// The same line number selects both the PDG and the statement inside it.
		IStmtNode node = pdg.getNode(lineNr);
		if (node == null)
			throw new NodeNotFoundException(className, pdg, lineNr);
		
		return createBackwardSlicingCriterion(pdg, node);
	}
	
	public static ISlicingCriterion createForwardSlicingCriterion(PDG pdg, IStmtNode stmt) {
		return new SlicingCriterionImpl(pdg, stmt, ESlicingType.FORWARD_SLICING);
	}
	
	public static ISlicingCriterion forwardSlicingCrit(SDG sdg, String className, int lineNr) throws ClDGNotFoundException, PDGNotFoundException, NodeNotFoundException {
		ClDG cldg = sdg.getClass(className);
		if (cldg == null)
			throw new ClDGNotFoundException(className);
		
		PDG pdg = cldg.getPDG(lineNr);
		if (pdg == null)
			throw new PDGNotFoundException(className, lineNr);
		
		IStmtNode node = pdg.getNode(lineNr);
		if (node == null)
			throw new NodeNotFoundException(className, pdg, lineNr);
		
		return createForwardSlicingCriterion(pdg, node);
	}
	
	public static ILocalVariable createLocalVariable(SDG sdg, int operand) {
		return new LocalVariableImpl(sdg, operand);
	}

	public static ClDG createCDG(SDG sdg, String className) {
		return new ClDGImpl(sdg, className);
	}

	public static IDataField createDataField(ClDG cldg, int access, String name, String desc, String signature, Object value) {
		// A field already known to the SDG under this class and name, such as one registered by
		// the four-argument overload, is completed with the declaration data and removed from the
		// SDG's table, so earlier references keep pointing at the same object.
		IDataField df = cldg.getSDG().getDatafield(cldg.getClassName(), name);
		if (df != null) {
			((DataFieldImpl) df).setData(cldg, access, name, desc, signature);
			cldg.getSDG().removeDatafield(cldg.getClassName(), df);
			return df;
		} else {
			// No earlier entry: a new field is built, including the constant value.
			return new DataFieldImpl(cldg, access, name, desc, signature, value);
		}
	}

	public static IDataField createDataField(SDG sdg, String className, String fieldName, String desc) {
		// Get-or-create: the first call registers the new field in the SDG, so later calls with
		// the same class and name return that object until the declaring-class overload takes it
		// out.
		IDataField field = sdg.getDatafield(className, fieldName);
		if (field == null) {
			field = new DataFieldImpl(sdg, fieldName, className, desc);
			sdg.addDatafield(className, field);
		}
		return field;
	}

	public static IParameter createParameter(SDG sdg, TypeInfo typeInfo, int index) {
		return new ParameterImpl(sdg, typeInfo, index);
	}

	public static IMethodCall createMethodcall(PDG pdg, int opcode, String owner, String name, String desc, List<IExpression> paramList, IStmtNode node) {
		return new MethodCallImpl(pdg, opcode, owner, name, desc, paramList, node);
	}

	public static IMethodCall createMethodcall(PDG pdg, String owner, IStmtNode node) {
		return new MethodCallImpl(pdg, owner, node);
	}
}
