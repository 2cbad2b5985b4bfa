/*
 * Overrides speak to multiply k by bark, so speak(3) returns 6.
 */
package sample.inter;

public class Dog extends Animal {
	int bark = 2;

	@Override
	public int speak(int k) {
		return k * bark;
	}
}
