package at.ac.alvorix.edu.arama.model.parser.exceptions;

/**
 * Wird geworfen, wenn der Parser nicht in der Lage ist ein komplettes
 * Objekt zu erstellen.
 */
public class ParseException extends Exception {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 5418755647742227713L;

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param thrw Throwable.
	 */
	public ParseException(final Throwable thrw) {
		// Wraps the underlying cause so its stack trace stays attached.
		super(thrw);
	}
	
	/**
	 * Creates a new instance of the class.
	 * 
	 * @param msg Fehlermeldung.
	 */
	public ParseException(final String msg) {
		// Message-only variant with no cause.
		super(msg);
	}
}
