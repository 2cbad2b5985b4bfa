/*
 * Doubles x, first lowering it by one through cap when it exceeds limit.
 */
package sample.intra;

public class Guard {
	int limit;

	int clamp(int x) {
		int r = x;
		if (x > limit) {
			r = cap(x);
		}
		int d = r * 2;
		return d;
	}

	int cap(int y) {
		return y - 1;
	}
}
