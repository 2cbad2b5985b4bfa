/*
 * Holds the HTML entities for the guillemets around class-diagram stereotypes.
 */
package at.ac.alvorix.edu.arama.util.graphviz;

public abstract class HTMLCodes {

	public static final String GUILLEMET_LEFT = "&laquo;";
	public static final String GUILLEMET_RIGHT = "&raquo;";
}
