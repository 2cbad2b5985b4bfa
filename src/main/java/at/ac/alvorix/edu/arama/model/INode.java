package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.util.graphviz.GVIdGen;

import java.util.Set;

/**
 * Interface for representing the nodes of the DDG and the CtrlDG nodes
 */
public interface INode
{
    String getNodeGVId(GVIdGen gvIdGen);
    PDG getPDG();
    ClDG getClDG();
    
    /**
     * Incoming data dependences. getDataDependentNodes holds the other direction.
     */
    Set<INode> getDataDependentFrom();
    void addDataDependentFrom(INode node);
    Set<INode> getDataDependentNodes();
    void addDataDependentNode(INode node);
}
