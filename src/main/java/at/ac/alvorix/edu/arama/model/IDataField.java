/*
 * Declares a field expression owned by a ClDG that exposes access checks, can be cloned, and links
 * to a parent expression.
 */
package at.ac.alvorix.edu.arama.model;

public interface IDataField extends Identifier
{
    ClDG getClDG();
    int getAccessFlag();
    boolean isStatic();
    boolean isPrivate();
    boolean isProtected();
    boolean isPackage();
    IDataField getClone();

    void setParent(IExpression parent);
    IExpression getParent();
    
    IDataField getDatafield(IDataField targetId);
}
