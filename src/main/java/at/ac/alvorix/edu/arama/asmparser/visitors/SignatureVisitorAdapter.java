/*
 * Base for ASM signature visitors that tracks in _visitType which part of a signature is being
 * visited. Each navigation method returns this, so later callbacks land on the same instance. The
 * superclass, interface and exception entries assert that no kind is set yet, so reset must run
 * between them. Leaf callbacks throw NotImplementedException unless a subclass overrides them,
 * except visitInnerClassType, which does nothing.
 */
package at.ac.alvorix.edu.arama.asmparser.visitors;

import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.signature.SignatureVisitor;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

public abstract class SignatureVisitorAdapter implements SignatureVisitor {
	
	protected enum VisitType {FORMAL_TYPE_PARAM,PARAMETER_TYPE,TYPE_ARGUMENT,RETURN_TYPE,INTERFACE,SUPERCLASS,ARRAY_TYPE,EXCEPTION_TYPE}

	/**
	 * A null value means no signature part is active, which the asserting entry methods require.
	 */
	protected VisitType _visitType;

	/**
	 * Subclasses call this at the end of a type so that the next superclass, interface or
	 * exception entry passes its assertion.
	 */
	protected void reset() {
		_visitType=null;
	}
	
	public final SignatureVisitor visitClassBound() {
		Util.logDEBUG(this.getClass(), "visitClassBound");
		return this;
	}

	public final SignatureVisitor visitArrayType() {
		Util.logDEBUG(this.getClass(), "visitArrayType");
		// The array kind overwrites any earlier kind without a check, unlike the asserting
		// entries.
		this._visitType=VisitType.ARRAY_TYPE;
		return this;
	}

	public final SignatureVisitor visitSuperclass() {
		Util.logDEBUG(this.getClass(), "visitSuperclass");
		// With assertions enabled, this fails when a kind from an earlier visit was never reset.
		assert _visitType==null : "_visitType must be null";
		this._visitType=VisitType.SUPERCLASS;
		return this;
	}

	public final SignatureVisitor visitInterfaceBound() {
		Util.logDEBUG(this.getClass(), "visitInterfaceBound");
		return this;
	}

	public final SignatureVisitor visitInterface() {
		Util.logDEBUG(this.getClass(), "visitInterface");
		assert _visitType==null : "_visitType must be null";
		this._visitType=VisitType.INTERFACE;
		return this;
	}

	/**
	 * Parameter types leave _visitType unchanged, so an earlier kind stays in effect.
	 */
	public SignatureVisitor visitParameterType() {
		Util.logDEBUG(this.getClass(), "visitParameterType");
		return this;
	}

	public SignatureVisitor visitReturnType() {
		Util.logDEBUG(this.getClass(), "visitReturnType");
		this._visitType=VisitType.RETURN_TYPE;
		return this;
	}

	public final SignatureVisitor visitExceptionType() {
		Util.logDEBUG(this.getClass(), "visitExceptionType");
		assert _visitType==null : "_visitType must be null";
		this._visitType=VisitType.EXCEPTION_TYPE;
		return this;
	}

	/**
	 * ASM calls this no-argument form for an unbounded wildcard, so nothing is recorded for it.
	 */
	public final void visitTypeArgument() {
		Util.logDEBUG(this.getClass(), "visitTypeArgument");
	}

	/**
	 * Subclasses must override each leaf callback that their signatures can reach, or parsing
	 * stops with an exception.
	 */
	public void visitFormalTypeParameter(String name) {
		throw new NotImplementedException();
	}

	public void visitBaseType(char descriptor) {
		throw new NotImplementedException();
	}

	public void visitTypeVariable(String name) {
		throw new NotImplementedException();
	}

	public void visitClassType(String name) {
		throw new NotImplementedException();
	}

	public void visitInnerClassType(String name) {
		// not implemented yet
		
	}

	public SignatureVisitor visitTypeArgument(char wildcard) {
		throw new NotImplementedException();
	}

}
