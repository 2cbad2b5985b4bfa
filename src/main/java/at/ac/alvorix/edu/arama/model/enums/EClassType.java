/*
 * Lists the kinds of class declaration, from normal to enumeration.
 */
package at.ac.alvorix.edu.arama.model.enums;

public enum EClassType {
    NORMAL,
    ABSTRACT,
    INTERFACE,
    ANNOTATION,
    ENUMERATION
}
