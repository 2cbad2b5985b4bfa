package at.ac.alvorix.edu.arama.model.parser.exceptions;

import at.ac.alvorix.edu.arama.model.PDG;

/**
 * Node not found.
 */
public class NodeNotFoundException extends Exception {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3669391171835366475L;

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param type The class type.
	 * @param pdg The PDG of the method.
	 * @param lineNr The line number.
	 */
	public NodeNotFoundException(final String type, final PDG pdg, 
			final int lineNr) {
		// pdg must not be null, since its method name is read while building the message.
		super(String.format("No node in %s.%s(...) line %d found!",  
				type, pdg.getMethodName(), lineNr));
	}
}
