/*
 * Holds one path produced by PathIterator as an array of statement nodes, plus the start node it
 * came from. Every query scans the array linearly and compares nodes by identity. A statement
 * reached twice appears at each of its positions, and indexOf and lastIndexOf tell those positions
 * apart.
 */
package at.ac.alvorix.edu.arama.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a path from an entry node to the end node.
 * 
 * @see PathIterator
 */
public class Path
{
    /**
     * The iterator's start statement; only toString reads it, to label the first element.
     */
    private final IStmtNode _node;
    private final IStmtNode[] _nodes;

    public Path(IStmtNode node, IStmtNode[] path)
    {
        _node = node;
        _nodes = path;
    }

    public boolean containsNode(IStmtNode node)
    {
        for (int i = 0; i < _nodes.length; i++)
        {
            if (_nodes[i] == node)
            {
                return true;
            }
        }
        return false;

    }

    /**
     * Membership uses the REF set's own equality, not identity; returns null when no node on the
     * path references id.
     */
    public IStmtNode getFirstREFNode(Identifier id)
    {
        for (int i = 0; i < _nodes.length; i++)
        {
            IStmtNode node = _nodes[i];
            if (node.getREFs().contains(id))
            {
                return node;
            }
        }
        return null;
    }

    public IStmtNode getFirstDEFNode(Identifier id)
    {
        for (int i = 0; i < _nodes.length; i++)
        {
            IStmtNode node = _nodes[i];
            if (node.getDEFs().contains(id))
            {
                return node;
            }
        }
        return null;
    }
    
    /**
     * Overwrites on every match, so the last definition along the path wins; returns null if id is
     * never defined.
     */
    public IStmtNode getLastDEFNode(Identifier id)
    {
        IStmtNode lastDef = null;
        for (int i = 0; i < _nodes.length; i++)
        {
            IStmtNode node = _nodes[i];
            if (node.getDEFs().contains(id))
            {
                lastDef = node;
            }
        }
        return lastDef;
    }

    /**
     * Stops before the first identity match, so the node itself is excluded; e.g. for A->B->C and
     * B the result is [A], and an absent node yields the whole path.
     */
    public List<IStmtNode> getNodesUpTo(IStmtNode node)
    {
        List<IStmtNode> lst = new ArrayList<IStmtNode>();
        for (int i = 0; i < _nodes.length && _nodes[i] != node; i++)
        {
            lst.add(_nodes[i]);
        }
        return lst;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(_node.isStartNode() ? PDG.NODE_START_LABEL : _node.getLineNumber());
        for (int i = 1; i < _nodes.length; i++)
        {
            sb.append("->");
            sb.append(_nodes[i].isEndNode() ? PDG.NODE_END_LABEL : _nodes[i].getLineNumber());
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the array is empty.
     */
    public IStmtNode getEndNode()
    {
        return _nodes[_nodes.length - 1];
    }

    public int lastIndexOf(IStmtNode node)
    {
        for (int i = _nodes.length - 1; i >= 0; i--)
        {
            if (_nodes[i] == node)
            {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(IStmtNode node)
    {
        for (int i = 0; i < _nodes.length; i++)
        {
            if (_nodes[i] == node)
            {
                return i;
            }
        }
        return -1;
    }

    public IStmtNode getNode(int index)
    {
        return _nodes[index];
    }

    public int size()
    {
        return _nodes.length;
    }
}
