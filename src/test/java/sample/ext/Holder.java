package sample.ext;

/** Lies outside the analysed package sample.inter. */
public class Holder {
	public static int cnt;
}
