/*
 * Declares a method call that is both an expression and a dependence-graph node inside a PDG.
 * setData records the invocation kind, owner, name, descriptor and parameter expressions, and
 * getCalledMethod exposes the callee's PDG. The call keeps its own DEF identifiers and field
 * accesses. createActualNodes and createOrExpandStaticActualNodes build actual-in and actual-out
 * nodes. These can be matched to the callee's formal-in and formal-out nodes through the
 * getCorresponding methods.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.util.graphviz.GVIdGen;

import java.util.List;
import java.util.Set;

public interface IMethodCall extends IExpression, INode
{
    @Override
    PDG getPDG();
    void addParamId(int operand);

    void replaceParam(int index, ILocalVariable localVariable);
    boolean isInitMethod();

    Set<Identifier> getDEF();
    void addDEF(Identifier id);
    
    /**
     * Returns the parameter list of the method call.
     */
    List<IExpression> getParameterList();
    int getInvokationType();
    boolean isVoidMethod();
    void setData(int invKind, String owner, String name, String desc, List<IExpression> paramList);
    PDG getCalledMethod();
    void setParent(IExpression parent);
    IExpression getParent();
    List<ActualOutNode> getActualOutNodes();
    List<ActualInNode> getActualInNodes();

    void createActualNodes();
    int getLineNumber();
    void addDatafield(IDataField datafield);
    IDataField[] getDatafields();
    IDataField getDatafieldByName(String name);
    IStmtNode getNode();
    @Override
    ClDG getClDG();
    @Override
    String getNodeGVId(GVIdGen idGen);
    
    Set<ActualInNode> getCorrespondingActualIn(FormalInNode formalIn);
    Set<ActualOutNode> getCorrespondingActualOut(FormalOutNode formalOut);
    
    Set<ActualInNode> getActualInLeaveNodes();
    Set<ActualOutNode> getActualOutLeaveNodes();
    
    void createOrExpandStaticActualNodes();
    void replaceNode(IStmtNode node);
}
