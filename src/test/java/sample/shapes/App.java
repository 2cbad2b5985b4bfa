/*
 * run returns twice count's result, since count also stores it in total.
 */
package sample.shapes;

public class App {
	Counter c = new Counter();

	int run(int n) {
		Shape r = new Rect(n, 2);
		Shape s = new Square(n);
		int t = c.count(r, s, n);
		return t + c.total;
	}
}
