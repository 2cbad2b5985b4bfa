package sample.metrics;

public class E {
	void go(D d) {
		d.noop();
		d.noop();
	}
}
