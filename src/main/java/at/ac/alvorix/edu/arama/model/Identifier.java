/*
 * Declares an expression that can own data fields, look them up by identifier, and report whether
 * it is abstract or an interface.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.impl.ImplExpr;

public interface Identifier extends IExpression
{
    boolean isAbstract();
    ImplExpr getImplExpr(ClDG clDG);
    void addDatafield(IDataField field);
    IDataField[] getDatafields();
    IDataField getDatafieldByIdentifier(Identifier id);
    SDG getSDG();
    boolean isInterface();
}
