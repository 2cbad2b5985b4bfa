package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.util.Util;

import org.objectweb.asm.Label;

/**
 * Hilfsklasse, welche zugehörige Labels zu einem TryCatchBlock enthält.
 */
class TryCatchBlockData {
	
	/**
	 * Start-Label des Blocks.
	 */
	private final Label _start;
	
	/**
	 * End-Label des Blocks.
	 */
	private final Label _end;
	
	/**
	 * Handler-Label des Blocks.
	 */
	private final Label _handler;
	
	/**
	 * Active flag
	 */
	private boolean _active = false;
	
	/**
	 * Type
	 */
	private final String _type;
	
	/**
	 * Creates a new instance of the class.
	 * 
	 * @param start The start label of the try block.
	 * @param end The end label of the try block.
	 * @param handler The handler label of the try block.
	 * @param type The type of the try/catch block.
	 */
	TryCatchBlockData(final Label start, final Label end, final Label handler, 
			final String type) {
		_start = start;
		_end = end;
		_handler = handler;
		// A null type marks a finally block, so it stays null instead of being normalized;
		// isFinallyBlock and toString depend on that.
		_type = type != null ? Util.normalizeClassName(type) : null;
	}
	
	/**
	 * Liefert TRUE, falls es sich um einen Finally-Block handelt, andernfalls FALSE.
	 *
	 * @return TRUE, falls es sich um einen Finally-Block handelt, andernfalls FALSE.
	 */
	boolean isFinallyBlock() {
		// A handler with no exception type is how a finally block is represented here.
		return _type == null;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return _start + " - " + _end + "-" + (_type == null ? "finally" : _type);
	}
	
	/**
	 * Das Start-Label.
	 * 
	 * @return Das Start-Label als String.
	 */
	public String getStartLabel() {
		return _start.toString();
	}
	
	/**
	 * Das End-Label.
	 * 
	 * @return Das End-Label als String.
	 */
	public String getEndLabel() {
		return _end.toString();
	}
	
	/**
	 * Das Handler-Label.
	 * 
	 * @return Das Handler-Label als String.
	 */
	public String getHandlerLabel() {
		return _handler.toString();
	}
	
	/**
	 * Setzt den Block aktiv, wenn das Label das Start-Label ist, und inaktiv,
	 * wenn es das End-Label ist.
	 * 
	 * @param label Label.
	 */
	void setActive(final String label) {
		// Labels are compared by their string form. A label that is neither start nor end leaves
		// the flag unchanged, and if both print the same, start wins.
		if (getStartLabel().equals(label)) {
			_active = true;
		} else if (getEndLabel().equals(label)) {
			_active = false;
		}
	}
	
	/**
	 * <code>true</code> wenn sich an der jeweiligen Position im Code dieser 
	 * TryCatch-Block befindet, andernfalls <code>false</code>.
	 * 
	 * @return Aktiv-Status des Blocks.
	 */
	public boolean isActive() {
		return _active;
	}
}
