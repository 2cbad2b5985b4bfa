/*
 * Declares a renamable local-variable identifier addressed by an integer index.
 */
package at.ac.alvorix.edu.arama.model;

public interface ILocalVariable extends Identifier
{
    void setName(String name);
    int getIndex();
}
