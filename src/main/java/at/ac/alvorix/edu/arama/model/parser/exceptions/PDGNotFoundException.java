package at.ac.alvorix.edu.arama.model.parser.exceptions;

/**
 * PDG not found.
 */
public class PDGNotFoundException extends Exception {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -6781028308988091510L;

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param type The class type.
	 * @param lineNr The line number.
	 */
	public PDGNotFoundException(final String type, final int lineNr) {
		// Type and line are kept only in the message text, not as fields.
		super(String.format("No method in class %s line %d found!", type, 
				lineNr));
	}
}
