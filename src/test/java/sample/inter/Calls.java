/*
 * Small methods that pass values through nested calls, a Box parameter, a static field in another
 * package, and repeated calls on a Tgt.
 */
package sample.inter;

import sample.ext.Holder;

public class Calls {
	static class Box {
		int y;
	}

	int g(int z) {
		return z + 1;
	}

	int f(int x) {
		int y = g(x);
		return y;
	}

	int h(int w) {
		int r = f(w);
		return r;
	}

	int two(int x, Box p) {
		p.y = x;
		return x * 2;
	}

	int caller(Box b, int v) {
		int k = two(v, b);
		// two wrote v into b.y, so this returns v.
		return b.y;
	}

	int zoo(Animal an) {
		int v = an.speak(3);
		return v;
	}

	int m(int v) {
		Holder.cnt = v;
		int x = 0;
		int a = Holder.cnt;
		int b = Holder.cnt;
		return a + b;
	}

	void run(Tgt t, int a) {
		t.touch(a); t.touch(a);
	}
}
