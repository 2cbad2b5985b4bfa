/*
 * Rect with equal sides whose area squares the side, so 3 gives 9.
 */
package sample.shapes;

public class Square extends Rect {
	public Square(int s) {
		super(s, s);
	}

	@Override
	public int area() {
		return w * w;
	}
}
