/*
 * Declares a method-parameter identifier with an index, a type name, and array and primitive
 * flags.
 */
package at.ac.alvorix.edu.arama.model;

public interface IParameter extends Identifier
{
    boolean isPrimitiveType();
    boolean isFormalType();
    int getIndex();
    String getTypeName();
    boolean isArray();
    void setName(String name);
    int getIndexSize();
}
