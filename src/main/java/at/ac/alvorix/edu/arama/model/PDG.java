/*
 * Declares the dependence graph for one method. Its building methods take bytecode events in ASM
 * terms, such as opcodes, labels, line numbers, jumps, field and method references and try/catch
 * ranges. Its query methods expose statement nodes, local variables, parameters, control and data
 * dependence maps and edges. Formal and actual in/out nodes connect it to caller and callee
 * graphs, and float getters and setters carry per-method metrics such as coverage, tightness and
 * call counts.
 */
package at.ac.alvorix.edu.arama.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Label;

/**
 * Program Dependence Graph for a method.
 */
public interface PDG
{
    /**
     * Path.toString prints these labels in place of line numbers for the start and end nodes.
     */
    public static final String NODE_START_LABEL = "START";
    public static final String NODE_END_LABEL = "END";

    IStmtNode getEntryNode();
    /**
     * The one-argument PathIterator constructor ends every enumerated path at this node.
     */
    IStmtNode getEndNode();
    IStmtNode getNode(int lineNr);
    Map<INode, Set<INode>> getDDG();
    List<IStmtNode> getNodes();
    Collection<ILocalVariable> getLocalVariables();
    List<ILocalVariable> getLocalVariablesFromPool();
    ILocalVariable getLocalVariableWithKey(int localVarKey);
    void addExpressionInfluence(int opcode, int operand);
    Identifier addExpressionInfo(String name, String desc, String signature, Label start, Label end, int index);
    String getMethodName();
    String getNormalizedMethodName();
    void addLabel(String label);
    void setLineNumber(int line);
    void addJumpInfo(String label, int opcode);
    void handleInstruction(int opcode);
    int nextNodeId();
    String getClassName();
    ClDG getClDG();
    String getSimpleClassName();
    String getSignature();
    String[] getMethodExceptions();
    int getMethodAccess();
    boolean isStatic();
    boolean isAbstract();
    
    void registerTryCatchFinallyBlock(Label start, Label end, Label handler, String type);
	void addDatafieldInfluence(int opcode, String owner, String fieldName, String desc);
	void finishPDG();
	boolean isConstructor();
	Map<INode, INode> getCDG();
	void addFormalTypeParam(String formalTypeParam, String classType);
	IParameter getParameter(int index);
	String getMethodDescription();
	void setFormalReturntype(String returntype);
	TypeInfo getReturnParam();
	IParameter[] getParams();
	
	/**
	 * One overload builds a call from the raw owner, name and descriptor; the other, further down,
	 * takes an IMethodCall that is already built.
	 */
	void addMethodCall(int opcode, String owner, String name, String desc);
	void multidimensionArrayInsn(String desc, int dims);
	void handleTypeInstruction(int opcode, String type);
    void addSwitchCaseJumpInfo(String defaultLabel, int[] switchJumps, String[] switchLabels);
	void handleConstantInstruction(Object value);
	void handleNewArrayInstruction(int opcode, int typeId);
	void handleIncrementInstruction(int varIndex);
	void handleDuplicateInstruction(int opcode);
	void addMethodCall(IMethodCall methodCall);
	
	List<FormalInNode> getFormalInNodes();
	List<FormalOutNode> getFormalOutNodes();
	void createFormalNodes();
	void createActualNodes();
	List<PDG> getMethodOverrides();
	void calculateDDG();
	List<IMethodCall> getMethodCalls();
	Set<IMethodCall> getMethodCallers();
	Set<Edge> getControlEdges();
    Set<Edge> getFlowEdges();
    Set<IMethodCall> getCallers();
	
	void createOrExpandStaticFormalOutNode(ActualOutNode node);
	void createOrExpandStaticFormalInNode(ActualInNode node);

	
	void takeoverFormalAndActualStaticNodesFromCalledMethods();
	FormalOutNode getReturnNode();
	List<IStmtNode> getNodes(int lineNumber);

	/**
	 * PathIterator.next returns null at once when this exceeds its MAX_PATH_NUMBER of 2<<21, i.e.
	 * 4,194,304.
	 */
	long getPathNumber();
	
	float getTightness();
	void setTightness(float tightness);
	float getMinCoverage();
	void setMinCoverage(float coverage);
	float getMaxCoverage();
	void setMaxCoverage(float coverage);
	float getCoverage();
	void setCoverage(float coverage);
	float getOverlap();
	void setOverlap(float overlap);


	
	float getTimesCalled();
	void setTimesCalled(float times);
	float getTimesCalling();
	void setTimesCalling(float times);	
	float getTimesCalledInter();
	void setTimesCalledInter(float times);
	float getTimesCallingInter();
	void setTimesCallingInter(float times);	
	
	List<String> getDistinctClassCallers();
	void addDistinctClassCaller(String string);
	List<String> getDistinctClassCalling();
	void addDistinctClassCalling(String string);
}
