/*
 * Rectangle whose area multiplies the width and height given to the constructor.
 */
package sample.shapes;

public class Rect implements Shape {
	int w;
	int h;

	public Rect(int w, int h) {
		this.w = w;
		this.h = h;
	}

	public int area() {
		return w * h;
	}
}
