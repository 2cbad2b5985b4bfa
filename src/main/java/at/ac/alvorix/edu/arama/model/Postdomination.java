package at.ac.alvorix.edu.arama.model;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class offers methods to calculate if a certain node postdominates another node. 
 */
public class Postdomination {
	
	/** The Node that postdominates {@link _postdominated} */
	private final IStmtNode _postdominator;
	
	/** The Node that is postdominated by {@link _postdominator} */
	private final PathNode _postdominated;
	
	/** The last node on the currently explored path. */
	private PathNode _lastPathNode;
	
	
	// ---------------------------------------------------------------
	// -------------------- Constructor ------------------------------
	// ---------------------------------------------------------------
	/**
	 * Creates a new {@link Postdomination} instance, wrapping the given nodes.
	 * 
	 * @param postdominator The dominating node. The algorithm checks if all paths from {@link _postdominated} go through this node.
	 * @param postdominated The node which may be postdominated.
	 */
	private Postdomination(IStmtNode postdominator, IStmtNode postdominated) {
		// The root path node has no parent; it starts every explored path, and validPathNode stops
		// its upward walk there.
		_postdominator	= postdominator;
		_postdominated  = new PathNode(postdominated, null);
		_lastPathNode	= _postdominated;
	}
	
	/**
	 * Checks if the given node IStmtNode (postdominator) postdominates the given node (postdominated).
	 * <p>
	 * A node is postdominated by another, if ALL paths from postDominated reach the end node 
	 * only by passing through postdominator.
	 * </p>
	 * 
	 * @param postdominator The dominating node. The algorithm checks if all paths from "postdominated" go through this node.
	 * @param postdominated The node which may be postdominated.
	 * 
	 * @return true, if "postdominator" postdominates "postdominated", false otherwise.
	 */
	public static boolean postdominates( IStmtNode postdominator, IStmtNode postdominated ) {
		Postdomination pod = new Postdomination(postdominator, postdominated);
		return pod.postDominates();
	}
	
	
	// ---------------------------------------------------------------
	// -------------------- Main algorithm ---------------------------
	// ---------------------------------------------------------------
	/**
	 * Checks, if {@link _postdominator} postdominates {@link _postdominated}. 
	 * <p>
	 * A node is postdominated by another, if ALL paths from postDominated reach the end node 
	 * only by passing through postdominator.
	 * </p>
	 * 
	 * @return true, if {@link _postdominator} postdominates {@link _postdominated}, false otherwise.
	 */
	private boolean postDominates() {
		// The search starts at the children of the postdominated node, so that node itself is
		// never tested against the end node or the postdominator.
		PathNode nextNode	= _postdominated.expandChildNodes();
		
		while ( nextNode != null) {
			
			// Branches that meet the postdominator are cut off below, so an end node reached here
			// lies on a path that avoided it. One such path is enough to answer false.
			if ( nextNode.getStmtNode().isEndNode() ) {
				return false;
				
			} 
			// ohne weitere Untersuchung zum nächsten Geschwisterpfad springen; unzulässige Knoten
			// werden ebenso übersprungen. The sibling is checked in the next round.
			else if ( nextNode.getStmtNode() == _postdominator || !validPathNode( nextNode ) ) { //NOSONAR
				nextNode = backToNextSibling(nextNode);
			}
			// Falls der neue PathNode zulässig ist => in den Kinderknoten weiter nach unten gehen,
			// without children on to the next sibling
			else {
				PathNode child = nextNode.expandChildNodes();
				if ( child != null ) {
					_lastPathNode = nextNode;
					nextNode = child;
				} else {
					nextNode = backToNextSibling(nextNode);
				}
			}
		}
		
		// Every explored path stopped at the postdominator or at a rejected node before an end
		// node.
		return true;
	}
	
	/**
	 * Checks if "target" can be reached from "start" via successors or jump-targets.
	 * 
	 * @param start The node to start the search from.
	 * @param target The node to look for. 
	 * 
	 * @return true, if "target" is reachable from "start", false otherwise.
	 */
	private boolean isPredecessorFrom( IStmtNode start, IStmtNode target ) {
		// This is a breadth-first search over successors and jump targets. The visited set stops
		// it from looping on cycles, and start == target returns true at once.
		Set<IStmtNode> visited		= new HashSet<IStmtNode>();
		List<IStmtNode> toVisit  	= new ArrayList<IStmtNode>();
		
		toVisit.add(start);

		while ( !toVisit.isEmpty() ) {
			IStmtNode node = toVisit.remove(0);

			if ( node == target ) { //NOSONAR
				return true;
			}
			
			visited.add(node);
			
			if ( node.getNextNode() != null && !visited.contains( node.getNextNode() ) ) {
				toVisit.add( node.getNextNode() );
			}
			
			for ( IStmtNode jumpNode : node.getJumpNodes() ) {
				if ( !visited.contains( jumpNode ) ) {
					toVisit.add(jumpNode);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Walks up from the given node to the nearest ancestor (or the node itself) that has
	 * a next sibling, updating {@link _lastPathNode} on the way.
	 * 
	 * @param node The node to start from.
	 * 
	 * @return The next sibling found, or null if there is none.
	 */
	private PathNode backToNextSibling(PathNode node) {
		// The loop climbs to the nearest ancestor that has a sibling and sets _lastPathNode to
		// that ancestor's parent, which is also the returned sibling's parent. If the node itself
		// has a sibling, _lastPathNode is unchanged. Reaching the root yields null.
		PathNode nextNode = node;
		while ( nextNode != null && nextNode.getNextSibling() == null ) {
			nextNode = nextNode.getParent();
			_lastPathNode = ( nextNode != null ? nextNode.getParent() : null );
		}
		
		return nextNode != null ? nextNode.getNextSibling() : null;
	}
	
	/**
	 * Checks if the given PathNode is valid (has only one jump-predecessor)
	 * 
	 * @param newNode The node to check.
	 * @return true, if the node may be appended to the current path, false otherwise.
	 */
	private boolean validPathNode(PathNode newNode) {
		IStmtNode newStmt	= newNode.getStmtNode();
		IStmtNode parentStmt = _lastPathNode.getStmtNode();
	
		// A statement that follows itself directly is rejected.
		if ( newStmt == parentStmt ) {
			return false;
		} else {

			// The set collects the statements from which newStmt was entered on this path,
			// starting with the one it would be entered from now. A repeated predecessor means
			// that edge was already walked. Example: path S,A,B,A,B with new node A: the parent is
			// B and the earlier A was also entered from B, so A is rejected. Each edge into a
			// statement is used at most once per path.
			Set<IStmtNode> predecessors	= new HashSet<IStmtNode>( 5 );
			predecessors.add( parentStmt );
			
			PathNode node = _lastPathNode.getParent(); 
			while ( node != null && node != _postdominated ) {

				if ( node.getStmtNode() == newStmt && node.getParent() != null ) {
					IStmtNode predecessor = node.getParent().getStmtNode();
					
					if (predecessors.contains(predecessor)) {
						return false;
					} else {
						predecessors.add(predecessor);
					}
				}
				
				node = node.getParent();
			}
		}
		
		return true;
	} 

	
	// ---------------------------------------------------------------
	// --------------------- Object-Impl  ----------------------------
	// ---------------------------------------------------------------
	/**
	 * Returns String-representation of the tree as a chain of line numbers.
	 * 
	 * @return String-representation of the tree as a chain of line numbers. 
	 */
	@Override
	public String toString() {
		// The string is built back to front with insert(0), from the last node up to the root,
		// e.g. "[3->7->END]". Only the last node can print as END.
		PathNode n = _lastPathNode;
		StringBuffer sb = new StringBuffer("]");
		IStmtNode stmt = n.getStmtNode();
		sb.insert(0, stmt.isEndNode() ? PDG.NODE_END_LABEL : stmt.getLineNumber());
		
		// walk up to the root of the path
		for ( n = n.getParent(); n != null; n = n.getParent() ) {
			sb.insert(0, "->").insert(0, n.getStmtNode().getLineNumber());
		}
		
		sb.insert(0, "[");
		
		return sb.toString();
	}
}
