/*
 * Builds the class model (ClDG) for one class from ASM class callbacks and hands each method to
 * SMethodVisitor. The work is split into two phases by setInitiated. Before that call, header
 * data, fields, annotations, attributes, inner-class info and the source file are recorded, and
 * visitMethod returns null. After it, only methods are visited and every other callback is
 * ignored. Generic class signatures go to SClassSigVisitor, and field data goes to SFieldVisitor.
 */
package at.ac.alvorix.edu.arama.asmparser.visitors;

import at.ac.alvorix.edu.arama.asmparser.adapters.EmptyClassVisitor;
import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.Factory;
import at.ac.alvorix.edu.arama.model.SDG;
import at.ac.alvorix.edu.arama.model.parser.AccessFlags;
import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.signature.SignatureReader;
import org.objectweb.asm.signature.SignatureVisitor;

public class SClassVisitor extends EmptyClassVisitor {

	/**
	 * Created and registered with the SDG in the constructor, so the class is in the graph before
	 * any callback fills it.
	 */
	private final ClDG _cldg;

	private boolean isInitiated;

	/**
	 * The class name must already be normalized, with no '/'; the assert checks this only when
	 * assertions are enabled.
	 */
	public SClassVisitor(SDG sdg, String classname) {
		assert !classname.contains("/") : "Classname not normalized!";
		_cldg = Factory.createCDG(sdg, classname);
		sdg.addClass(_cldg);
		isInitiated = false;
	}

	@Override
	public void visit(int version, int access, String name, String signature,
			String superName, String[] interfaces) {
		if (!isInitiated) {
			_cldg.setAccess(access);
			_cldg.setSuperClass(superName);
			_cldg.setInterfaces(interfaces);
			log("visit", name, signature, superName, superName);
			// A null or empty signature means the class declares no generics, so no signature
			// parsing is done.
			if (Util.isNotEmpty(signature)) {
				SignatureVisitor sigVisitor = new SClassSigVisitor(_cldg);
				SignatureReader sr = new SignatureReader(signature);
				sr.accept(sigVisitor);
			}
		}
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc,
			String signature, String[] exceptions) {
		if (isInitiated) {
			log("visitMethod", access, name, desc, signature);
			MethodVisitor method = new SMethodVisitor(_cldg, access, name,
					desc, signature, exceptions);
			// The method visitor is wrapped in an ASM MethodAdapter, which forwards each call to
			// it.
			return new MethodAdapter(method);
		}
		// Returning null tells ASM to skip the method in the first phase.
		return null;
	}

	@Override
	public FieldVisitor visitField(int access, String name, String desc,
			String signature, Object value) {
		if (!isInitiated) {
			log("visitField", AccessFlags.getAccessLevel(access), name, desc,
					signature, value);
			FieldVisitor fieldVisitor = new SFieldVisitor(_cldg, access, name,
					desc, signature, value);
			return fieldVisitor;
		}
		return null;
	}

	@Override
	public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
		if (!isInitiated) {
			log("visitAnnotation", desc, visible);
			AnnotationVisitor visitor = new SAnnotationVisitor(desc, visible);
			return visitor;
		}
		return null;
	}

	@Override
	public void visitAttribute(Attribute attr) {
		if (!isInitiated) {
			log("visitAttribute", attr);
		}
	}

	@Override
	public void visitInnerClass(String name, String outerName,
			String innerName, int access) {
		// Only the entry that describes this class itself makes it an inner class. A method-local
		// class names no outer class; its outer class is the name before the last '$'.
		if (!isInitiated && _cldg.getClassName().equals(Util.normalizeClassName(name))) {
			log("visitInnerClass", name, outerName, innerName, access);
			String outer = (outerName != null) ? outerName : name.substring(0, name.lastIndexOf('$'));
			_cldg.setInnerclassInfo(Util.normalizeClassName(outer), innerName, access);
		}
	}

	@Override
	public void visitSource(String source, String debug) {
		if (!isInitiated) {
			log("visitSource", source, debug);
			_cldg.setSourceFile(source);
		}
	}

	@Override
	public void visitEnd() {
		super.visitEnd();
		log("visitEnd");
	}

	private void log(String method, Object... args) {
		Util.logINFO(getClass(), method, args);

	}

	/**
	 * Switches to the method phase. The assert rejects a second call, so this may be called only
	 * once.
	 */
	public void setInitiated() {
		assert _cldg != null;
		assert !isInitiated;
		isInitiated = true;
	}
}
