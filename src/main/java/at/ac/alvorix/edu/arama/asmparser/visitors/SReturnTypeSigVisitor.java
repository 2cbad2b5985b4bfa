/*
 * Records the direct type arguments of a method's generic return type on the PDG's return
 * parameter. Each type argument is read by a new visitor one level deeper, and only depth 1
 * entries are added. For List<Map<K, V>>, the return type gets Map, while K and V, at depth 2, are
 * dropped.
 */
package at.ac.alvorix.edu.arama.asmparser.visitors;

import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.signature.SignatureVisitor;

public class SReturnTypeSigVisitor extends SignatureVisitorAdapter {
	private final PDG _pdg;
	private final int _depth;

	public SReturnTypeSigVisitor(PDG pdg) {
		this(pdg, 0);
	}

	public SReturnTypeSigVisitor(PDG pdg, int depth) {
		_pdg = pdg;
		_depth = depth;
	}

	@Override
	public SignatureVisitor visitTypeArgument(char wildcard) {
		Util.logDEBUG(getClass(), "visitTypeArgument", wildcard);
		SReturnTypeSigVisitor visitor = new SReturnTypeSigVisitor(_pdg,
				_depth + 1);
		visitor._visitType = VisitType.TYPE_ARGUMENT;
		return visitor;
	}

	@Override
	public void visitClassType(String name) {
		if (_visitType == VisitType.TYPE_ARGUMENT && _depth == 1) {
			String normalizedName = Util.normalizeClassName(name);
			_pdg.getReturnParam().addTypeArgument(normalizedName);
		}
	}

	public void visitEnd() {
	}

	@Override
	public void visitBaseType(char descriptor) {
		Util.logDEBUG(getClass(), "visitBaseType", descriptor);
	}

	@Override
	public void visitTypeVariable(String name) {
		Util.logDEBUG(getClass(), "visitTypeVariable", name);
		// Type variables are added as their bare name, without the class-name normalization
		// applied to class types.
		if (_depth == 1) {
			_pdg.getReturnParam().addTypeArgument(name);
		}
	}
}
