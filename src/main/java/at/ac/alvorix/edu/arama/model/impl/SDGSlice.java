/*
 * Computes a two-pass slice over a system dependence graph, eagerly, from the node and direction
 * held by an ISlicingCriterion. The constructor runs calculate once, and calculate calls
 * markReachingVertices twice. The worklist walk asks getRelatedNodes for the neighbours of each
 * node, and getRelatedNodes dispatches on the node's runtime type to an addRelatedNodesBackward or
 * addRelatedNodesForward overload. The PASS argument decides which interprocedural edges those
 * overloads follow: the first pass may move into callers but not into callees, and the second pass
 * does the reverse. The resulting node set, and the PDGs and ClDGs it touches, are then exposed
 * only as read-only views.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ActualInNode;
import at.ac.alvorix.edu.arama.model.ActualOutNode;
import at.ac.alvorix.edu.arama.model.ClDG;
import at.ac.alvorix.edu.arama.model.FormalInNode;
import at.ac.alvorix.edu.arama.model.FormalOutNode;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.INode;
import at.ac.alvorix.edu.arama.model.ISlice;
import at.ac.alvorix.edu.arama.model.ISlicingCriterion;
import at.ac.alvorix.edu.arama.model.IStmtNode;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.model.enums.ESlicingType;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

/**
 * Creates a slice for a given slicing criterion.
 */
@SuppressWarnings("boxing")
public class SDGSlice implements ISlice {
    /**
     * Traversal phase passed down to every neighbour lookup; the call, parameter and return edges
     * between methods are each followed in only one of the two phases.
     */
    enum PASS {
        FIRST_PASS,
        SECOND_PASS
    }

    private final ISlicingCriterion _criterion;
    /**
     * Union of the nodes marked in both passes; filled once by calculate and never changed
     * afterwards.
     */
    private final Set<INode> _slice;

    /**
     * All ClDGs where a node came from
     */
    private final Set<ClDG> _cldgList;

    /**
     * All pdgs where a node came from
     */
    private final Set<PDG> _pdgList;

    private FileWriter _fw;

    /**
     * Calculates the slice for the given slicing criterion.
     * 
     * @param criterion the slicing criterion
     */
    private SDGSlice(ISlicingCriterion criterion) {
        // All the work happens here, so a finished object always carries its slice and the getters
        // need no further call order.
        log(1, String.format("SC-Node='%s'; Type='%s'", criterion.getNode(), criterion.getType()));
        _criterion = criterion;

        _slice = new HashSet<>();
        _cldgList = new HashSet<>();
        _pdgList = new HashSet<>();

        calculate();

        if (_fw != null) {
            try {
                _fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only way to obtain an instance; each call runs a full slice computation.
     */
    public static SDGSlice calcSlice(ISlicingCriterion criterion) {
        return new SDGSlice(criterion);
    }

    /**
     * Collects nodes into _slice, _pdgList and _cldgList; it is meant to run only once, from the
     * constructor.
     */
    private void calculate() {
        final INode node = getSlicingCriterion().getNode();
        Set<INode> S = new HashSet<>();
        S.add(node);
        // markReachingVertices grows S in place, so after this call S holds the criterion plus
        // every node reached in the first pass.
        markReachingVertices(S, PASS.FIRST_PASS);

        /*
         * The second pass starts from all nodes marked in the first pass.
         */
        final Set<INode> S2 = new HashSet<>(S);
        // Example for a backward slice from a statement in method f, which g calls: pass one
        // climbs from f's start node to g's call and through f's formal-in nodes to g's actual-in
        // nodes. Pass two then starts from all of those and follows actual-out to formal-out edges
        // into any callee, but no longer climbs into callers.
        markReachingVertices(S2, PASS.SECOND_PASS);

        _slice.addAll(S);
        _slice.addAll(S2);

        /*
         * Build the PDG and ClDG sets
         */
        for (INode n : _slice) {
            _pdgList.add(n.getPDG());
            _cldgList.add(n.getPDG().getClDG());
        }
    }

    @SuppressWarnings("unused")
    private void markReachingVertices(Set<INode> S, PASS phase) {
        final ESlicingType type = getSlicingCriterion().getType();

        final Stack<INode> W = new Stack<>();
        W.addAll(S);

        while (!W.isEmpty()) {
            final INode node = W.pop();
            // A node can be pushed twice before it is first popped, but S is a set, so the
            // duplicate pop adds nothing and only re-expands that node; since only non-members are
            // pushed, the loop ends once no new node is found.
            S.add(node);

            final Set<? extends INode> nxtNodeSet = getRelatedNodes(node, phase);

            for (INode n : nxtNodeSet) {
                if (!S.contains(n)) {
                    W.add(n);
                }
            }

        }
    }

    /**
     * Builds a fresh set of the next nodes in the slicing direction, so the overloads can add
     * freely without touching S.
     */
    private Set<INode> getRelatedNodes(INode node, PASS phase) {
        Set<INode> nodeSet = new HashSet<>();
        log(2, phase.name() + ": getRelatedNodes{" + node + "}");

        switch (_criterion.getType()) {
        case FORWARD_SLICING:
            // The first matching type wins, so a node that is also an IStmtNode is treated only as
            // a statement; a node matching none of the six types yields an empty set and ends that
            // branch of the walk.
            if (node instanceof IStmtNode) {
                addRelatedNodesForward((IStmtNode) node, phase, nodeSet);
            } else if (node instanceof FormalInNode) {
                addRelatedNodesForward((FormalInNode) node, phase, nodeSet);
            } else if (node instanceof FormalOutNode) {
                addRelatedNodesForward((FormalOutNode) node, phase, nodeSet);
            } else if (node instanceof ActualInNode) {
                addRelatedNodesForward((ActualInNode) node, phase, nodeSet);
            } else if (node instanceof ActualOutNode) {
                addRelatedNodesForward((ActualOutNode) node, phase, nodeSet);
            } else if (node instanceof IMethodCall) {
                addRelatedNodesForward((IMethodCall) node, phase, nodeSet);
            }
            break;
        case BACKWARD_SLICING:
            if (node instanceof IStmtNode) {
                addRelatedNodesBackward((IStmtNode) node, phase, nodeSet);
            } else if (node instanceof FormalInNode) {
                addRelatedNodesBackward((FormalInNode) node, phase, nodeSet);
            } else if (node instanceof FormalOutNode) {
                addRelatedNodesBackward((FormalOutNode) node, phase, nodeSet);
            } else if (node instanceof ActualInNode) {
                addRelatedNodesBackward((ActualInNode) node, phase, nodeSet);
            } else if (node instanceof ActualOutNode) {
                addRelatedNodesBackward((ActualOutNode) node, phase, nodeSet);
            } else if (node instanceof IMethodCall) {
                addRelatedNodesBackward((IMethodCall) node, phase, nodeSet);
            }
            break;
        // With assertions disabled, an unknown slicing type falls through and returns an empty
        // set.
        default:
            assert false : _criterion.getType();
        }
        log(1, "");
        return nodeSet;
    }

    /**
     * Collects the predecessors of a statement: its data sources and its controlling node, plus,
     * for a method's start node, the call sites that invoke the method.
     */
    private void addRelatedNodesBackward(IStmtNode node, PASS phase, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.BACKWARD_SLICING;

        /*
         * Incoming data dependence edges
         */
        if (!node.getDataDependentFrom().isEmpty()) {
            log(3, "DataDpnd: " + node.getDataDependentFrom());
            nodeSet.addAll(node.getDataDependentFrom());
        }

        /*
         * Incoming control dependence edges
         */
        if (node.getCtrlDependentFrom() != null) {
            log(3, "CtrlDpnd: " + node.getCtrlDependentFrom());
            nodeSet.add(node.getCtrlDependentFrom());
        }
        
        /*
         * Context transition: Corresponds to an incoming call edge. 
         */
        if (node.isStartNode() && phase == PASS.FIRST_PASS) {
            Set<IMethodCall> callers = node.getPDG().getCallers();
            log(3, "Calls:" + callers);
            nodeSet.addAll(callers);
        }

    }

    /**
     * A formal-in depends on the entry node of its own PDG and, in the first pass, on the
     * actual-in nodes at the call sites that supply its value.
     */
    private void addRelatedNodesBackward(FormalInNode node, PASS phase, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.BACKWARD_SLICING;

        /*
         * Incoming control dependence edges: every formal in node is control-dependent on the entry node of the containing
         * procedure
         */
        log(3, "CtrlDpnd: " + node.getPDG().getEntryNode());
        nodeSet.add(node.getPDG().getEntryNode());

        /*
         * First-pass only: Incoming call edges: param-in -> corresponding formal-in
         */
        if (phase == PASS.FIRST_PASS) {
            log(3, "Param-IN: " + node.getActualInNodes());
            nodeSet.addAll(node.getActualInNodes());
        }
    }

    /**
     * Returns the same nodes in both passes; a formal-out is reached from outside only when the
     * second pass descends from an actual-out node.
     */
    private void addRelatedNodesBackward(FormalOutNode node, PASS phase, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.BACKWARD_SLICING;

        /*
         * Incoming data dependence edges
         */
        if (!node.getDataDependentFrom().isEmpty()) {
            log(3, "DataDpnd: " + node.getDataDependentFrom());
            nodeSet.addAll(node.getDataDependentFrom());
        }

        /*
         * Incoming control dependence edges
         */
        log(3, "CtrlDpnd: " + node.getPDG().getEntryNode());
        nodeSet.add(node.getPDG().getEntryNode());
    }

    /**
     * Nothing here leads to a formal-in of the callee, so backward slicing never enters a called
     * method through its parameters.
     */
    private void addRelatedNodesBackward(ActualInNode node, PASS phase, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.BACKWARD_SLICING;

        /*
         * Incoming data dependence edges
         */
        log(3, "DataDpnd: " + node.getDataDependentFrom());
        nodeSet.addAll(node.getDataDependentFrom());

        /*
         * Incoming control dependence edges: every actual-in node is control-dependent on its corresponding method call
         * node
         */
        log(3, "CtrlDpnd: " + node.getMethodCall());
        nodeSet.add(node.getMethodCall());

    }

    /**
     * An actual-out pulls in its data sources, its summary sources and the call node in every
     * pass; only the second pass adds the callee's formal-out nodes.
     */
    private void addRelatedNodesBackward(ActualOutNode node, PASS phase, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.BACKWARD_SLICING;

        /*
         * Incoming data dependence edges
         */
        log(3, "DataDpnd: " + node.getDataDependentFrom());
        nodeSet.addAll(node.getDataDependentFrom());

        /*
         * Incoming summary edges
         */
        if (!node.getSummaryNodes().isEmpty()) {
            log(3, "Summary-Edge: " + node.getSummaryNodes());
            nodeSet.addAll(node.getSummaryNodes());
        }

        /*
         * Incoming control dependence edges: every actual-out node is control-dependent on its corresponding method call
         * node
         */
        log(3, "CtrlDpnd: " + node.getMethodCall());
        nodeSet.add(node.getMethodCall());

        /*
         * First-pass: -
         * Second-pass: Param-out node where this actual-out node is summary-dependent upon
         */
        if (phase == PASS.SECOND_PASS) {
            log(3, "Param-OUT: " + node.getFormalOutNodes());
            nodeSet.addAll(node.getFormalOutNodes());
        }
    }

    /**
     * Maps a call back to the statement node that contains it, so keeping a call in the slice also
     * keeps its statement.
     */
    private void addRelatedNodesBackward(IMethodCall node, PASS phase, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.BACKWARD_SLICING;

        /*
         * Incoming control dependence edges
         */
        log(3, node.getNode().toString());
        nodeSet.add(node.getNode());

    }

    /**
     * Forward counterpart for statements: adds their data- and control-dependent successors in
     * both passes, and in the second pass the calls made by the statement.
     */
    private void addRelatedNodesForward(IStmtNode node, PASS pass, Set<INode> slice) {
        assert _criterion.getType() == ESlicingType.FORWARD_SLICING;

        /*
         * Outgoing data dependence edges
         */
        final Set<INode> ddNodes = node.getDataDependentNodes();
        if (!ddNodes.isEmpty()) {
            log(3, "DataDpnd: " + ddNodes);
            slice.addAll(ddNodes);
        }

        /*
         * Outgoing control dependence edges
         */
        final Set<IStmtNode> ctrlNodes = node.getCtrlDependentNodes();
        if (!ctrlNodes.isEmpty()) {
            log(3, "CtrlDpnd: " + ctrlNodes);
            slice.addAll(ctrlNodes);
        }

        /*
         * First-pass: -
         * Second-pass: All outgoing call edges
         */
        if (pass == PASS.SECOND_PASS) {
            Set<INode> mcSet = new HashSet<>();

            for (IMethodCall mc : node.getPDG().getMethodCalls()) {
                if (mc.getNode() == node) {
                    mcSet.add(mc);
                }
            }

            if (!mcSet.isEmpty()) {
                log(3, "Call: " + mcSet);
                slice.addAll(mcSet);
            }
        }
    }

    /**
     * A formal-in only passes its value on within its own method, so the result does not depend on
     * the pass.
     */
    private void addRelatedNodesForward(FormalInNode node, PASS phase, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.FORWARD_SLICING;
        /*
         * Outgoing data dependency edges
         */
        if (!node.getDataDependentNodes().isEmpty()) {
            log(3, "DataDpnd: " + node.getDataDependentNodes());
            nodeSet.addAll(node.getDataDependentNodes());
        }

        /*
         * Outgoing control dependency edges - none
         */

    }

    /**
     * Adds the nodes that use the formal-out within its method and, in the first pass, the
     * actual-out nodes at the call sites.
     */
    private void addRelatedNodesForward(FormalOutNode node, PASS pass, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.FORWARD_SLICING;
        /*
         * Outgoing data dependency edges
         */
        Set<INode> ddNodes = node.getDataDependentNodes();
        if (!ddNodes.isEmpty()) {
            log(3, "DataDpnd: " + ddNodes);
            nodeSet.addAll(ddNodes);
        }

        /*
         * Outgoing control dependency edges - none
         */

        /*
         * First-Pass: Outgoing return edges: return value in calling method
         */
        if (pass == PASS.FIRST_PASS) {
            log(3, "Param-OUT: " + node.getActualOutNodes());
            nodeSet.addAll(node.getActualOutNodes());
        }
    }

    /**
     * Adds same-method data successors and the summary targets of the call in every pass; only the
     * second pass crosses into the callee.
     */
    private void addRelatedNodesForward(ActualInNode node, PASS pass, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.FORWARD_SLICING;

        /*
         * Outgoing data dependence edges
         */
        Set<INode> ddNodes = node.getDataDependentNodes();
        if (!ddNodes.isEmpty()) {
            log(3, "DataDpnd: " + node.getDataDependentNodes());
            nodeSet.addAll(node.getDataDependentNodes());
        }

        /*
         * Outgoing control dependence edges -- none
         */

        /*
         * Outgoing summary edges
         */
        if (!node.getSummaryNodes().isEmpty()) {
            log(3, "Summary-Edge: " + node.getSummaryNodes());
            nodeSet.addAll(node.getSummaryNodes());
        }

        /*
         * First-pass: -
         * Second-pass: Outgoing parameter edges: actual-in -> formal-in
         */
        if (pass == PASS.SECOND_PASS) {
            log(3, "Param-IN: " + node.getFormalInNodes());
            nodeSet.addAll(node.getFormalInNodes());
        }
    }

    /**
     * Returns only data successors in every pass; its summary edges are followed from the
     * actual-in side.
     */
    private void addRelatedNodesForward(ActualOutNode node, PASS pass, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.FORWARD_SLICING;

        /*
         * Outgoing data dependence edges
         */
        log(3, "DataDpnd: " + node.getDataDependentNodes());
        nodeSet.addAll(node.getDataDependentNodes());

        /*
         * Outgoing control dependence -- none
         */

        /*
         * Outgoing summary edges - see reverse direction
         */
    }

    /**
     * Adds the actual-in leaf nodes controlled by the call and, in the second pass, the entry node
     * of the called method.
     */
    private void addRelatedNodesForward(IMethodCall node, PASS pass, Set<INode> nodeSet) {
        assert _criterion.getType() == ESlicingType.FORWARD_SLICING;

        /*
         * Outgoing data dependence edges - none
         */

        /*
         * Outgoing control dependence edges - actual in leaves
         */
        log(3, "CtrlDpnd: " + node.getActualInLeaveNodes());
        nodeSet.addAll(node.getActualInLeaveNodes());

        /*
         * Pass 1 - none
         * Pass 2 - call
         */
        if (pass == PASS.SECOND_PASS && node.getCalledMethod() != null) {
            log(3, "Calls:" + node.getCalledMethod().getEntryNode());
            nodeSet.add(node.getCalledMethod().getEntryNode());
        }
    }

    @Override
    public Set<INode> getSlice() {
        return Collections.unmodifiableSet(_slice);
    }

    @Override
    public Set<ClDG> getClDGSet() {
        return Collections.unmodifiableSet(_cldgList);
    }

    @Override
    public Set<PDG> getPDGSet() {
        return Collections.unmodifiableSet(_pdgList);
    }

    @Override
    public ISlicingCriterion getSlicingCriterion() {
        return _criterion;
    }

    private void log(int indentLevel, String msg) {
    }

}
