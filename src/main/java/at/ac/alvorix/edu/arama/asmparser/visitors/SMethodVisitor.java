/*
 * Turns the bytecode of one method, as ASM replays it, into a PDG. The constructor creates the PDG
 * and parses the generic signature first, so parameter type data exists before any instruction
 * arrives. Each instruction, label, line number, try/catch block and local variable is then
 * forwarded to the matching PDG method in bytecode order. visitEnd calls finishPDG to close the
 * graph. Labels are passed as their toString text, so jump and switch targets are matched to label
 * positions by that text.
 */
package at.ac.alvorix.edu.arama.asmparser.visitors;

import at.ac.alvorix.edu.arama.asmparser.adapters.EmptyMethodVisitor;
import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.Factory;
import at.ac.alvorix.edu.arama.model.Identifier;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.util.OpcodesUtil;
import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.signature.SignatureReader;
import org.objectweb.asm.signature.SignatureVisitor;

/**
 * {@link MethodVisitor} that populates an instance of {@link PDG}
 * 
 */
public class SMethodVisitor extends EmptyMethodVisitor {

	private final PDG _pdg;

	/**
	 * Constructor that creates a new {@link PDG}
	 * 
	 * @param cdg
	 *            the class the PDG belongs to
	 * @param access
	 *            access flags
	 * @param name
	 *            the name of the method
	 * @param description
	 *            the method's type descriptor (see {@link Type})
	 * @param signature
	 *            the signature of the method or null if the method parameters,
	 *            return type and exceptions do not use generic types
	 * @param exceptions
	 *            the internal names of the method's exceptions or null
	 */
	public SMethodVisitor(ClDG cdg, int access, String name,
			String description, String signature, String[] exceptions) {
		log("startMethodParse", cdg, name, description, signature, exceptions);
		_pdg = Factory.createPDG(cdg, access, name, description, signature,
				exceptions);

		if (Util.isNotEmpty(signature)) {
			SignatureVisitor sigVisitor = new SMethodSigVisitor(_pdg);
			SignatureReader sr = new SignatureReader(signature);
			sr.accept(sigVisitor);
		}
	}

	@Override
	public void visitMethodInsn(int opcode, String owner, String name,
			String desc) {
		String opStr = OpcodesUtil.getOpcodeName(opcode);
		log("visitMethodInsn", opStr + ":" + opcode, owner, name, desc);
		_pdg.addMethodCall(opcode, owner, name, desc);
	}

	@Override
	public void visitInsn(int opcode) {
		log("visitInsn", OpcodesUtil.getOpcodeName(opcode));
		// Opcodes that OpcodesUtil marks as duplicates get their own handler, and those it marks
		// as casts are dropped. Every other zero-operand instruction goes to handleInstruction.
		if (OpcodesUtil.isDuplicateOpcode(opcode)) {
			_pdg.handleDuplicateInstruction(opcode);
		} else if (!OpcodesUtil.isCastOpcode(opcode)) {
			// ignore casts
			_pdg.handleInstruction(opcode);
		}

	}

	@Override
	public void visitLdcInsn(Object cst) {
		log("handleConstantInstruction", cst);
		_pdg.handleConstantInstruction(cst);
	}

	@Override
	public void visitIntInsn(int opcode, int operand) {
		log("visitIntInsn", OpcodesUtil.getOpcodeName(opcode), operand);
		// NEWARRAY passes on its operand, the primitive element type code. For the other
		// int-operand instructions, only the opcode reaches the PDG.
		if (opcode == Opcodes.NEWARRAY) {
			_pdg.handleNewArrayInstruction(opcode, operand);
		} else {
			_pdg.handleInstruction(opcode);
		}

	}

	@Override
	public void visitVarInsn(int opcode, int operand) {
		String strOp = OpcodesUtil.getOpcodeName(opcode);
		log("visitVarInsn", strOp, operand);
		// The operand is the local variable slot index.
		_pdg.addExpressionInfluence(opcode, operand);
	}

	@Override
	public void visitTypeInsn(int opcode, String type) {
		log("visitTypeInsn", OpcodesUtil.getOpcodeName(opcode), type);
		_pdg.handleTypeInstruction(opcode, type);
	}

	@Override
	public void visitFieldInsn(int opcode, String owner, String name,
			String desc) {
		String opStr = OpcodesUtil.getOpcodeName(opcode);
		log("visitFieldInsn", opStr, owner, name, desc);
		_pdg.addDatafieldInfluence(opcode, owner, name, desc);
	}

	@Override
	public void visitLabel(Label label) {
		log("visitLabel", label);
		// The label's text is the key shared with the jump, switch and try/catch callbacks, so all
		// of them must pass the same form.
		_pdg.addLabel(label.toString());
	}

	@Override
	public void visitJumpInsn(int opcode, Label label) {
		String strOp = OpcodesUtil.getOpcodeName(opcode);
		log("visitJumpInsn", strOp, label);
		_pdg.addJumpInfo(label.toString(), opcode);
	}

	@Override
	public void visitIincInsn(int varIndex, int increment) {
		log("visitIincInsn", varIndex, increment);
		// Only the slot index is passed; the increment amount is not given to the PDG.
		_pdg.handleIncrementInstruction(varIndex);
	}

	@Override
	public void visitTableSwitchInsn(int min, int max, Label dflt,
			Label[] labels) {
		log("visitTableSwitchInsn", min, max, dflt, labels);
		// A table switch covers a dense key range, so label i belongs to key min + i. For example,
		// min = 5 with three labels gives keys 5, 6 and 7.
		int[] keys = new int[labels.length];
		String[] lbls = new String[labels.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = min + i;
			lbls[i] = labels[i].toString();
		}
		_pdg.addSwitchCaseJumpInfo(dflt.toString(), keys, lbls);

	}

	@Override
	public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
		log("visitLookupSwitchInsn", dflt, "Keys: " + Util.arr2str(keys),
				labels);
		// A lookup switch already supplies its keys, so only the labels are converted to text.
		String[] lbls = new String[labels.length];
		for (int i = 0; i < labels.length; i++) {
			lbls[i] = labels[i].toString();
		}
		_pdg.addSwitchCaseJumpInfo(dflt.toString(), keys, lbls);
	}

	@Override
	public void visitTryCatchBlock(Label start, Label end, Label handler,
			String type) {
		log("visitTryCatchBlock", start, end, handler, type);
		_pdg.registerTryCatchFinallyBlock(start, end, handler, type);
	}

	@Override
	public void visitLocalVariable(String name, String desc, String signature,
			Label start, Label end, int index) {
		log("visitLocalVariable", "Name:" + name, "Descr:" + desc, "Sig:"
				+ signature, "Start: " + start, "End:" + end, "Index: " + index);
		Identifier identifier = _pdg.addExpressionInfo(name, desc, signature,
				start, end, index);
		// Parameters were already typed from the method signature in the constructor, so a generic
		// signature is parsed only for a local whose slot has no parameter.
		if (Util.isNotEmpty(signature) && _pdg.getParameter(index) == null) {
			// parameter is done by method-signature-visitor
			SignatureVisitor sigVisitor = new STypeSignatureVisitor(identifier);
			SignatureReader sr = new SignatureReader(signature);
			sr.accept(sigVisitor);
		}

	}

	@Override
	public void visitLineNumber(int line, Label start) {
		log("visitLineNumber", line, start);
		_pdg.setLineNumber(line);
	}

	@Override
	public void visitMultiANewArrayInsn(String desc, int dims) {
		log("visitMultiANewArrayInsn", desc, dims);
		_pdg.multidimensionArrayInsn(desc, dims);
	}

	@Override
	public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
		log("visitAnnotation", desc, visible);
		return new SAnnotationVisitor(desc, visible);
	}

	@Override
	public void visitEnd() {
		log("visitEnd");
		// Must stay last. ASM calls visitEnd after every other callback of the method, so the PDG
		// is finished only once all instructions are in.
		_pdg.finishPDG();
	}

	/**
	 * Logs a message to the logger of {@link SMethodVisitor}
	 * 
	 * @param methodName
	 * @param objects
	 */
	private void log(String methodName, Object... objects) {
		Util.logINFO(getClass(), methodName, objects);
	}

}
