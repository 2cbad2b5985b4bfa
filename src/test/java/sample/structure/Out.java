/*
 * aoutSum stores v in base before inc adds base, so it returns 2v.
 */
package sample.structure;

public class Out {
	int base;

	int aoutSum(int v) {
		base = v;
		return inc(v);
	}

	int inc(int w) {
		return w + base;
	}
}
