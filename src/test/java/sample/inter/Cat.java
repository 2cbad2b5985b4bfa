/*
 * Subclass of Animal whose rub writes n into another Cat's inherited legs.
 */
package sample.inter;

public class Cat extends Animal {
	void rub(Cat p, int n) {
		p.legs = n;
	}
}
