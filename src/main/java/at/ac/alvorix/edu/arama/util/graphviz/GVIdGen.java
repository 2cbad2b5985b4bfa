package at.ac.alvorix.edu.arama.util.graphviz;

/**
 * Generates node-Ids for GraphViz nodes
 */
public class GVIdGen{

	/**
	 * Counter for generated Ids, incremented before each use. It is shared by all generators,
	 * because a node keeps the first id it gets, so no id may be handed out twice.
	 */
	private static int id = 1;
	
	/**
	 * Generate a new Id with given prefix
	 * @param prefix
	 * @return generated Id
	 */
	public String generate(String prefix){
		// Pre-increment makes the first id 2: generate("n") returns "n2", then "n3".
		id++;
		return prefix + id;
	}
}
