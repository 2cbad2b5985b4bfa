/*
 * A mutable holder for slice-based cohesion figures (tightness, coverage, overlap) and four call
 * counters, plus two lists of class names kept free of repeats. Values are set from outside, and
 * nothing is computed here. toString flattens everything into a single separator-joined row, in
 * which each list appears only as its size. The lists can only grow through their add methods,
 * because the getters return read-only views.
 */
package at.ac.alvorix.edu.mkesse.slicemetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CCMetrics {

	private float _tightness;
	private float _minCoverage;
	private float _maxCoverage;
	private float _coverage;
	private float _overlap;

	// from method of the base pdg to another one

	// how often this was called
	private float _called;
	// how often this was calling
	private float _calling;

	// from, to another class (other than the slicing criteria was done for)

	// how often this was called
	private float _calledInter;
	// how often this was calling
	private float _callingInter;

	/**
	 * Both lists stay free of duplicate names only because additions go through
	 * addDistinctClassCaller and addDistinctClassCalling, and the getters return unmodifiable
	 * views.
	 */
	private List<String> _distinctClassCallers = new ArrayList<String>();
	private List<String> _distinctClassCalling = new ArrayList<String>();

	public float getTightness() {
		return _tightness;
	}

	public void setTightness(float tightness) {
		_tightness = tightness;
	}

	public float getMinCoverage() {
		return _minCoverage;
	}

	public void setMinCoverage(float minCoverage) {
		_minCoverage = minCoverage;
	}

	public float getMaxCoverage() {
		return _maxCoverage;
	}

	public void setMaxCoverage(float maxCoverage) {
		_maxCoverage = maxCoverage;
	}

	public float getCoverage() {
		return _coverage;
	}

	public void setCoverage(float coverage) {
		_coverage = coverage;
	}

	public float getOverlap() {
		return _overlap;
	}

	public void setOverlap(float overlap) {
		_overlap = overlap;
	}

	public float getTimesCalled() {
		return _called;
	}

	public void setTimesCalled(float called) {
		_called = called;
	}

	public float getTimesCalling() {
		return _calling;
	}

	public void setTimesCalling(float calling) {
		_calling = calling;
	}

	public float getTimesCalledInter() {
		return _calledInter;
	}

	public void setTimesCalledInter(float calledInter) {
		_calledInter = calledInter;
	}

	public float getTimesCallingInter() {
		return _callingInter;
	}

	public void setTimesCallingInter(float callingInter) {
		_callingInter = callingInter;
	}

	public List<String> getDistinctClassCallers() {
		return Collections.unmodifiableList(_distinctClassCallers);
	}

	/**
	 * Scans the whole list with equals before adding, so a name already present is ignored and
	 * each add takes time proportional to the list length.
	 */
	public void addDistinctClassCaller(String c) {
		boolean eq = false;
		for (String cl : _distinctClassCallers) {
			if (cl.equals(c)) {
				eq = true;
			}
		}
		if (!eq) {
			_distinctClassCallers.add(c);
		}
	}

	public List<String> getDistinctClassCalling() {
		return Collections.unmodifiableList(_distinctClassCalling);
	}

	public void addDistinctClassCalling(String c) {
		boolean eq = false;
		for (String cl : _distinctClassCalling) {
			if (cl.equals(c)) {
				eq = true;
			}
		}
		if (!eq) {
			_distinctClassCalling.add(c);
		}
	}

	/**
	 * Produces eleven fields with no trailing separator: the nine numbers in field order (times
	 * called comes before times calling), then the caller-list size and the calling-list size.
	 */
	public String toString(String separator) {
		String output = "";
		output += _tightness + separator + _minCoverage + separator
				+ _maxCoverage + separator + _coverage + separator + _overlap
				+ separator + _called + separator + _calling + separator
				+ _calledInter + separator + _callingInter + separator
				+ this._distinctClassCallers.size() + separator
				+ this._distinctClassCalling.size();
		return output;
	}

}
