/*
 * Collects the class names that appear as direct type arguments of a generic type signature and
 * adds them to the given identifier's type info. The public constructor starts at depth 0, and
 * each visitTypeArgument call returns a new child visitor one level deeper that is marked
 * TYPE_ARGUMENT. Only class types seen by a child at depth 1 are recorded, while the outer type
 * and deeper nested arguments are only logged. visitEnd clears the visit kind inherited from the
 * adapter.
 */
package at.ac.alvorix.edu.arama.asmparser.visitors;

import at.ac.alvorix.edu.arama.model.Identifier;
import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.signature.SignatureVisitor;

/*
 * Type Signature Syntax:
 * 
 * TypeSignature:
 *   ClassTypeSignature
 * TypeVariableSignature
 * ArrayTypeSignature
 * 
 * ClassTypeSignature:
 *     L ('\'')  identifier ('/' identifier)*  TypeArguments* (.Identifier TypeArguments* )*  ;
 *     
 *  TypeArguments:
 *  	< TypeArgument+ >
 *  
 *  TypeVariableSignature:
 *  	T Identifier ('\'')
 *  
 *  ArrayTypeSignature:
 *  	[ TypeSignature
 * 
 *
 */
public class STypeSignatureVisitor extends SignatureVisitorAdapter {

	private final Identifier _id;
	private final int _depth;

	public STypeSignatureVisitor(Identifier id) {
		this(id,0);
	}
	
	private STypeSignatureVisitor(Identifier id,int depth) {
		Util.logDEBUG(this.getClass(), "Constructor");
		_id = id;
		_depth= depth;
	}
	
	@Override
	public void visitFormalTypeParameter(String name) {
		Util.logDEBUG(this.getClass(), "visitFormalTypeParameter", name);
	}

	@Override
	public void visitBaseType(char descriptor) {
		Util.logDEBUG(this.getClass(), "visitBaseType", descriptor);
	}

	@Override
	public void visitTypeVariable(String name) {
		Util.logDEBUG(this.getClass(), "visitTypeVariable", name);
	}

	@Override
	public void visitClassType(String name) {
		Util.logDEBUG(this.getClass(), "visitClassType", name);
		// Example: for List<Map<String,Integer>>, List is seen at depth 0 and skipped, Map at
		// depth 1 is added, and String and Integer at depth 2 are skipped.
		if (_visitType == VisitType.TYPE_ARGUMENT && _depth<2) {
			_id.getTypeInfo().addTypeArgument(Util.normalizeClassName(name));
		}
	}

	@Override
	public void visitInnerClassType(String name) {
		Util.logDEBUG(this.getClass(), "visitInnerClassType", name);

	}

	@Override
	public SignatureVisitor visitTypeArgument(char wildcard) {
		Util.logDEBUG(this.getClass(), "visitTypeArgument", wildcard);
		// A fresh visitor per type argument keeps each nesting level's depth separate, while the
		// shared identifier gathers every accepted argument in one place.
		STypeSignatureVisitor visitor=new STypeSignatureVisitor(_id,_depth+1);
		visitor._visitType = VisitType.TYPE_ARGUMENT;
		return visitor;
	}

	@Override
	public void visitEnd() {
		Util.logDEBUG(this.getClass(),"visitEnd");
		reset();
	}

}
