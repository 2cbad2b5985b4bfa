package at.ac.alvorix.edu.arama.model.parser.exceptions;

/**
 * ClDG of the target class not found.
 */
public class ClDGNotFoundException extends Exception {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -2962743053892950623L;

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param type Gesuchter Klassen-Typ.
	 */
	public ClDGNotFoundException(final String type) {
		// The type is only formatted into the message; a null type prints as "null".
		super(String.format("No ClDG for the class '%s' found!", type));
	}
}
