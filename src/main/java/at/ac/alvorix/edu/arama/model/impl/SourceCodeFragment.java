/*
 * Immutable value type for a source location made of a line number plus start and end positions on
 * that line. Equality and hashing use all three ints, so equal fragments can act as the same key
 * in hash-based sets and maps.
 */
package at.ac.alvorix.edu.arama.model.impl;

public class SourceCodeFragment {

    private final int _lineNr;
    private final int _startPos;
    private final int _endPos;

    public SourceCodeFragment(int lineNr, int startPos, int endPos) {
        _lineNr = lineNr;
        _startPos = startPos;
        _endPos = endPos;
    }

    public int getLineNr() {
        return _lineNr;
    }

    public int getStartPos() {
        return _startPos;
    }

    public int getEndPos() {
        return _endPos;
    }

    @Override
    public String toString() {
        return String.format("Linenr: %d, %d - %d", _lineNr, _startPos, _endPos);
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + _endPos;
		result = prime * result + _lineNr;
		result = prime * result + _startPos;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Requires the exact same class, so a subclass instance never equals a plain fragment even
		// with identical fields.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SourceCodeFragment other = (SourceCodeFragment) obj;
		if (_endPos != other._endPos)
			return false;
		if (_lineNr != other._lineNr)
			return false;
		if (_startPos != other._startPos)
			return false;
		return true;
	}

}
