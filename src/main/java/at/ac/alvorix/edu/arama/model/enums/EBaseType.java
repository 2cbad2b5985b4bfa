/*
 * Maps the single-character JVM descriptor codes for void and the primitive types to constants,
 * each with its word size: two for long and double, one for the rest. getBaseType looks a code up,
 * and getTypeInfo turns a field descriptor and an optional generic signature into a readable type
 * name and formal type.
 */
package at.ac.alvorix.edu.arama.model.enums;

import at.ac.alvorix.edu.arama.util.Util;

public enum EBaseType {
	VOID('V'),
	BOOLEAN('Z'),
	BYTE('B'),
	CHAR('C'),
	FLOAT('F'),
	INT('I'),
	SHORT('S'), 		
	DOUBLE('D', 2),
	LONG('J', 2);
	
	char _c;
	int _wordSize;
	
	EBaseType(char c) {
		this(c, 1);
	}
	
	EBaseType(char c, int wordSize) {
		_c = c;
		_wordSize = wordSize;
	}
	
	/**
	 * Throws a RuntimeException when no constant uses the given character.
	 */
	public static EBaseType getBaseType(char c) {
		for (EBaseType b : values()) {
			if (b._c == c) {
				return b;
			}
		}
		throw new RuntimeException("No type for character '" + c + "' defined!");
	}
	
	public static String[] getTypeInfo(String desc, String signature) {
		assert !Util.isEmpty(desc) : "Description must not be empty";
		
		String type = getTypeInfoFromDescription(desc);
		String formalType = null;
		if (signature != null) {
			// Drops the first and last character of the signature and keeps the rest as the formal
			// type.
			formalType = signature.substring(1, signature.length()-1);
		}
		return new String[] { type, formalType };
	}
	
	private static String getTypeInfoFromDescription(String desc) {
		assert !Util.isEmpty(desc) : "Description must not be empty";

		// Array dimensions are discarded: "[[I" gives "int", and "[Ljava/lang/String;" gives
		// "java.lang.String".
		while (desc.startsWith("[")) {
			desc = desc.substring(1);
		}
		
		if (desc.length() == 1) {	// primitive type
			char typeChar = desc.charAt(0);
			for (EBaseType type : values()) {
				if (type._c == typeChar) {
					return type.name().toLowerCase();
				}
			}
		}
		desc = desc.substring(1, desc.length()-1).replace('/', '.');
		
		return desc;
	}
	
	public int getWordSize() {
		return _wordSize;
	}
	
	public String getChar() {
		return Character.toString(_c);
	}
	
}
