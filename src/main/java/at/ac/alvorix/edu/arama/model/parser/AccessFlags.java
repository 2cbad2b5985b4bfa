package at.ac.alvorix.edu.arama.model.parser;

import org.objectweb.asm.Opcodes;

/**
 * Zugriffsrechte.
 */
public abstract class AccessFlags {
	
	/**
	 * UML_VISIBILITY_PUBLIC
	 */
	private static final String UML_VISIBILITY_PUBLIC = "+ ";
	
	/**
	 * UML_VISIBILITY_PRIVATE
	 */
	private static final String UML_VISIBILITY_PRIVATE = "- ";
	
	/**
	 * UML_VISIBILITY_PACKAGE
	 */
	private static final String UML_VISIBILITY_PACKAGE = "~ ";
	
	/**
	 * UML_VISIBILITY_PROTECTED
	 */
	private static final String UML_VISIBILITY_PROTECTED = "# ";

	/**
	 * Creates a new instance of the class.
	 */
	private AccessFlags() {
		// The abstract class with a private constructor can be neither instantiated nor subclassed
		// from outside.
		super();
	}

	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag public ist, andernfalls FALSE.
	 */
	public static boolean isPublic(final int flag) {
		// Each check is a single bit test, so one flag value carrying several modifiers can
		// satisfy several of these methods at once.
		if (((flag & Opcodes.ACC_PUBLIC) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag private ist, andernfalls FALSE.
	 */
	public static boolean isPrivate(final int flag) {
		if (((flag & Opcodes.ACC_PRIVATE) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag protected ist, andernfalls FALSE.
	 */
	public static boolean isProtected(final int flag) {
		if (((flag & Opcodes.ACC_PROTECTED) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag static ist, andernfalls FALSE.
	 */
	public static boolean isStatic(final int flag) {
		if (((flag & Opcodes.ACC_STATIC) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag final ist, andernfalls FALSE.
	 */
	public static boolean isFinal(final int flag) {
		if (((flag & Opcodes.ACC_FINAL) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag super ist, andernfalls FALSE.
	 */
	public static boolean isSuper(final int flag) {
		if (((flag & Opcodes.ACC_SUPER) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag synchronized ist, andernfalls FALSE.
	 */
	public static boolean isSynchronized(final int flag) {
		if (((flag & Opcodes.ACC_SYNCHRONIZED) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag volatile ist, andernfalls FALSE.
	 */
	public static boolean isVolatile(final int flag) {
		if (((flag & Opcodes.ACC_VOLATILE) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag transient ist, andernfalls FALSE.
	 */
	public static boolean isTransient(final int flag) {
		if (((flag & Opcodes.ACC_TRANSIENT) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag native ist, andernfalls FALSE.
	 */
	public static boolean isNative(final int flag) {
		if (((flag & Opcodes.ACC_NATIVE) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag Interface ist, andernfalls FALSE.
	 */
	public static boolean isInterface(final int flag) {
		if (((flag & Opcodes.ACC_INTERFACE) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag abstract ist, andernfalls FALSE.
	 */
	public static boolean isAbstract(final int flag) {
		if (((flag & Opcodes.ACC_ABSTRACT) != 0)) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return TRUE, wenn das Flag package ist, andernfalls FALSE.
	 */
	public static boolean isPackage(final int flag) {
		// Package visibility has no bit of its own; it is the absence of all three visibility
		// bits, e.g. ACC_STATIC alone gives true.
		if ((flag & 
				(Opcodes.ACC_PUBLIC | Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED)) 
				== 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param flag Flag.
	 * @return String-Repräsentation des Access-Levels.
	 */
	public static String getAccessLevel(final int flag) {
		// Modifiers are joined in the fixed order private, public, abstract, protected, final,
		// static. Example: ACC_PUBLIC | ACC_STATIC gives "public static " with a trailing space,
		// while flag 0 gives an empty string.
		String accessLevel = "";
		String sep = "";
		
		if (AccessFlags.isPrivate(flag)) {
			accessLevel += "private";
			sep = " ";
		}
		
		if (AccessFlags.isPublic(flag)) {
			accessLevel += sep + "public";
			sep = " ";
		}
		
		// Interfaces carry the abstract bit implicitly, so it is not printed for them.
		if (AccessFlags.isAbstract(flag) && !AccessFlags.isInterface(flag)) {
			accessLevel += sep + "abstract";
			sep = " ";
		}
		
		if (AccessFlags.isProtected(flag)) {
			accessLevel += sep + "protected";
			sep = " ";
		}
		
		if (AccessFlags.isFinal(flag)) {
			accessLevel += sep + "final";
			sep = " ";
		}
		
		if (AccessFlags.isStatic(flag)) {
			accessLevel += sep + "static";
		}
		
		return accessLevel + sep;
	}
	
	/**
	 * @param flag Flag.
	 * @return UML-Sichtbarkeitssymbol des Flags.
	 */
	public static String getVisibilityForUML(final int flag) {
		// The first matching bit in the order private, protected, public decides, so a value with
		// several visibility bits maps to the first match.
		if (isPrivate(flag)) {
			return UML_VISIBILITY_PRIVATE;
		}
		
		if (isProtected(flag)) {
			return UML_VISIBILITY_PROTECTED;
		}
		
		if (isPublic(flag)) {
			return UML_VISIBILITY_PUBLIC;
		}
		
		// This is only checked with assertions enabled; otherwise any flag reaching here yields
		// the package symbol.
		assert isPackage(flag) : "Invalid access flag: " + flag;
		
		return UML_VISIBILITY_PACKAGE;
	}
}
