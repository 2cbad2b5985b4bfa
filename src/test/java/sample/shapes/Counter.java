/*
 * Totals shape areas in count and returns a map's first value in first.
 */
package sample.shapes;

import java.util.Map;

public class Counter {
	int total;

	int count(Shape a, Shape b, int n) {
		int s = 0;
		// Only passes with i above 2 add, so n = 5 adds both areas twice.
		for (int i = 0; i < n; i++) {
			if (i > 2) {
				s = s + a.area() + b.area();
			}
		}
		total = s;
		return s;
	}

	int first(Map<String, Integer> map) {
		for (Map.Entry<String, Integer> e : map.entrySet()) {
			return e.getValue();
		}
		return 0;
	}

	static class Box {
		int v;
	}

	Object local() {
		class Local {
			int k;
		}
		return new Local();
	}
}
