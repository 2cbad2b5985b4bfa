/*
 * add stores v plus one in total and returns that same value.
 */
package sample.metrics;

public class Acc {
	int total;

	int add(int v) {
		int w = v + 1;
		total = w;
		return w;
	}
}
