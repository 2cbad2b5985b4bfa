package at.ac.alvorix.edu.arama.util;

import at.ac.alvorix.edu.arama.asmparser.visitors.SClassSigVisitor;
import at.ac.alvorix.edu.arama.asmparser.visitors.SClassVisitor;
import at.ac.alvorix.edu.arama.asmparser.visitors.SFieldVisitor;
import at.ac.alvorix.edu.arama.asmparser.visitors.SMethodSigVisitor;
import at.ac.alvorix.edu.arama.asmparser.visitors.SMethodVisitor;
import at.ac.alvorix.edu.arama.asmparser.visitors.SParameterSigVisitor;
import at.ac.alvorix.edu.arama.asmparser.visitors.SReturnTypeSigVisitor;
import at.ac.alvorix.edu.arama.model.impl.NodeImpl;
import at.ac.alvorix.edu.arama.model.impl.PDGImpl;
import at.ac.alvorix.edu.arama.model.impl.StackVisitor;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.objectweb.asm.Label;

/**
 * Static-only helper that holds the settings read from conf/application.properties and the console
 * logging switches. Both paths are relative to the working directory.
 */
public abstract class Util {

	/**
	 * Key for the project path (Home path)
	 */
	public final static String KEY_PROJECT_HOME = "project.home";
	public final static String KEY_GRAPHVIZ_FOLDER = "graphviz.folder";
	
	public final static String KEY_SOURCE_FOLDER = "slicing.project.src";

	public final static String KEY_OUTPUT_FOLDER = "slicing.project.bin";

	public final static String KEY_RESTRICT_TO_PACKAGE = "slicing.project.pkg";
	
	public final static String KEY_JAR_FILES = "slicing.jarfiles";

	public final static String KEY_LOG = "app.log";
	public final static String KEY_LOG_LEVEL = "app.log.level";
	
	/**
	 * Log file
	 */
	private static final String LOG_FILE = "logs/parsing.log";

	/**
	 * Config file
	 */
	private static final String CONFIG_FILE = "conf/application.properties";

	private static final Map<Class<?>, String> LOG_CLASSES = new HashMap<Class<?>, String>();
	/**
	 * A class logs only if it is in LOG_ENABLED and also has a prefix in LOG_CLASSES.
	 * SFieldVisitor, NodeImpl and the signature visitors have prefixes but stay silent until they
	 * are added here.
	 */
	private static final Set<Class<?>> LOG_ENABLED = new HashSet<Class<?>>();
	static {		
		//Classes which should be activated and logged
		LOG_ENABLED.add(SClassVisitor.class);
		LOG_ENABLED.add(StackVisitor.class);
		LOG_ENABLED.add(SMethodVisitor.class);
		LOG_ENABLED.add(PDGImpl.class);
		
		//LOG Classes
		LOG_CLASSES.put(SClassVisitor.class, "SClassVisitor->");		
		LOG_CLASSES.put(SFieldVisitor.class, "  SFieldVisitor->");
		LOG_CLASSES.put(PDGImpl.class, "    PDG -> ");
		LOG_CLASSES.put(StackVisitor.class, "      STACK ");
		LOG_CLASSES.put(SMethodVisitor.class, "  SMethodVisitor->");
		LOG_CLASSES.put(SClassSigVisitor.class, "  SClassSigVisitor->");
		LOG_CLASSES.put(NodeImpl.class, "  Node->");
		LOG_CLASSES.put(SMethodSigVisitor.class, "  SMethodSigVisitor->");
		LOG_CLASSES.put(SParameterSigVisitor.class, "  SParameterSigVisitor->");
		LOG_CLASSES.put(SReturnTypeSigVisitor.class, "  SReturnTypeSigVisitor->");		
	}
	

	/**
	 * These initializers run in textual order before the static block below. Moving that block
	 * above them would let LOG = false reset the flag it read from the file.
	 */
	private static Properties props = new Properties();
	private static boolean LOG = false;
	private static Logger logger = null;
	
	/**
	 * Get the prefix for a specific class if logable. If not logable <br/>
	 * null is returned 
	 * @param clazz the class to check
	 * @return the prefix or null if not configured for logging
	 */
	private static String getClassPrefix(Class<?> clazz) {
		// The assert only checks with -ea. Without it, an enabled class that lacks a prefix
		// returns null and its messages are dropped.
		if (LOG_ENABLED.contains(clazz)) {
			String prefix = LOG_CLASSES.get(clazz);
			assert prefix != null : "Prefix missing";
			return prefix;
		}
		return null;
	}

	/**
	 * Check if a specific file exists
	 * @param fileName to check
	 * @return true if the file exists
	 */
	public static boolean fileExists(String fileName) {
		return new File(fileName).exists();
	}
	
	/**
	 * Activates or deactivates logging.
	 * @param loggingActive true if logging is possible/intended
	 */
	public static void initializeForPluginUsage(Boolean loggingActive){
		// Only switches the flag; no file handler or logger is created, and log() keeps writing to
		// standard out. A null argument throws on unboxing.
		LOG = loggingActive;
	}


	/*
	 * Static initializer for the utility. Loads the properties and initializes
	 * file logging if desired.
	 */
	static {
		FileInputStream fis = null;
		try {
			// Without the config file, props stays empty, getString returns null for every key and
			// LOG keeps its current value.
			if (fileExists(CONFIG_FILE)) {
				fis = new FileInputStream(CONFIG_FILE);
				props.load(fis);

				// Logging defaults to on when the file exists but has no app.log key.
				LOG = Util.getBool(KEY_LOG, true);
				if (LOG) {
					// append=false truncates logs/parsing.log on every start. The logs directory
					// must already exist, or the exception is printed and the rest of the logger
					// setup is skipped.
					Handler fh = new FileHandler(LOG_FILE, false);
					fh.setFormatter(new LoggingFormatter());
					logger = Logger.getLogger("ParseLogger");
					logger.addHandler(fh);
					Level level = Level.ALL;
					try {
						// A missing app.log.level makes Level.parse throw on null; the trace is
						// printed and ALL stays in effect.
						level = Level.parse(props.getProperty(Util.KEY_LOG_LEVEL));
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					logger.setLevel(level);
					logger.log(Level.INFO, "Application started at " + Calendar.getInstance().getTime());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (Exception ignore) {
					throw new RuntimeException(ignore);
				}
			}
		}
	}

	/**
	 * Re-format class names like it is in the bytecode. 
	 * (e.g. xxx/aaa/bbb/ccc/Ddd or Lxxx/aaa/bbb/ccc/Ddd;)
	 * to a valid class name
	 * (e.g. xxx.aaa.bbb.ccc.Ddd)
	 * @param className 
	 * @return the class name with dots
	 */
	public static String normalizeClassName(String className) {
		// Example: "Ljava/lang/String;" becomes "java.lang.String" and "java/util/List" becomes
		// "java.util.List". The name must be non-empty, or charAt(0) throws.
		String normalizedClassname = className.replace('/', '.');

		if (normalizedClassname.endsWith(";")) {
			normalizedClassname = normalizedClassname.substring(0,normalizedClassname.length() - 1);
		}
		if (normalizedClassname.charAt(0) == 'L') {
			return normalizedClassname.substring(1);
		}
		return normalizedClassname;
	}

	/**
	 * Get a string from the configuration properties file
	 * @param key
	 * @return the string corresponding to a specific key
	 */
	public static String getString(String key) {		
		return props.getProperty(key);
	}

	/**
	 * Get a string array from the configuration properties  file. The delimiter
	 * is a comma
	 * @param key
	 * @return
	 */
	public static String[] getStringArray(String key) {
		if (props.containsKey(key)) {
			// Values are not trimmed, so "a.jar, b.jar" yields "a.jar" and " b.jar".
			return props.getProperty(key).split(",");
		}
		else {
			// A missing key yields an empty array, never null.
			return new String[0];
		}
	}

	/**
	 * Get a boolean value from the configuration properties file
	 * @param key to retrieve the boolean
	 * @param defaultVal the default, if the key did not exist in the file
	 * @return val
	 */
	public static boolean getBool(String key, boolean defaultVal) {
		if (props.containsKey(key)) {
			// Boolean.valueOf is true only for "true" in any case. Any other value, such as "yes",
			// gives false rather than the default.
			return Boolean.valueOf(props.getProperty(key)).booleanValue();
		}
		else {
			return defaultVal;
		}
	}

	/**
	 * Build a message for logging
	 * @param prefix
	 * @param clazz
	 * @param methodName
	 * @param args
	 * @return
	 */
	private static String getMessage(String prefix, Class<?> clazz, String methodName, Object... args) {
		StringBuilder sb = new StringBuilder().append(prefix).append(methodName).append(" (");

		// The first argument is appended as is; arrays are expanded only from the second argument
		// on. Example: prefix "P ", method "visit", args "a" and int[]{1,2} give "P visit (a,
		// [1,2])".
		if (args.length > 0) {
			sb.append(args[0]);
			
			for (int i=1;i<args.length;i++) {
				if (args[i] != null && args[i].getClass().isArray()) {
					if (args[i] instanceof int[]) {
						sb.append(", " + arr2str((int[]) args[i]));
					}
					else if (args[i] instanceof String[]) {
						sb.append(", " + arr2str((String[]) args[i]));
					}
					else if (args[i] instanceof Label[]) {
						sb.append(", " + arr2str((Label[]) args[i]));
					}
					else {
						sb.append(", " + arr2str((Object[]) args[i]));
					}
				}
				else {
					sb.append(", " + args[i]);
				}
			}
		}

		sb.append(")");
		return sb.toString();
	}

	/**
	 * Log message with info level
	 * @param clazz
	 * @param methodName
	 * @param args
	 */
	public static void logINFO(Class<?> clazz, String methodName, Object... args) {
		if (!LOG) {
			return;
		}

		String prefix = getClassPrefix(clazz);
		if (prefix != null) {
			log(Level.INFO, getMessage(prefix, clazz, methodName, args));
		}
	}

	/**
	 * Log a message with debug level
	 * @param clazz
	 * @param methodName
	 * @param args
	 */
	public static void logDEBUG(Class<?> clazz, String methodName, Object... args) {
		if (!LOG) {
			return;
		}

		String prefix = getClassPrefix(clazz);
		if (prefix != null) {
			// Debug output is tagged Level.CONFIG, since java.util.logging has no DEBUG level.
			log(Level.CONFIG, getMessage(prefix, clazz, methodName, args));
		}
	}

	/**
	 * Log a message with WARN level
	 * @param clazz
	 * @param methodName
	 * @param args
	 */
	public static void logWARN(Class<?> clazz, String methodName, Object... args) {
		if (!LOG) {
			return;
		}

		String prefix = getClassPrefix(clazz);
		if (prefix != null) {
			log(Level.WARNING, getMessage(prefix,clazz,methodName,args));
		}
	}
	
	public static final boolean isEmpty(String str){
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}

	public static final boolean isNotEmpty(String str){
		return !isEmpty(str);
	}

	
	/**
	 * Log a message with error level
	 * @param clazz
	 * @param methodName
	 * @param args
	 */
	public static void logERROR(Class<?> clazz, String methodName, Object... args) {
		if (!LOG) {
			return;
		}
		
		String prefix = getClassPrefix(clazz);
		if (prefix != null) {
			log(Level.SEVERE, getMessage(prefix,clazz, methodName, args));
		}
	}

	/**
	 * Print message to stream
	 * @param level the log level
	 * @param msg message to print
	 */
	public static void log(Level level, String msg) {		
		// The level is not used here; the message always goes to standard out while LOG is set.
		if (LOG) {
			System.out.println(msg);
		}						
	}
	
	/**
	 * Convert array of objects to string representation
	 * @param arr to convert
	 * @return the string representation
	 */
	@SuppressWarnings("unused")
	public static <T> String arr2str(T[] arr) {
		StringBuilder sb = new StringBuilder("[");
		// Example: {"x","y"} gives "[x,y]", and an empty array gives "[]".
		if (arr.length > 0) {
			sb.append(arr[0]);
			for (int i=1;i<arr.length;i++) {
				sb.append("," + arr[i]);
			}
		}
		return sb.append("]").toString();
	}

	/**
	 * Convert array of ints to string representation 
	 * @param ints to convert
	 * @return the string representation of the int array
	 */
	public static StringBuilder arr2str(int[] ints) {
		// Returns the builder rather than a String, so callers can keep appending.
		StringBuilder sb = new StringBuilder("[");
		if (ints.length > 0) {
			sb.append(ints[0]);
			for (int i=1;i<ints.length;i++) {
				sb.append("," + ints[i]);
			}
		}
		return sb.append("]");
	}

	/**
	 * Convert set of object to string representation, separated with a comma
	 * @param set
	 * @return the string representation
	 */
	public static <T> StringBuilder set2str(Set<T> set) {
		StringBuilder sb = new StringBuilder("[");
		String sep = "";
		// Element order follows the set's iteration order.
		for (T t : set) {
			sb.append(sep).append(t);
			sep = ",";
		}
		return sb.append("]");
	}

	/**
	 * Get the simple name of a class without package definition, but also any parent (outer) class defintions
	 * @param str contains the full class name
	 * @return the class name without package or parent class(es)
	 */
	public static String getSimpleClassName(String str) {
		// Example: "a.b.Outer$Inner" gives "Inner". With no dot, lastIndexOf returns -1 and the
		// whole string is kept.
		String simpleName = str.substring(str.lastIndexOf('.')+1);
		if (simpleName.contains("$")) {
			return simpleName.substring(simpleName.lastIndexOf('$')+1);
		}
		return simpleName;
	}
	
	/**
	 * Convert a list to set
	 */		
	@SuppressWarnings("unused")
	public static <T> Set<T> list2Set(List<T> lst){
		// Duplicates collapse and list order is lost.
		Set<T> _set = new HashSet<T>();
		_set.addAll(lst);
		return _set;		
	}
	

	/**
	 * No instantiation
	 */
	private Util() {			
	}
}
