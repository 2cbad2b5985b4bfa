/*
 * Declares where a slice starts: a PDG, a node and a slicing type.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.enums.ESlicingType;

public interface ISlicingCriterion
{
    PDG getPdg();
    INode getNode();
    ESlicingType getType();
}
