package at.ac.alvorix.edu.arama.asmparser.adapters;

import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * ClassVisitor that only logs each callback at debug level. It builds nothing and passes nothing
 * on. Every interface method must be present because it implements the interface directly.
 */
public class EmptyClassVisitor implements ClassVisitor {

    public void visit(
        int version,
        int access,
        String name,
        String signature,
        String superName,
        String[] interfaces)
    {
        Util.logDEBUG(getClass(), "visit", version, access, name, signature, superName, interfaces);
    }

    public void visitSource(String source, String debug) {
        Util.logDEBUG(getClass(), "visitSource", source, debug);
    }

    public void visitOuterClass(String owner, String name, String desc) {
        Util.logDEBUG(getClass(), "visitOuterClass", owner, name, desc);
    }

    /**
     * Returning null tells ASM to skip the annotation's contents. The same holds for fields and
     * methods below.
     */
    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
        Util.logDEBUG(getClass(), "visitAnnotation", desc, visible);
        return null;
    }

    public void visitAttribute(Attribute attr) {
        Util.logDEBUG(getClass(), "visitAttribute", attr);
    }

    public void visitInnerClass(String name, String outerName, String innerName, int access) {
        Util.logDEBUG(getClass(), "visitInnerClass", name, outerName, innerName, access);
    }

    public FieldVisitor visitField(
        int access,
        String name,
        String desc,
        String signature,
        Object value)
    {
        Util.logDEBUG(getClass(), "visitField", access, name, desc, signature, value);
        return null;
    }

    public MethodVisitor visitMethod(
        int access,
        String name,
        String desc,
        String signature,
        String[] exceptions)
    {
        Util.logDEBUG(getClass(), "visitMethod", access, name, desc, signature, exceptions);
        return null;
    }

    public void visitEnd() {
        Util.logDEBUG(getClass(), "visitEnd");
    }
}
