/*
 * Enumerates method kinds; only the single constant PUBLIC exists.
 */
package at.ac.alvorix.edu.arama.model.enums;

public enum EMethodType {
	PUBLIC
}
