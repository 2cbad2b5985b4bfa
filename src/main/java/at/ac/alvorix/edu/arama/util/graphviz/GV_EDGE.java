/*
 * Each constant turns two node ids into one Graphviz DOT edge statement "n1->n2" with its own
 * attribute list, where connect gives the normal look and disabled gives the same arrow recolored
 * to DISABLED_COLOR. Every string begins with a newline, so statements appended one after another
 * each land on their own line of the graph text. The ids are inserted unquoted, so each must
 * already be a valid DOT identifier.
 */
package at.ac.alvorix.edu.arama.util.graphviz;

/**
 * Enumeration for edge creation. The format strings are in full (not short) notation.
 */
enum GV_EDGE{
	/**
	 * Format for creating a simple shape form to shape edge
	 */
	SIMPLE_EDGE{
		
		@Override
		String connect(String n1,String n2){
			// Example: connect("n3", "n4") gives a newline followed by n3->n4; with no attributes,
			// so Graphviz default edge styling applies.
			return String.format("\n%s->%s;", n1, n2);
		}

		@Override
		String disabled(String n1, String n2) {			
			// Example: disabled("n3", "n4") gives a newline followed by n3->n4[color=gray55];.
			return String.format("\n%s->%s[color=%s];", n1, n2,DISABLED_COLOR);
		}
	},
	/**
	 * Format for creation a data dependency edge
	 */
	DATADEPENDENCE_EDGE{
		
		@Override
		String connect(String n1,String n2){
			// constraint=false keeps this edge out of Graphviz rank assignment, so data
			// dependencies are drawn without pushing nodes to other ranks of the layout.
			return String.format("\n%s->%s[style=dashed arrowhead=vee color=brown4 constraint=false];", n1, n2);
		}

		@Override
		String disabled(String n1, String n2) {			
			return String.format("\n%s->%s[style=dashed arrowhead=vee color=%s constraint=false];", n1, n2,DISABLED_COLOR);
		}
	},
	/**
	 * Format for control dependency edges
	 */
	CTRL_DEPENDENCE_EDGE{
		
		@Override
		String connect(String n1,String n2){
			// The style value is quoted because the parentheses in setlinewidth(2) are not allowed
			// in a bare DOT value; constraint=true lets these edges decide which rank each node
			// gets.
			return String.format("\n%s->%s[style=\"setlinewidth(2)\" arrowhead=vee color=black constraint=true];",n1,n2);
		}

		@Override
		String disabled(String n1, String n2) {			
			return String.format("\n%s->%s[style=\"setlinewidth(2)\" arrowhead=vee color=%s constraint=true];",n1,n2,DISABLED_COLOR);
		}
	},
	/**
	 * PARAM_IN_EDGE and PARAM_OUT_EDGE produce identical strings, so the two kinds look the same
	 * in the drawn graph.
	 */
	PARAM_IN_EDGE{
		
		@Override
		String connect(String n1,String n2){
			return String.format("\n%s->%s[style=dotted color=black constraint=false];",n1,n2);
		}

		@Override
		String disabled(String n1, String n2) {			
			return String.format("\n%s->%s[style=dotted color=%s constraint=false];",n1,n2, DISABLED_COLOR);
		}
	},
	PARAM_OUT_EDGE{
		
		@Override
		String connect(String n1,String n2){
			return String.format("\n%s->%s[style=dotted color=black constraint=false];",n1,n2);
		}

		@Override
		String disabled(String n1, String n2) {			
			return String.format("\n%s->%s[style=dotted color=%s constraint=false];",n1,n2,DISABLED_COLOR);
		}
	},
	METHOD_CALL_EDGE{
		
		@Override
		String connect(String n1,String n2){
			return String.format("\n%s->%s[style=\"setlinewidth(2)\" color=brown4 constraint=false];",n1,n2);
		}

		@Override
		String disabled(String n1, String n2) {			
			return String.format("\n%s->%s[style=\"setlinewidth(2)\" color=%s constraint=false];",n1,n2,DISABLED_COLOR);
		}
	},
	/**
	 * Gives the same output as METHOD_CALL_EDGE in both its normal and disabled forms.
	 */
	METHOD_IMPLEMENTS_EDGE{
		
		@Override
		String connect(String n1, String n2) {			
			return String.format("\n%s->%s[style=\"setlinewidth(2)\" color=brown4 constraint=false];",n1,n2);
		}

		@Override
		String disabled(String n1, String n2) {			
			return String.format("\n%s->%s[style=\"setlinewidth(2)\" color=%s constraint=false];",n1,n2,DISABLED_COLOR);
		}
	},
	SUMMARY_EDGE{
		@Override
		String connect(String n1,String n2){
			// Two styles are combined in one quoted, comma-separated style value, giving a thick
			// dashed line.
			return String.format("\n%s->%s[arrowhead=open style=\"setlinewidth(2),dashed\" color=brown4 constraint=false];",n1,n2);
		}

		@Override
		String disabled(String n1, String n2) {			
			return String.format("\n%s->%s[arrowhead=open style=\"setlinewidth(2),dashed\" color=%s constraint=false];",n1,n2,DISABLED_COLOR);
		}
	},
	CLASS_METHOD_EDGE{
		
		@Override
		String connect(String n1, String n2) {
			// arrowhead=empty draws a hollow triangle head, and constraint=true lets the edge
			// place class and method nodes on different ranks.
			return String.format("\n%s->%s[arrowhead=empty constraint=true];", n1, n2);
		}

		@Override
		String disabled(String n1, String n2) {			
			return String.format("\n%s->%s[arrowhead=empty constraint=true color=%s];", n1, n2, DISABLED_COLOR);
		}
	},
	CLASS_MEMBER_EDGE{
		
		@Override
		String connect(String n1, String n2) {
			return String.format("\n%s->%s[arrowhead=normal style=dashed constraint=true];", n1, n2);
		}

		@Override
		String disabled(String n1, String n2) {			
			return String.format("\n%s->%s[arrowhead=normal constraint=true color=%s];", n1, n2, DISABLED_COLOR);
		}
	},
	CLASS_IMPLEMENTS_EDGE{
		
		@Override
		String connect(String n1, String n2) {
			return String.format("\n%s->%s[arrowhead=diamond style=dotted constraint=false];", n1, n2);
		}

		@Override
		String disabled(String n1, String n2) {
			return String.format("\n%s->%s[arrowhead=diamond style=dotted color=%s constraint=true];", n1, n2, DISABLED_COLOR);
		}		
	},
	CLASS_EXTENDS_EDGE{
		
		@Override
		String connect(String n1, String n2) {
			return String.format("\n%s->%s[arrowhead=empty style=dotted constraint=false];", n1, n2);
		}

		@Override
		String disabled(String n1, String n2) {
			return String.format("\n%s->%s[arrowhead=empty style=dotted color=%s constraint=true];", n1, n2, DISABLED_COLOR);
		}		
	}
	/**
	 * This semicolon ends the constant list, which Java requires before the enum's own field and
	 * abstract methods.
	 */
	;
	
	/**
	 * The color used for disabled edges
	 */
	private static final String DISABLED_COLOR = "gray55";

	/**
	 * Connects an edge to given nodes
	 * @param n1 the start node id
	 * @param n2 the target not id
	 * @return GraphViz edge
	 */
	abstract String connect(String n1,String n2);
	
	/**
	 * Creates disabled edge
	 * @param n1 the start node id
	 * @param n2 the target not id
	 * @return GraphViz edge
	 */
	abstract String disabled(String n1, String n2);
}
