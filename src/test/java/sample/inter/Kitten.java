/*
 * Overrides speak to subtract legs; rub sets p.legs and, while n is positive, calls p.rub with n
 * minus one.
 */
package sample.inter;

public class Kitten extends Cat {
	@Override
	public int speak(int k) {
		return k - legs;
	}

	@Override
	void rub(Cat p, int n) {
		p.legs = n;
		if (n > 0) {
			p.rub(p, n - 1);
		}
	}
}
