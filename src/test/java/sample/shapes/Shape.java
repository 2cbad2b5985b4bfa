/*
 * Single-method contract for anything that reports an integer area.
 */
package sample.shapes;

public interface Shape {
	int area();
}
