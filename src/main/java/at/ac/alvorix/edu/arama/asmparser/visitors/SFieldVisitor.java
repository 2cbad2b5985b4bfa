/*
 * Creates the model entry for one field as soon as ASM reports it, then parses any generic
 * signature into that entry's type information. Annotations on the field are only logged through
 * SAnnotationVisitor, and the attribute and end callbacks only log.
 */
package at.ac.alvorix.edu.arama.asmparser.visitors;

import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.Factory;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.signature.SignatureReader;
import org.objectweb.asm.signature.SignatureVisitor;

public class SFieldVisitor implements FieldVisitor {

	private final IDataField _dataField;

	public SFieldVisitor(ClDG cldg, int access, String name, String desc,
			String signature, Object value) {
		Util.logDEBUG(getClass(), "Constructor", access, name, desc, signature,
				value);
		_dataField = Factory.createDataField(cldg, access, name, desc,
				signature, value);
		// Signature parsing runs inside the constructor, so the field's generic type data is
		// filled in before ASM delivers any annotation or attribute of the field.
		if (Util.isNotEmpty(signature)) {
			SignatureVisitor sigVisitor = new STypeSignatureVisitor(_dataField);
			SignatureReader sr = new SignatureReader(signature);
			sr.accept(sigVisitor);
		}
	}

	public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
		Util.logDEBUG(getClass(), "visitAnnotation", desc, visible);
		return new SAnnotationVisitor(desc, visible);
	}

	public void visitAttribute(Attribute attr) {
		Util.logDEBUG(getClass(), "visitAttribute", attr);
	}

	public void visitEnd() {
		Util.logDEBUG(getClass(), "visitEnd");
	}

}
