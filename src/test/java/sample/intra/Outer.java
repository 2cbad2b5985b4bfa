/*
 * top and In.k each return a plus one, one in Outer and one in a nested static class.
 */
package sample.intra;

public class Outer {
	int top(int a) {
		int b = a + 1;
		return b;
	}

	static class In {
		int k(int a) {
			int b = a + 1;
			return b;
		}
	}
}
