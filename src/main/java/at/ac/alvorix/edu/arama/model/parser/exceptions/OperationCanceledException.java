package at.ac.alvorix.edu.arama.model.parser.exceptions;

/**
 * Thrown when an operation was canceled.
 */
public class OperationCanceledException extends Exception {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3517781757193497787L;

}
