package at.ac.alvorix.edu.arama.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Iterates the possible paths of a method and returns them one by one,
 * see {@link #next()}. The paths follow the successor and jump nodes
 * of the statement nodes.
 * 
 * Use it like this:
 * 
 * {@code
 * PathIterator it = new PathIterator(method.getEntryNode());
 * Path path;
 * while ((path = it.next()) != null)
 * {
 *     ...
 * }
 * }
 */
public class PathIterator
{
    /**
     * 2<<21 is 2^22 = 4,194,304. It caps both the number of paths returned and the method's own
     * path count.
     */
    public static final int MAX_PATH_NUMBER = 2<<21;
    private final PathNode _startPathNode;
    private final IStmtNode _endNode;

    private PathNode _lastPathNode;
	private boolean _firstPath = true;
	private int _pathNo = 0;
    
    public PathIterator(IStmtNode startNode, IStmtNode endNode)
    {
        _startPathNode = new PathNode(startNode,null);
        // With a null end node, paths end at the start node itself.
        _endNode = endNode == null ? startNode : endNode;
    }

    public PathIterator(IStmtNode startNode)
    {
    	this(startNode, startNode.getPDG().getEndNode());
    	// Lets toString work before the first next(). next() sets this again on its first call.
    	_lastPathNode = _startPathNode;
    }

    /**
     * Rejects a node equal to its parent, and a node entered again from a predecessor it was
     * already entered from. Example: loop header H entered from E and back edge B gives
     * E->H->..->B->H, which is allowed, but a third entry from B is rejected. This bounds each
     * loop.
     */
    private boolean validPathNode(PathNode newNode)
    {
        IStmtNode newStmt = newNode.getStmtNode();
        IStmtNode parentStmt = _lastPathNode.getStmtNode();
        
        // Direct repetition of the same statement
        if (newStmt == parentStmt)
        {
            return false;
        }

        // Reject the node if it was already entered on this path from the same predecessor (loop)
        Set<IStmtNode> predecessors = new HashSet<IStmtNode>(5);
        predecessors.add(parentStmt);
            
        PathNode node = _lastPathNode.getParent();
        
        // The start node is never compared, so returning to it is not checked here.
        while (node != null && node != _startPathNode)
        {
            if (node.getStmtNode() == newStmt)
            {
                if (node.getParent() != null)
                {
                    IStmtNode predecessor = node.getParent().getStmtNode();
                    if ( predecessors.contains( predecessor ) )
                    {
                        return false;
                    }
                    else
                    {
                        predecessors.add(predecessor);
                    }
                }
            }
            node = node.getParent();
        }
        
        return true;
    }
    
    @Override
    public String toString()
    {
        PathNode n = _lastPathNode;
        StringBuffer sb = new StringBuffer("]");
        IStmtNode stmt = n.getStmtNode();
        sb.insert(0, stmt.isEndNode() ? PDG.NODE_END_LABEL : stmt.getLineNumber());
        n = n.getParent();
        while (n != null)
        {
            sb.insert(0, "->").insert(0, n.getStmtNode().getLineNumber());
            n = n.getParent();
        }
        sb.insert(0, "[");
        return sb.toString();
    }

    /**
     * Returns the next path, or null when the search is exhausted or a cap is hit. Once it returns
     * null, later calls also return null.
     */
    public Path next()
    {
    	// For methods whose path count is over the cap, this gives up at once without trying any
    	// path.
    	if (_startPathNode.getStmtNode().getPDG().getPathNumber() > MAX_PATH_NUMBER || _pathNo > MAX_PATH_NUMBER)
    	{
    		return null;
    	}
    	_pathNo++;
    	
    	if (_firstPath)
    	{
    		_firstPath = false;
    		_lastPathNode = _startPathNode;
    	}
    	findNextPath();
    	if (_lastPathNode == null)
    		return null;
    	
    	// Reverse construct the path
    	IStmtNode[] result = new IStmtNode[_lastPathNode.getDepth()];
    	PathNode node = _lastPathNode;
    	// Fills the array from the back, because a PathNode links only to its parent. result[0]
    	// ends up as the start node.
    	for (int i = result.length; i > 0; i--)
    	{
    		result[i-1] = node.getStmtNode();
    		node = node.getParent();
    	}
    	
    	Path path = new Path(_startPathNode.getStmtNode(), result);
    	
    	return path;
    }
    
    /**
     * Depth-first search resumed from the last path found. After a complete path it backtracks to
     * the next untried sibling; otherwise it descends.
     */
    private void findNextPath()
    {
    	// Check if all paths were found already
    	if (_lastPathNode == null)
    		return;
    	
    	PathNode nextNode = null;
    	if (_lastPathNode.getStmtNode() == _endNode)
    	{
    		// go back in list and return next unprocessed node
    		nextNode = backToNextSibling();
    	}
    	else
    	{
    		nextNode = expandChildNodes(_lastPathNode);
    	}
    	while (nextNode != null)
    	{
    		if (nextNode.getStmtNode() == _endNode)
    		{
    			// Path found
    			_lastPathNode = nextNode;
    			return;
    		}
            // validPathNode reads _lastPathNode. backToNextSibling climbs from the rejected node and
            // leaves _lastPathNode at the sibling's parent, so the sibling is checked in the next
            // round, the end-node test first.
            if (!validPathNode(nextNode)) // senseless path, try next
            {
                _lastPathNode = nextNode;
                nextNode = backToNextSibling();
            }
            // A valid node becomes the new tip and is expanded. If it has no children, the search
            // backtracks.
            else
            {
                _lastPathNode = nextNode;
                nextNode = expandChildNodes(nextNode);
                if (nextNode == null)
                {
                    nextNode = backToNextSibling();
                }
            }

            
    	}    		
    	// No more paths found
    	_lastPathNode = null;
    }
    

    /**
     * When the target is the method's end node, every successor is kept. For any other target,
     * successors that cannot reach it are dropped, so no search goes down branches that never end
     * there.
     */
    private PathNode expandChildNodes(PathNode node)
    {
        if (_endNode.isEndNode())
        {
    		return node.expandChildNodes();
        }
        
        // A set, so a jump target that equals the fall-through node is added once.
        // PathNode.expandChildNodes would add it twice.
        Set<IStmtNode> successors = new HashSet<IStmtNode>();
        if (node.getStmtNode().getNextNode() != null)
        {
            successors.add(node.getStmtNode().getNextNode());
        }

        for (IStmtNode jumpNode : node.getStmtNode().getJumpNodes())
        {
            successors.add(jumpNode);
        }

        // keep only successors from which the end node can be reached
        PathNode firstChild = null;
        for (IStmtNode successor : successors)
        {
            if (isPredecessorFrom(successor, _endNode))
            {
                if (firstChild == null)
                {
                    firstChild = new PathNode(successor, node);
                }
                else
                {
                    firstChild.addSibling(successor);
                }
            }
            
        }

		return firstChild;
    }

    /**
     * Breadth-first reachability. It is true when start is the target itself.
     */
    private boolean isPredecessorFrom(IStmtNode start, IStmtNode target)
    {
    	// Breadth-first search over successors and jump nodes to check whether target is reachable from start
    	Set<IStmtNode> visited = new HashSet<IStmtNode>();
    	List<IStmtNode> toVisit = new ArrayList<IStmtNode>();
        toVisit.add(start);
    	while (!toVisit.isEmpty())
    	{
    		IStmtNode node = toVisit.remove(0);
    		if (node == target)
    		{
    			return true;
    		}
			visited.add(node);
    		if (node.getNextNode() != null && !visited.contains(node.getNextNode()))
    		{
    			toVisit.add(node.getNextNode());
    		}
    		for (IStmtNode jumpNode : node.getJumpNodes())
    		{
    			if (!visited.contains(jumpNode))
    				toVisit.add(jumpNode);
    		}
    	}
    	return false;
	}

	/**
	 * Climbs until a node has an untried sibling, returns that sibling and leaves _lastPathNode at
	 * its parent. Above the root the result is null, which ends the search.
	 */
	private PathNode backToNextSibling()
    {
        while (_lastPathNode != null && _lastPathNode.getNextSibling() == null)
        {
    		_lastPathNode = _lastPathNode.getParent();
        }
    	if (_lastPathNode != null)
    	{
    		PathNode nextNode = _lastPathNode.getNextSibling();
    		_lastPathNode = _lastPathNode.getParent();
    		return nextNode;
    	}
    	return null;
	}

}
