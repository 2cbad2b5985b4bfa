package at.ac.alvorix.edu.arama.util;

import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.Opcodes;

/**
 * Verfügt über diverse Hilfsmethoden für Operationscodes.
 */
public class OpcodesUtil {

	/**
	 * Alle bekannten Stack-Operationen.
	 */
	private static final Map<Integer, String> _codes;
	
	static {
		// Filled once at class load and only read afterwards by getOpcodeName.
		_codes = new HashMap<Integer, String>();
		
		// The F_ frame kinds and T_ array element types are not instructions, but their small
		// values coincide with opcode values.
		_codes.put(Opcodes.F_NEW, "F_NEW");
		_codes.put(Opcodes.F_FULL, "F_FULL");
		_codes.put(Opcodes.F_APPEND, "F_APPEND");
		_codes.put(Opcodes.F_CHOP, "F_CHOP");
		_codes.put(Opcodes.F_SAME, "F_SAME");
		_codes.put(Opcodes.F_SAME1, "F_SAME1");
		_codes.put(Opcodes.T_BOOLEAN, "T_BOOLEAN");
		_codes.put(Opcodes.T_CHAR, "T_CHAR");
		_codes.put(Opcodes.T_FLOAT, "T_FLOAT");
		_codes.put(Opcodes.T_DOUBLE, "T_DOUBLE");
		_codes.put(Opcodes.T_BYTE, "T_BYTE");
		_codes.put(Opcodes.T_SHORT, "T_SHORT");
		_codes.put(Opcodes.T_INT, "T_INT");
		_codes.put(Opcodes.T_LONG, "T_LONG");
		// Instruction entries come after the F_ and T_ entries and replace them on equal keys, so
		// 4 resolves to ICONST_1, and only F_NEW (-1) keeps its frame name.
		_codes.put(Opcodes.NOP, "NOP");
		_codes.put(Opcodes.ACONST_NULL, "ACONST_NULL");
		_codes.put(Opcodes.ICONST_M1, "ICONST_M1");
		_codes.put(Opcodes.ICONST_0, "ICONST_0");
		_codes.put(Opcodes.ICONST_1, "ICONST_1");
		_codes.put(Opcodes.ICONST_2, "ICONST_2");
		_codes.put(Opcodes.ICONST_3, "ICONST_3");
		_codes.put(Opcodes.ICONST_4, "ICONST_4");
		_codes.put(Opcodes.ICONST_5, "ICONST_5");
		_codes.put(Opcodes.LCONST_0, "LCONST_0");
		_codes.put(Opcodes.LCONST_1, "LCONST_1");
		_codes.put(Opcodes.FCONST_0, "FCONST_0");
		_codes.put(Opcodes.FCONST_1, "FCONST_1");
		_codes.put(Opcodes.FCONST_2, "FCONST_2");
		_codes.put(Opcodes.DCONST_0, "DCONST_0");
		_codes.put(Opcodes.DCONST_1, "DCONST_1");
		_codes.put(Opcodes.IALOAD, "IALOAD");
		_codes.put(Opcodes.LALOAD, "LALOAD");
		_codes.put(Opcodes.FALOAD, "FALOAD");
		_codes.put(Opcodes.DALOAD, "DALOAD");
		_codes.put(Opcodes.AALOAD, "AALOAD");
		_codes.put(Opcodes.BALOAD, "BALOAD");
		_codes.put(Opcodes.CALOAD, "CALOAD");
		_codes.put(Opcodes.SALOAD, "SALOAD");
		_codes.put(Opcodes.IASTORE, "IASTORE");
		_codes.put(Opcodes.LASTORE, "LASTORE");
		_codes.put(Opcodes.FASTORE, "FASTORE");
		_codes.put(Opcodes.DASTORE, "DASTORE");
		_codes.put(Opcodes.AASTORE, "AASTORE");
		_codes.put(Opcodes.BASTORE, "BASTORE");
		_codes.put(Opcodes.CASTORE, "CASTORE");
		_codes.put(Opcodes.SASTORE, "SASTORE");
		_codes.put(Opcodes.POP, "POP");
		_codes.put(Opcodes.POP2, "POP2");
		_codes.put(Opcodes.DUP, "DUP");
		_codes.put(Opcodes.DUP_X1, "DUP_X1");
		_codes.put(Opcodes.DUP_X2, "DUP_X2");
		_codes.put(Opcodes.DUP2, "DUP2");
		_codes.put(Opcodes.DUP2_X1, "DUP2_X1");
		_codes.put(Opcodes.DUP2_X2, "DUP2_X2");
		_codes.put(Opcodes.SWAP, "SWAP");
		_codes.put(Opcodes.IADD, "IADD");
		_codes.put(Opcodes.LADD, "LADD");
		_codes.put(Opcodes.FADD, "FADD");
		_codes.put(Opcodes.DADD, "DADD");
		_codes.put(Opcodes.ISUB, "ISUB");
		_codes.put(Opcodes.LSUB, "LSUB");
		_codes.put(Opcodes.FSUB, "FSUB");
		_codes.put(Opcodes.DSUB, "DSUB");
		_codes.put(Opcodes.IMUL, "IMUL");
		_codes.put(Opcodes.LMUL, "LMUL");
		_codes.put(Opcodes.FMUL, "FMUL");
		_codes.put(Opcodes.DMUL, "DMUL");
		_codes.put(Opcodes.IDIV, "IDIV");
		_codes.put(Opcodes.LDIV, "LDIV");
		_codes.put(Opcodes.FDIV, "FDIV");
		_codes.put(Opcodes.DDIV, "DDIV");
		_codes.put(Opcodes.IREM, "IREM");
		_codes.put(Opcodes.LREM, "LREM");
		_codes.put(Opcodes.FREM, "FREM");
		_codes.put(Opcodes.DREM, "DREM");
		_codes.put(Opcodes.INEG, "INEG");
		_codes.put(Opcodes.LNEG, "LNEG");
		_codes.put(Opcodes.FNEG, "FNEG");
		_codes.put(Opcodes.DNEG, "DNEG");
		_codes.put(Opcodes.ISHL, "ISHL");
		_codes.put(Opcodes.LSHL, "LSHL");
		_codes.put(Opcodes.ISHR, "ISHR");
		_codes.put(Opcodes.LSHR, "LSHR");
		_codes.put(Opcodes.IUSHR, "IUSHR");
		_codes.put(Opcodes.LUSHR, "LUSHR");
		_codes.put(Opcodes.IAND, "IAND");
		_codes.put(Opcodes.LAND, "LAND");
		_codes.put(Opcodes.IOR, "IOR");
		_codes.put(Opcodes.LOR, "LOR");
		_codes.put(Opcodes.IXOR, "IXOR");
		_codes.put(Opcodes.LXOR, "LXOR");
		_codes.put(Opcodes.I2L, "I2L");
		_codes.put(Opcodes.I2F, "I2F");
		_codes.put(Opcodes.I2D, "I2D");
		_codes.put(Opcodes.L2I, "L2I");
		_codes.put(Opcodes.L2F, "L2F");
		_codes.put(Opcodes.L2D, "L2D");
		_codes.put(Opcodes.F2I, "F2I");
		_codes.put(Opcodes.F2L, "F2L");
		_codes.put(Opcodes.F2D, "F2D");
		_codes.put(Opcodes.D2I, "D2I");
		_codes.put(Opcodes.D2L, "D2L");
		_codes.put(Opcodes.D2F, "D2F");
		_codes.put(Opcodes.I2B, "I2B");
		_codes.put(Opcodes.I2C, "I2C");
		_codes.put(Opcodes.I2S, "I2S");
		_codes.put(Opcodes.LCMP, "LCMP");
		_codes.put(Opcodes.FCMPL, "FCMPL");
		_codes.put(Opcodes.FCMPG, "FCMPG");
		_codes.put(Opcodes.DCMPL, "DCMPL");
		_codes.put(Opcodes.DCMPG, "DCMPG");
		_codes.put(Opcodes.IRETURN, "IRETURN");
		_codes.put(Opcodes.LRETURN, "LRETURN");
		_codes.put(Opcodes.FRETURN, "FRETURN");
		_codes.put(Opcodes.DRETURN, "DRETURN");
		_codes.put(Opcodes.ARETURN, "ARETURN");
		_codes.put(Opcodes.RETURN, "RETURN");
		_codes.put(Opcodes.ARRAYLENGTH, "ARRAYLENGTH");
		_codes.put(Opcodes.ATHROW, "ATHROW");
		_codes.put(Opcodes.MONITORENTER, "MONITORENTER");
		_codes.put(Opcodes.MONITOREXIT, "MONITOREXIT");
		_codes.put(Opcodes.IINC, "IINC");
		_codes.put(Opcodes.MULTIANEWARRAY, "MULTIANEWARRAY");
		_codes.put(Opcodes.NEW, "NEW");
		_codes.put(Opcodes.ANEWARRAY, "ANEWARRAY");
		_codes.put(Opcodes.CHECKCAST, "CHECKCAST");
		_codes.put(Opcodes.INSTANCEOF, "INSTANCEOF");
		_codes.put(Opcodes.GETSTATIC, "GETSTATIC");
		_codes.put(Opcodes.PUTSTATIC, "PUTSTATIC");
		_codes.put(Opcodes.GETFIELD, "GETFIELD");
		_codes.put(Opcodes.PUTFIELD, "PUTFIELD");
		_codes.put(Opcodes.INVOKEVIRTUAL, "INVOKEVIRTUAL");
		_codes.put(Opcodes.INVOKESPECIAL, "INVOKESPECIAL");
		_codes.put(Opcodes.INVOKESTATIC, "INVOKESTATIC");
		_codes.put(Opcodes.INVOKEINTERFACE, "INVOKEINTERFACE");
		_codes.put(Opcodes.INVOKEDYNAMIC, "INVOKEDYNAMIC");
		_codes.put(Opcodes.IFEQ, "IFEQ");
		_codes.put(Opcodes.IFNE, "IFNE");
		_codes.put(Opcodes.IFLT, "IFLT");
		_codes.put(Opcodes.IFGE, "IFGE");
		_codes.put(Opcodes.IFGT, "IFGT");
		_codes.put(Opcodes.IFLE, "IFLE");
		_codes.put(Opcodes.IF_ICMPEQ, "IF_ICMPEQ");
		_codes.put(Opcodes.IF_ICMPNE, "IF_ICMPNE");
		_codes.put(Opcodes.IF_ICMPLT, "IF_ICMPLT");
		_codes.put(Opcodes.IF_ICMPGE, "IF_ICMPGE");
		_codes.put(Opcodes.IF_ICMPGT, "IF_ICMPGT");
		_codes.put(Opcodes.IF_ICMPLE, "IF_ICMPLE");
		_codes.put(Opcodes.IF_ACMPEQ, "IF_ACMPEQ");
		_codes.put(Opcodes.IF_ACMPNE, "IF_ACMPNE");
		_codes.put(Opcodes.GOTO, "GOTO");
		_codes.put(Opcodes.JSR, "JSR");
		_codes.put(Opcodes.IFNULL, "IFNULL");
		_codes.put(Opcodes.IFNONNULL, "IFNONNULL");
		_codes.put(Opcodes.BIPUSH, "BIPUSH");
		_codes.put(Opcodes.SIPUSH, "SIPUSH");
		_codes.put(Opcodes.NEWARRAY, "NEWARRAY");
		_codes.put(Opcodes.LDC, "LDC");
		_codes.put(Opcodes.TABLESWITCH, "TABLESWITCH");
		_codes.put(Opcodes.LOOKUPSWITCH, "LOOKUPSWITCH");
		_codes.put(Opcodes.ILOAD, "ILOAD");
		_codes.put(Opcodes.LLOAD, "LLOAD");
		_codes.put(Opcodes.FLOAD, "FLOAD");
		_codes.put(Opcodes.DLOAD, "DLOAD");
		_codes.put(Opcodes.ALOAD, "ALOAD");
		_codes.put(Opcodes.ISTORE, "ISTORE");
		_codes.put(Opcodes.LSTORE, "LSTORE");
		_codes.put(Opcodes.FSTORE, "FSTORE");
		_codes.put(Opcodes.DSTORE, "DSTORE");
		_codes.put(Opcodes.ASTORE, "ASTORE");
		_codes.put(Opcodes.RET, "RET");
		
	}
	
	/**
	 * Ist der uebergebene Operationscode ein "Return"-Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isReturnOpcode(final int opcode) {
		// This relies on the six return opcodes IRETURN to RETURN being consecutive; ATHROW is not
		// counted.
		if ((opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein "const" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isConstOpcode(final int opcode) {
		// ACONST_NULL and ICONST_M1 count as const; BIPUSH, SIPUSH and LDC do not.
		if ((opcode >= Opcodes.ACONST_NULL && opcode <= Opcodes.DCONST_1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein "const" Befehl mit zwei 
	 * Operanden (long/double)?
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isDoublewordConstOpcode(final int opcode) {
		// Only the long and double constants take two stack slots; every other const opcode takes
		// one.
		if ((opcode != Opcodes.LCONST_0 && opcode != Opcodes.LCONST_1 
				&& opcode != Opcodes.DCONST_0 && opcode != Opcodes.DCONST_1)) {
			return false;
		}
		return true;
	} 
	
	/**
	 * Ist der uebergebene Operationscode ein "push" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isPushOpcode(final int opcode) {
		// Only these two push an immediate operand taken from the instruction itself.
		if ((opcode != Opcodes.BIPUSH && opcode != Opcodes.SIPUSH)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein "pop" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isPopOpcode(final int opcode) {
		// POP2 drops either one long or double value or two single-slot values.
		if ((opcode != Opcodes.POP && opcode != Opcodes.POP2)) {
			return false;
		}
		
		return true;
	}	
	
	/**
	 * Ist der uebergebene Operationscode ein "new" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isNewobjectOpcode(final int opcode) {
		if (opcode == Opcodes.NEW) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein "newArray" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isNewArrayOpcode(final int opcode) {
		// Only primitive arrays count here; ANEWARRAY and MULTIANEWARRAY return false.
		if (opcode == Opcodes.NEWARRAY) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein (binaerer) "op" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isOperationOpcode(final int opcode) {
		// IADD to LXOR spans arithmetic, shifts and bitwise ops; the negations inside that range
		// are excluded, so INEG gives false and ISHL gives true.
		if ((opcode >= Opcodes.IADD && opcode <= Opcodes.LXOR)
				&& !isUnaryOperationOpcode(opcode)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein (unärer) "op" Befehl, d.h.
	 * eine Negation (INEG bis DNEG).
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isUnaryOperationOpcode(final int opcode) {
		if ((opcode >= Opcodes.INEG && opcode <= Opcodes.DNEG)) {
			return true;
		}
		
		return false;
	}	
	
	/**
	 * Ist der uebergebene Operationscode ein "arrayload" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isArrayloadOpcode(final int opcode) {
		// IALOAD to SALOAD are consecutive and cover all eight element kinds; isArraystoreOpcode
		// uses the same layout.
		if ((opcode >= Opcodes.IALOAD && opcode <= Opcodes.SALOAD)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein "arraystore" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isArraystoreOpcode(final int opcode) {
		if ((opcode >= Opcodes.IASTORE && opcode <= Opcodes.SASTORE)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein "cast" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */	
	public static boolean isCastOpcode(final int opcode) {
		// I2L to I2S covers all fifteen primitive conversions, including I2B, I2C and I2S;
		// CHECKCAST is not counted.
		if ((opcode >= Opcodes.I2L && opcode <= Opcodes.I2S)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein "store" Befehl.<br>
	 * 
	 * Dazu zaehlen ISTORE bis ASTORE (lokale Variablen) sowie PUTFIELD
	 * und PUTSTATIC.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isStoreOpcode(final int opcode) {
		// ISTORE to ASTORE are the five local variable stores. IINC also writes a local but is not
		// counted, and array stores are left to isArraystoreOpcode.
		if (((opcode >= Opcodes.ISTORE && opcode <= Opcodes.ASTORE)
			|| (opcode == Opcodes.PUTFIELD) || (opcode == Opcodes.PUTSTATIC))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein "load" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isLoadOpcode(final int opcode) {
		// This mirrors isStoreOpcode; array loads are left to isArrayloadOpcode.
		if (((opcode >= Opcodes.ILOAD && opcode <= Opcodes.ALOAD)
				|| (opcode == Opcodes.GETFIELD)
				|| (opcode == Opcodes.GETSTATIC))) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Ist der uebergebene Operationscode ein "dup" Befehl.
	 * 
	 * @param opcode Operationscode.
	 * @return TRUE oder FALSE.
	 */
	public static boolean isDuplicateOpcode(int opcode) {
		// DUP to DUP2_X2 are the six duplicate variants; SWAP, right after them, is excluded.
		if (opcode >= Opcodes.DUP && opcode <= Opcodes.DUP2_X2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Ist der uebergebene Operationscode ein bedingter Sprung.
	 * 
	 * @param opcode Bytecode
	 * @return TRUE wenn IF...JUMP
	 */
	public static boolean isJumpOnConditionOpcode(int opcode) {
		// IFNULL, IFNONNULL, GOTO and the switches lie outside IFEQ to IF_ACMPNE and return false.
		if (opcode >= Opcodes.IFEQ && opcode <= Opcodes.IF_ACMPNE) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param opcode Operationscode.
	 * @return Name des Operationscodes oder <code>null</code>, falls unbekannt.
	 */
	public static String getOpcodeName(final int opcode) {
		// An unknown opcode gives null. For keys shared with frame or array type constants, the
		// instruction name is returned.
		return _codes.get(opcode);
	}
}
