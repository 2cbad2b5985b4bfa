/*
 * Receives annotation callbacks from the class, field and method visitors and only logs each one
 * at debug level, recording nothing in the model.
 */
package at.ac.alvorix.edu.arama.asmparser.visitors;

import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.AnnotationVisitor;

public class SAnnotationVisitor implements AnnotationVisitor {

	public SAnnotationVisitor(String description, boolean visible) {
		Util.logDEBUG(getClass(), "Constructor", description, visible);
	}

	public void visit(String name, Object value) {
		Util.logDEBUG(getClass(), "visit", name, value);

	}

	public void visitEnum(String name, String desc, String value) {
		Util.logDEBUG(getClass(), "visitEnum", name, desc, value);

	}

	/**
	 * Returning this makes nested annotations and array elements pass through the same logging
	 * visitor instead of being skipped.
	 */
	public AnnotationVisitor visitAnnotation(String name, String desc) {
		Util.logDEBUG(getClass(), "visitAnnotation", name, desc);
		return this;
	}

	public AnnotationVisitor visitArray(String name) {
		Util.logDEBUG(getClass(), "visitArray", name);
		return this;
	}

	public void visitEnd() {
		Util.logDEBUG(getClass(), "visitEnd");
	}

}
