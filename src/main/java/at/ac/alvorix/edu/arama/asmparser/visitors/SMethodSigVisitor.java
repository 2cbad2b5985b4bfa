package at.ac.alvorix.edu.arama.asmparser.visitors;

import at.ac.alvorix.edu.arama.model.IParameter;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.signature.SignatureVisitor;

/**
 * Walks a generic method signature. It gives each parameter its own visitor and records formal
 * type parameters on the PDG.
 */
public class SMethodSigVisitor extends SignatureVisitorAdapter {

	private final PDG _pdg;

	private String _formalTypeParam;

	private String _classType;

	private int _paramIndex = 0;
	private final int _depth;

	public SMethodSigVisitor(PDG pdg) {
		// In an instance method, slot 0 holds this, so the first parameter starts at slot 1.
		this(pdg, pdg.isStatic() ? 0 : 1);
	}

	private SMethodSigVisitor(PDG pdg, int depth) {
		Util.logDEBUG(getClass(), "SMethodSignatureVisitor (depth = " + depth
				+ ")");
		_pdg = pdg;
		_depth = depth;
		_paramIndex = pdg.isStatic() ? 0 : 1;
	}

	@Override
	public SignatureVisitor visitParameterType() {
		Util.logDEBUG(getClass(), "visitParameterType");
		// The PDG must already hold a parameter for this slot. A null here throws.
		IParameter p = _pdg.getParameter(_paramIndex);
		SParameterSigVisitor visitor = new SParameterSigVisitor(_pdg,
				_paramIndex);
		// Advances by the parameter's slot count. For example, in an instance method taking (long,
		// int), if the long reports size 2, it sits at slot 1 and the int at slot 3. An array
		// takes one slot, as in ParamWrapper.
		_paramIndex += p.isArray() ? 1 : p.getIndexSize();
		return visitor;
	}

	@Override
	public void visitFormalTypeParameter(String name) {
		Util.logDEBUG(getClass(), "visitFormalTypeParameter", name);
		_formalTypeParam = name;
		_visitType = VisitType.FORMAL_TYPE_PARAM;
	}

	@Override
	public void visitBaseType(char descriptor) {
		Util.logDEBUG(getClass(), "visitBaseType", descriptor);
	}

	@Override
	public void visitInnerClassType(String name) {
		Util.logDEBUG(getClass(), "visitInnerClassType", name);
	}

	@Override
	public void visitTypeVariable(String name) {
		Util.logDEBUG(getClass(), "visitTypeVariable", name);
	}

	@Override
	public void visitClassType(String name) {
		Util.logDEBUG(getClass(), "visitClassType", name, _depth);
		// The last class type seen is the bound of the current formal type parameter.
		_classType = name;
	}

	@Override
	public SignatureVisitor visitTypeArgument(char wildcard) {
		Util.logDEBUG(getClass(), "visitTypeArgument", wildcard);
		// The child visitor starts at the current slot and is marked TYPE_ARGUMENT, so its
		// visitEnd records no formal type parameter.
		SMethodSigVisitor visitor = new SMethodSigVisitor(_pdg, _depth + 1);
		visitor._visitType = VisitType.TYPE_ARGUMENT;
		visitor._paramIndex = _paramIndex;
		return visitor;
	}

	@Override
	public SignatureVisitor visitReturnType() {
		// Return type information goes to its own visitor and does not move the parameter slot.
		return new SReturnTypeSigVisitor(_pdg);
	}

	public void visitEnd() {
		Util.logDEBUG(getClass(), "visitEnd");
		if (_visitType == VisitType.FORMAL_TYPE_PARAM) {
			_pdg.addFormalTypeParam(_formalTypeParam, _classType);
		}
		reset();
		_classType = null;
		_formalTypeParam = null;
	}
}
