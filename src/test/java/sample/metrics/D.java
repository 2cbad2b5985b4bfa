/*
 * callsNoop does nothing but call noop, whose body is empty.
 */
package sample.metrics;

public class D {
	void noop() {
	}

	void callsNoop() {
		noop();
	}
}
