/*
 * Small methods exercising loops, branches, static fields, null checks and object creation.
 */
package sample.intra;

import java.util.List;

public class Flow {
	static int g, h;

	int sumLoop(int n) {
		int s = 0;
		int p = 1;
		// Only passes with i above 2 add to s, so n = 6 gives 3 + 4 + 5 = 12.
		for (int i = 0; i < n; i++) {
			if (i > 2) {
				s = s + i;
			}
			p = p * 2;
		}
		return s;
	}

	int w(int n) {
		int s = 0;
		// w(3) returns 3 + 2 + 1 = 6, and a non-positive n returns 0.
		while (n > 0) {
			s = s + n;
			n = n - 1;
		}
		return s;
	}

	int branch(int x) {
		int r = 0;
		int q = 7;
		if (x > 0) {
			r = x;
		} else {
			r = -x;
		}
		q = q + 1;
		return r;
	}

	static void setG(int v) {
		g = v;
		h = 1;
	}

	static int getG() {
		return g;
	}

	/**
	 * getG reads the g that setG just wrote, so caller returns a.
	 */
	int caller(int a) {
		setG(a);
		int r = getG();
		return r;
	}

	int nul(Object o) {
		int r = 0;
		if (o == null) {
			r = 1;
		}
		return r;
	}

	int make(int q) {
		Cell c = new Cell();
		c.v = q;
		return c.v;
	}

	Object pair() {
		return new Pair(new Cell());
	}

	public static <T> int pick(long[] extra, List<T> list) {
		return list.size() + extra.length;
	}

	public int other(int w) {
		int z = w + 1;
		return z;
	}

	int far(int w) {
		return w + 100000;
	}

	static class Cell {
		int v;
	}

	static class Pair {
		Pair(Cell c) {
		}
	}
}
