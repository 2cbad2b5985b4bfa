/*
 * Base class whose speak adds the legs field, four by default, to k.
 */
package sample.inter;

public class Animal {
	int legs = 4;

	public int speak(int k) {
		return k + legs;
	}
}
