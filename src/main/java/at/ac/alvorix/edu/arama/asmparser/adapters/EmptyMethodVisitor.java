/*
 * Implements every callback of ASM's MethodVisitor interface by only logging the callback name and
 * its arguments through Util.logDEBUG, with opcode ints turned into names by OpcodesUtil. The
 * annotation callbacks return null, which tells ASM to skip the annotation's contents. Nothing is
 * recorded, so a subclass can override just the callbacks it needs and inherit logging for the
 * rest.
 */
package at.ac.alvorix.edu.arama.asmparser.adapters;

import at.ac.alvorix.edu.arama.util.OpcodesUtil;
import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

public class EmptyMethodVisitor implements MethodVisitor {

    /**
     * Called only for annotation-interface methods with a default value; returning null makes ASM
     * skip that value.
     */
    public AnnotationVisitor visitAnnotationDefault() {
        Util.logDEBUG(getClass(), "visitAnnotationDefault");
        return null;
    }

    public AnnotationVisitor visitAnnotation(final String desc, boolean visible) {
        Util.logDEBUG(getClass(), "visitAnnotation", desc, visible);
        return null;
    }

    public AnnotationVisitor visitParameterAnnotation(final int parameter, final String desc, boolean visible) {
        Util.logDEBUG(getClass(), "visitParameterAnnotation", parameter, desc, visible);
        return null;
    }

    public void visitAttribute(final Attribute attr) {
        Util.logDEBUG(getClass(), "visitAttribute", attr);
    }

    public void visitCode() {
        Util.logDEBUG(getClass(), "visitCode");
    }

    /**
     * With ClassReader.EXPAND_FRAMES, as Main passes, every frame arrives uncompressed, with
     * nLocal local and nStack stack types.
     */
    public void visitFrame(
        final int type,
        final int nLocal,
        final Object[] local,
        final int nStack,
        final Object[] stack)
    {
        Util.logDEBUG(getClass(), "visitFrame", "type:"+OpcodesUtil.getOpcodeName(type), "nLocal:"+nLocal, local,
            "nStack: "+nStack, stack);
    }

    public void visitInsn(int opcode) {
        Util.logDEBUG(getClass(), "visitInsn", OpcodesUtil.getOpcodeName(opcode));
    }

    /**
     * operand is the pushed value for BIPUSH or SIPUSH and the element type code for NEWARRAY.
     */
    public void visitIntInsn(int opcode, int operand) {
        Util.logDEBUG(getClass(), "visitIntInsn" , OpcodesUtil.getOpcodeName(opcode), operand);
    }

    /**
     * var is the local variable slot, e.g. slot 0 holds this in an instance method.
     */
    public void visitVarInsn(int opcode, int var) {
        Util.logDEBUG(getClass(), "visitVarInsn", OpcodesUtil.getOpcodeName(opcode), var);
    }

    public void visitTypeInsn(int opcode, String type) {
        Util.logDEBUG(getClass(), "visitTypeInsn", OpcodesUtil.getOpcodeName(opcode), type);
    }

    public void visitFieldInsn(
        int opcode,
        String owner,
        String name,
        String desc)
    {
        Util.logDEBUG(getClass(), "visitFieldInsn", OpcodesUtil.getOpcodeName(opcode), owner, name, desc);
    }

    public void visitMethodInsn(
        int opcode,
        String owner,
        String name,
        String desc)
    {
        Util.logDEBUG(getClass(), "visitMethodInsn", OpcodesUtil.getOpcodeName(opcode), owner, name, desc);
    }

    public void visitJumpInsn(int opcode, Label label) {
        Util.logDEBUG(getClass(), "visitJumpInsn", OpcodesUtil.getOpcodeName(opcode), label);
    }

    public void visitLabel(Label label) {
        Util.logDEBUG(getClass(), "visitLabel", label);
    }

    public void visitLdcInsn(Object cst) {
        Util.logDEBUG(getClass(), "visitLdcInsn", cst);
    }

    /**
     * Only IINC reaches this callback, so no opcode is passed or logged.
     */
    public void visitIincInsn(int var, int increment) {
        Util.logDEBUG(getClass(), "visitIincInsn" , var, increment);
    }

    /**
     * labels holds one target per key from min to max, e.g. min 1 and max 3 give 3 labels.
     */
    public void visitTableSwitchInsn(
        int min,
        int max,
        Label dflt,
        Label labels[])
    {
        Util.logDEBUG(getClass(), "visitTableSwitchInsn", min, max, dflt, labels);
    }

    public void visitLookupSwitchInsn(
        Label dflt,
        int keys[],
        Label labels[])
    {
        // keys goes through arr2str because an int array's own toString shows only type and hash.
        Util.logDEBUG(getClass(), "visitLookupSwitchInsn", dflt, "Keys: "+Util.arr2str(keys), labels);
    }

    public void visitMultiANewArrayInsn(final String desc, final int dims) {
        Util.logDEBUG(getClass(), "visitMultiANewArrayInsn", desc, dims);
    }

    /**
     * type is null for a handler that catches everything, as for finally blocks.
     */
    public void visitTryCatchBlock(
        Label start,
        Label end,
        Label handler,
        String type)
    {
        Util.logDEBUG(getClass(), "visitTryCatchBlock", "start:"+start, "end"+end, "handler:"+handler, type);
    }

    /**
     * signature is null unless the variable has a generic type, and index is the slot the variable
     * occupies between start and end.
     */
    public void visitLocalVariable(
        String name,
        String desc,
        String signature,
        Label start,
        Label end,
        int index)
    {
        Util.logDEBUG(getClass(), "visitLocalVariable", name, desc, signature, start, end, index);
    }

    public void visitLineNumber(int line, Label start) {
        Util.logDEBUG(getClass(), "visitLineNumber", line, start);
    }

    public void visitMaxs(int maxStack, int maxLocals) {
        Util.logDEBUG(getClass(), "visitMaxs", maxStack, maxLocals);
    }

    public void visitEnd() {
        Util.logDEBUG(getClass(), "visitEnd");
    }
}
