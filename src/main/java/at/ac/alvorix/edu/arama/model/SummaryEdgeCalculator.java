/*
 * Computes interprocedural summary edges for a system dependence graph with a worklist over path
 * edges. The constructor first gathers formal and actual parameter nodes and every control and
 * flow edge from each PDG, then runs the fixpoint at once. Path edges start as self-edges on
 * formal-out nodes and are extended backwards along flow, control and already-found summary edges.
 * When a path reaches a formal-in node, each caller gets summary edges from its matching actual-in
 * nodes to its matching actual-out nodes, and paths that leave those actual-outs are extended back
 * to the actual-ins.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.impl.ImplExpr;
import at.ac.alvorix.edu.arama.model.parser.exceptions.OperationCanceledException;
import at.ac.alvorix.edu.arama.util.StopWatch;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public final class SummaryEdgeCalculator
{
    // buffer for all the summary edges (interprocedural)
    private final Set<Edge> summaryEdges = new HashSet<Edge>();

    /**
     * Holds formal-in nodes of every PDG, including nested members, except nodes whose referenced
     * object is an ImplExpr.
     */
    private final Set<FormalInNode> FORMAL_IN_NODES = new HashSet<FormalInNode>();

    /**
     * Holds formal-out nodes, filtered the same way; each one seeds the worklist.
     */
    private final Set<FormalOutNode> FORMAL_OUT_NODES = new HashSet<FormalOutNode>();

    private final Set<ActualInNode> ACTUAL_IN_NODES = new HashSet<ActualInNode>();

    private final Set<ActualOutNode> ACTUAL_OUT_NODES = new HashSet<ActualOutNode>();

    /**
     * Holds control edges merged from all PDGs; they are scanned in full on each worklist pop.
     */
    private final Set<Edge> CTRL_DEPENDENCE_EDGES = new HashSet<Edge>();

    private final Set<Edge> FLOW_EDGES = new HashSet<Edge>();
    private final SDG sdg;
    private final ICalculationMonitor monitor;
    private final StopWatch timer;

    public SummaryEdgeCalculator(SDG sdg, ICalculationMonitor monitor)
            throws OperationCanceledException
    {
        this.sdg = sdg;
        this.monitor = monitor;
        this.timer = new StopWatch();
        // All work happens here, so a cancel through the monitor throws OperationCanceledException
        // and no instance is returned.
        this.computeSummaryEdges();
    }

    public final Set<Edge> getSummaryEdges()
    {
        // Returns a read-only view of the live set; it is complete because the computation
        // finishes in the constructor.
        return Collections.unmodifiableSet(summaryEdges);
    }

    private final synchronized void computeSummaryEdges()
            throws OperationCanceledException
    {
        // create formalin, formalout, actualin, actualout lists
        this.extractFormalAndActualNodes();
        // Records every path edge seen, so each edge enters the stack at most once; the stack
        // makes processing last-in, first-out.
        Set<Edge> pathEdge = new HashSet<Edge>();
        Stack<Edge> workList = new Stack<Edge>();

        // <e, e> for each formal out node e
        for (FormalOutNode node : FORMAL_OUT_NODES)
        {
            // Every path edge ends at a formal-out node, because later steps only replace the
            // source and keep the target.
            Edge edge = Edge.getEdge(node, node);
            pathEdge.add(edge);
            workList.add(edge);
        }

        int counter = 0;
        int workload = workList.size();
        monitor.beginTask("Calculating summary edges (Step 4/4)", workload);
        while (!workList.isEmpty())
        {
            monitor.checkCancel();

            // Estimates total work as pops done plus edges pending. For example, workload 10,
            // counter 5 and 40 on the stack give 45; the difference of 35 exceeds 30, so the task
            // restarts with 45 and reports 5 done. Otherwise one unit is reported.
            int newWorkload = workList.size() + counter;
            if (Math.abs(workload - newWorkload) > 30)
            {
                workload = newWorkload;
                monitor.beginTask("Calculating summary edges (Step 4/4)",
                                  workload);
                monitor.worked(counter);
            }
            else
            {
                monitor.worked(1);
            }
            counter++;

            // Advances the timer once every 15 pops.
            if ((counter % 15) == 0)
            {
                timer.inc();
            }

            // <v, w> = pop(worklist)
            Edge edge = workList.pop();
            INode v = edge.getNodeFrom();
            INode w = edge.getNodeTo();

            // An actual-out source is extended only through summary and control edges, so a call's
            // result depends on its inputs only through summaries found so far.
            if (v instanceof ActualOutNode)
            {
                // for each summary or control edge <x, v>
                // add <x, w> to E[path], if not already in!
                for (Edge e : union(summaryEdges, CTRL_DEPENDENCE_EDGES))
                {
                    // Nodes are compared by identity, not equals.
                    if (e.getNodeTo() == v)
                    {
                        Edge e1 = Edge.getEdge(e.getNodeFrom(), w);

                        // add returns false for a duplicate, which stops re-queuing and ends the
                        // loop once no new pairs appear.
                        if (pathEdge.add(e1))
                        {
                            workList.add(e1);
                        }
                    }
                }
            }
            else if (v instanceof FormalInNode)
            {

                // for each call site c, with procedure of m,
                // V[actual-in] = actual-in nodes in call-c
                // V[actual-out] = actual-out nodes in call-c
                // and each actual-in node, if <a1, a2> not already in the
                // list, add it!
                for (IMethodCall mc : w.getPDG().getCallers())
                {
                    final Set<ActualInNode> ain =
                            mc.getCorrespondingActualIn((FormalInNode) v);
                    final Set<ActualOutNode> aout =
                            mc.getCorrespondingActualOut((FormalOutNode) w);

                    // add summary edge <actual-in, actual-out> to E[Summary]
                    // and <actual-in nextnode> to E[Path]
                    for (ActualInNode x : ain)
                    {
                        for (ActualOutNode y : aout)
                        {
                            assert x != null && y != null;

                            // The HashSet drops a summary edge that is already known.
                            summaryEdges.add(Edge.getEdge(x, y));

                            // compare to actual-out!!!!
                            Edge[] edges =
                                    pathEdge.toArray(new Edge[pathEdge.size()]);
                            // iterate over a copy, pathEdge is modified in the loop
                            for (Edge e : edges)
                            {
                                // Takes path edges that start at this actual-out, which now
                                // depends on x through the new summary, and re-targets them to
                                // start at x.
                                if (e.getNodeFrom() == y)
                                {
                                    Edge e1 = Edge.getEdge(x, e.getNodeTo());
                                    if (pathEdge.add(e1))
                                    {
                                        workList.add(e1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else
            // regular node
            {
                // for each flow or control edge <x, v>, add <x, w> to the
                // path edges and the worklist if not contained in pathedge already
                for (Edge e : union(FLOW_EDGES, CTRL_DEPENDENCE_EDGES))
                {
                    if (e.getNodeTo() == v)
                    {
                        Edge e1 = Edge.getEdge(e.getNodeFrom(), w);

                        if (pathEdge.add(e1))
                        {
                            workList.add(e1);
                        }
                    }
                }
            }
        }
        // Logs the total run time in seconds.
        timer.elapsedTime("[SUMMARY-EDGES DURATION]:", TimeUnit.SECONDS);
    }

    private synchronized void extractFormalAndActualNodes()
            throws OperationCanceledException
    {
        for (ClDG cldg : sdg.getClasses())
        {
            for (PDG pdg : cldg.getPDGs())
            {
                // Cancellation is checked once per PDG.
                monitor.checkCancel();

                for (FormalInNode formalInNode : pdg.getFormalInNodes())
                {
                    addFormalInNode(formalInNode);

                }
                for (FormalOutNode formalOutNode : pdg.getFormalOutNodes())
                {
                    addFormalOutNode(formalOutNode);
                }

                // for all the calledMethods, do the same as above!
                for (IMethodCall mc : pdg.getMethodCalls())
                {
                    for (ActualInNode ainNode : mc.getActualInNodes())
                    {
                        addActualInNode(ainNode);
                    }
                    for (ActualOutNode aoutNode : mc.getActualOutNodes())
                    {
                        addActualOutNode(aoutNode);
                    }
                }

                // Control and flow edges of all PDGs go into shared sets, so the fixpoint ignores
                // which procedure an edge came from.
                CTRL_DEPENDENCE_EDGES.addAll(pdg.getControlEdges());
                FLOW_EDGES.addAll(pdg.getFlowEdges());
            }
        }
    }

    /**
     * Members are visited even when the parent is filtered out, so nested nodes of an
     * ImplExpr-backed node can still be added.
     */
    private synchronized void addFormalInNode(FormalInNode formalInNode)
    {
        // filter ImplExpr nodes
        if (!(formalInNode.getRefObject() instanceof ImplExpr))
        {
            FORMAL_IN_NODES.add(formalInNode);
        }

        // cascade down
        for (FormalInNode member : formalInNode.getMembers())
        {
            addFormalInNode(member);
        }
    }

    /**
     * Uses the same filtering and member recursion as the formal-in case.
     */
    private synchronized void addFormalOutNode(FormalOutNode formalOutNode)
    {
        // filter ImplExpr nodes
        if (!(formalOutNode.getRefObject() instanceof ImplExpr))
        {
            FORMAL_OUT_NODES.add(formalOutNode);
        }

        // cascade down
        for (FormalOutNode member : formalOutNode.getMembers())
        {
            addFormalOutNode(member);
        }
    }

    private synchronized void addActualInNode(ActualInNode actualInNode)
    {
        // filter ImplExpr nodes
        if (!(actualInNode.getRefObject() instanceof ImplExpr))
        {
            ACTUAL_IN_NODES.add(actualInNode);
        }

        // cascade down
        for (ActualInNode member : actualInNode.getMembers())
        {
            addActualInNode(member);
        }
    }

    private synchronized void addActualOutNode(ActualOutNode actualOutNode)
    {
        // filter ImplExpr nodes
        if (!(actualOutNode.getRefObject() instanceof ImplExpr))
        {
            ACTUAL_OUT_NODES.add(actualOutNode);
        }

        // cascade down
        for (ActualOutNode member : actualOutNode.getMembers())
        {
            addActualOutNode(member);
        }
    }

    public synchronized Set<Edge> union(Set<Edge> setA, Set<Edge> setB)
    {
        // Copies setA, so neither input set is changed.
        Set<Edge> tmp = new HashSet<Edge>(setA);
        tmp.addAll(setB);
        return tmp;
    }
}
