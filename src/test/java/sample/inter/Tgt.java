/*
 * Holds one field f that touch overwrites with its argument.
 */
package sample.inter;

public class Tgt {
	int f;

	void touch(int v) {
		f = v;
	}
}
