/*
 * Forms the search tree that PathIterator walks. Each node wraps a statement, points to its
 * parent, and links to the next alternative child of that parent as a sibling. A node's children
 * therefore form a singly linked list that starts at its first child. Depth counts nodes from the
 * root.
 */
package at.ac.alvorix.edu.arama.model;

public class PathNode
{
    private final IStmtNode _node;
    private final PathNode _parent;
    private PathNode _nextSibling;

    public PathNode(IStmtNode node, PathNode parent)
    {
        _node = node;
        _parent = parent;
    }
        
    public PathNode addSibling(IStmtNode node)
    {
        PathNode pNode = this;
        while (pNode._nextSibling != null)
        {
            pNode = pNode._nextSibling;
        }
        // The new sibling takes this node's parent, not the tail's; in lists built by
        // expandChildNodes both are the same.
        pNode._nextSibling = new PathNode(node, _parent);
        return pNode._nextSibling;
    }

    /**
     * Orders children with the fall-through successor first, then jump nodes in the set's
     * iteration order; returns null when there are neither.
     */
    public PathNode expandChildNodes()
    {
        // add successor node
        PathNode firstChild = null;
        if (_node.getNextNode() != null)
        {
            firstChild = new PathNode(_node.getNextNode(), this);
        }

        // add all jump nodes
        for (IStmtNode jumpNode : _node.getJumpNodes())
        {
            if (firstChild == null)
            {
                firstChild = new PathNode(jumpNode, this);
            }
            else
            {
                firstChild.addSibling(jumpNode);
            }
        }
        return firstChild;
    }
    
    PathNode getParent()
    {
    	return _parent;
    }
    
    PathNode getNextSibling()
    {
    	return _nextSibling;
    }
    
    public IStmtNode getStmtNode()
    {
    	return _node;
    }
    
    /**
     * Returns the depth in the tree.
     */
    int getDepth()
    {
    	// Recomputed recursively on each call, so the cost grows with path length; the root has
    	// depth 1.
    	return _parent != null ? _parent.getDepth() + 1 : 1;
    }
    
    @Override
    public String toString()
    {
    	return String.format("Path(%s)",_node.toString());
    }
}
