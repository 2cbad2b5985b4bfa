package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.INode;
import at.ac.alvorix.edu.arama.model.ISlicingCriterion;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.enums.ESlicingType;

/**
 * Default implementation of a slicing criterion.
 * 
 * @see ISlicingCriterion
 */
public class SlicingCriterionImpl implements ISlicingCriterion {

    private final PDG _pdg;

    private final INode _stmt;

    private final ESlicingType _type;

    /**
     * Creates a new slicing criterion
     * 
     * @param pdg the slicing criterion's method
     * @param stmt the slicing criterion's statement used for the SDG slicing criterion
     * @param type the slicing criterion's type
     */
    public SlicingCriterionImpl(PDG pdg, IStmtNode stmt, ESlicingType type) {
        // A null stmt throws a NullPointerException in the next statement.
        _pdg = pdg;

        // A criterion on the method's end node is moved to the PDG's return node, so slicing from
        // the end starts at the return. A void method has none, and its criterion keeps a null
        // node, which the metrics drop.
        if (stmt.isEndNode()) {
            _stmt = pdg.getReturnNode();
        } else {
            _stmt = stmt;
        }

        assert _stmt != null || stmt.isEndNode();

        _type = type;
    }

    /*
     * (non-Javadoc)
     * @see at.ac.alvorix.edu.arama.model.ISlicingCriterion#getPdg()
     */
    @Override
    public PDG getPdg() {
        return _pdg;
    }

    /*
     * (non-Javadoc)
     * @see at.ac.alvorix.edu.arama.model.ISlicingCriterion#getNode()
     */
    @Override
    public INode getNode() {
        return _stmt;
    }

    /*
     * (non-Javadoc)
     * @see at.ac.alvorix.edu.arama.model.ISlicingCriterion#getType()
     */
    @Override
    public ESlicingType getType() {
        return _type;
    }

    @Override
    public String toString() {
        // The format is type, class name and node, for example "BACKWARD_SLICING:Foo - <node>".
        return _type.name() + ":" + _pdg.getClassName() + " - " + _stmt;
    }
}
