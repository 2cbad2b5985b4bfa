/*
 * Reads a class's generic signature and records each formal type parameter with its bound in the
 * class model. A formal parameter name sets the visit type, and the last class type seen becomes
 * the bound. On visitEnd the pair goes into the ClDG and the state is cleared for the next
 * parameter.
 */
package at.ac.alvorix.edu.arama.asmparser.visitors;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.signature.SignatureVisitor;

public class SClassSigVisitor extends SignatureVisitorAdapter {

	private final ClDG _cldg;

	private String _formalTypeParam;
	private String _classType;

	public SClassSigVisitor(ClDG cldg) {
		log("Constructor", "_");
		_cldg = cldg;
	}

	@Override
	public void visitFormalTypeParameter(String name) {
		log("visitFormalTypeParameter", name);
		_formalTypeParam = name;
		_visitType = VisitType.FORMAL_TYPE_PARAM;
	}

	@Override
	public void visitBaseType(char descriptor) {
		log("visitBaseType", descriptor);
	}

	@Override
	public void visitTypeVariable(String name) {
		log("visitTypeVariable", name);
	}

	@Override
	public void visitClassType(String name) {
		log("visitClassType", name);
		_classType = name;
	}

	@Override
	public void visitInnerClassType(String name) {
		log("visitInnerClassType", name);
	}

	@Override
	public SignatureVisitor visitTypeArgument(char wildcard) {
		log("visitTypeArgument", wildcard);
		return this;
	}

	/**
	 * Only a formal-type-parameter visit is recorded, so the superclass and interface class types,
	 * which arrive after reset, are not taken as bounds. Clearing both fields keeps one bound from
	 * leaking into the next parameter.
	 */
	public void visitEnd() {
		log("visitEnd");
		if (_visitType == VisitType.FORMAL_TYPE_PARAM) {
			_cldg.addFormalTypeParam(_formalTypeParam, _classType);
		}
		reset();
		_classType = null;
		_formalTypeParam = null;
	}

	private void log(String method, Object... args) {
		Util.logINFO(getClass(), method, args);
	}

}
