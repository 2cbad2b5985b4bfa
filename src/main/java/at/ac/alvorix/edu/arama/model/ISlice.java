/*
 * Declares a slicing result: its criterion, the chosen nodes, and the ClDGs and PDGs involved.
 */
package at.ac.alvorix.edu.arama.model;

import java.util.Set;

public interface ISlice
{
    ISlicingCriterion getSlicingCriterion();
    Set<INode> getSlice();
    Set<ClDG> getClDGSet();
    Set<PDG> getPDGSet();
}
