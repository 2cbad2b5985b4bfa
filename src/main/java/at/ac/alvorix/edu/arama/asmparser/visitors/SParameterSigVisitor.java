/*
 * Fills in the generic type data of one method parameter, chosen by its local slot index, from
 * that parameter's part of the method signature. The top visitor has depth 0, and each type
 * argument gets a new visitor one level deeper; only depths 0 and 1 are recorded. For Map<String,
 * List<Integer>>, String and List are added as type arguments, while Integer, at depth 2, is
 * dropped.
 */
package at.ac.alvorix.edu.arama.asmparser.visitors;

import at.ac.alvorix.edu.arama.model.IParameter;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.signature.SignatureVisitor;

public class SParameterSigVisitor extends SignatureVisitorAdapter {

	private final PDG _pdg;
	private final int _index;
	private final int _depth;

	public SParameterSigVisitor(PDG pdg, int index) {
		this(pdg, index, 0);
	}

	public SParameterSigVisitor(PDG pdg, int index, int depth) {
		Util.logDEBUG(getClass(), "SParameterSignatureVisitor", depth, pdg,
				index);
		_pdg = pdg;
		_index = index;
		_depth = depth;
	}

	@Override
	public void visitTypeVariable(String name) {
		Util.logDEBUG(getClass(), "visitTypeVariable", name, _pdg);
		IParameter param = _pdg.getParameter(_index);
		// A type variable is the parameter's formal type at depth 0 and a direct type argument at
		// depth 1, as in visitClassType.
		if (_depth == 0) {
			param.getTypeInfo().setFormalType(name);
		} else if (_depth == 1) {
			param.getTypeInfo().addTypeArgument(name);
		}
	}

	@Override
	public void visitClassType(String name) {
		Util.logDEBUG(getClass(), "visitClassType" + _index, name);

		// At depth 0 the class type is the parameter's own type, which is not recorded here.
		if (_depth == 1) {
			IParameter param = _pdg.getParameter(_index);
			param.getTypeInfo().addTypeArgument(
					Util.normalizeClassName(name));
		}
	}

	@Override
	public void visitBaseType(char descriptor) {
		Util.logDEBUG(getClass(), "visitBaseType" + _index, descriptor);

	}

	@Override
	public SignatureVisitor visitTypeArgument(char wildcard) {
		Util.logDEBUG(getClass(), "visitTypeArgument" + _index, wildcard);
		return new SParameterSigVisitor(_pdg, _index, _depth + 1);
	}

	public void visitEnd() {

	}

}
