package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.impl.SourceCodeFragment;

import java.util.List;
import java.util.Set;

/**
 * A statement node of a method graph. Control flow leaves it through getNextNode and its jump
 * nodes, which PathIterator and PathNode follow.
 */
public interface IStmtNode extends Comparable<INode>, INode
{
    int getId();
    int getLineNumber();
    String getLabel();

    /**
     * The fall-through successor. It may be null, and then only the jump nodes continue the flow.
     */
    IStmtNode getNextNode();
    void addJumpNode(IStmtNode stmtNode);

    void setNextNode(IStmtNode stmtNode);
    void setReturnNode();

    boolean isReturnNode();

    void addLineNr(int lineNr);

    /**
     * Branch targets other than the fall-through node. Path searches treat them as successors
     * equal to getNextNode.
     */
    Set<IStmtNode> getJumpNodes();
    void removeJumpNode(IStmtNode node);
    /**
     * Start and end nodes print as START and END in path strings, in place of a line number.
     */
    boolean isStartNode();

    boolean isEndNode();
    void setStartNode();
    void setEndNode();
    @Override
    PDG getPDG();
    
	void setFinallyBlockNode();
	boolean isFinallyBlockNode();
	void setCatchExceptionBlockNode();
	boolean isCatchExceptionBlockNode();

    /**
     * Returns true if the node is used for a GOTO instruction.
     */
    boolean isGOTONode();
    void setGOTO(boolean isGOTO);
    
    /** @deprecated Use setExpression() */
    @Deprecated
    void addDEFLocalVariable(int localVarKey);
    /** @deprecated Use setREFExpressionList() */
    @Deprecated
    void addREFLocalVariable(int localVarKey);
    
    boolean isREFLocalVariable(int localVarKey);
    boolean isDEFLocalVariable(int localVarKey);
    Set<IExpression> getREFs();
    void setExpression(IExpression expr);
    IExpression getExpression();
    void setREFExpressionList(List<IExpression> refList);
    List<IExpression> getREFExpressionList();
    Set<Identifier> getDEFs();
    Set<IStmtNode> getDirectSuccessors();
    void setDirectSuccessors(Set<IStmtNode> directSuccessors);
    Set<IStmtNode> getDirectPredecessors();
    void addDirectPredecessor(IStmtNode node);
    /**
     * Returns the node (if any) which has a control dependency to the current node.
     */
    IStmtNode getCtrlDependentFrom();
    
    void setCtrlDependentFrom(IStmtNode controlNode);
    /**
     * Adds a control dependent node for a control node. See also {@link #setCtrlDependentFrom(IStmtNode)}.
     */
    void addCtrlDependentNode(IStmtNode node);
    /**
     * Returns the control dependent nodes of a control statement.
     */
    Set<IStmtNode> getCtrlDependentNodes();
    List<Integer> getLineNumbers();
    void setCodeFragment(List<SourceCodeFragment> codeFragments);
    List<SourceCodeFragment> getCodeFragments();
    
    Set<ActualInNode> getActualInLeaveNodes();
    Set<ActualOutNode> getActualOutLeaveNodes();

}
