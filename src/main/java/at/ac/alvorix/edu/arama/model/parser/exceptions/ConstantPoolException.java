package at.ac.alvorix.edu.arama.model.parser.exceptions;

/**
 * A checked exception whose message carries the offending constant tag number.
 */
public class ConstantPoolException extends Exception {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -4617551241364146745L;

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param tagNr The invalid constant tag.
	 */
	public ConstantPoolException(final int tagNr) {
		super("Wrong constant tag: " + tagNr);
	}
}
