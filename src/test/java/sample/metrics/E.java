/*
 * Builds a D on creation, and go calls noop twice on the given D.
 */
package sample.metrics;

public class E {
	D made = new D();

	void go(D d) {
		d.noop();
		d.noop();
	}
}
