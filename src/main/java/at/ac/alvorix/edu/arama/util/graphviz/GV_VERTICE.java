package at.ac.alvorix.edu.arama.util.graphviz;

/**
 * Enumeration for GraphViz vertices (nodes). 
 * Enums are initialized with their number format. Some enums overwrite 
 * {@link #node(String, String, String, boolean)} or {@link #node(String, String, boolean)} to build 
 * the node in special ways.<br/>
 * The format parameter are described in the called method:
 * <ul>
 * <li> {@link #node(String, String, boolean)} (id, label, disabled)
 * <li> {@link #node(String, String, String, boolean)}  (id, className, methodName, disabled)
 * </ul>  
 * All enums (nodes) are named for their purpose.
 */
public enum GV_VERTICE {
	/**
	 * Default nodes are used without id as default.
	 * Just a starting points for other nodes.
	 */
	DEFAULT_VERTICE("node[shape=record style=filled fontname=Arial fillcolor=lavender color=royalblue4];"),
	/**
	 * The starting node for a specific method.<br/>
	 * <b>Method not supported. Do not use generic method !</b> <br/>
	 * Use the method call with className and method (2. method call) to create a starting node for the method PDG
	 */
	START_VERTICE(null){
		// START_VERTICE has a null format, so the three-argument node and toString give nothing
		// usable for it. Example: id "n2", class "Foo", method "bar", not disabled gives a label
		// of &laquo;Foo&raquo;, a dot line break, then 'bar'.
		@Override public String node(String id,String className, String methodName,boolean  disabled){
			StringBuilder sb = new StringBuilder().append("\n%s [label=\"{%s");			
			sb.append("%s%s\\n'%s'}\" %s];");			
			return String.format(sb.toString(),id,HTMLCodes.GUILLEMET_LEFT,className,HTMLCodes.GUILLEMET_RIGHT,methodName,(disabled?DISABLED_STYLE:""));
		}
	},
	/**
	 * A class node typically is the starting node and contains the class name 
	 */
	CLASS_VERTICE("\n%s [label=\"{%s}\" fillcolor=cornflowerblue %s];"),
	/**
	 * A slicing criterion node has blue colared label and fill font. <br/>
	 * The label contains the applied slicing criterion. So this is the starting node
	 * of slicing.
	 */
	SLICING_CRIT_VERTICE("\n%s [label=\"{POS: %s}\" fillcolor=cornflowerblue %s];"),
	/**
	 * These nodes are just standard nodes
	 */
	SIMPLE_VERTICE("\n%s [label=\"{POS: %s}\" %s];"),
	/**
	 * Data members of the analyzed class
	 */
	DATAFIELD_VERTICE("\n%s [label=\"{%s}\" %s];"),
	/**
	 * Nodes holding "Formal-Parameter-IN" declarations 
	 */
	FORMAL_IN_VERTICE("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Formal-IN|'%s'}\" %s];"),
	/**
	 * Nodes holding "Formal-Parameter-OUT" information
	 */
	FORMAL_OUT_VERTICE("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Formal-OUT|'%s'}\" %s];"),
	/**
	 * Node for members of the class. This value is set in the objects
	 */
	MEMBER_VERTICE("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{%s|'%s'}\" %s];"){
		@Override
		public String node(String id, String name, String label,boolean disabled) {			
			// Four placeholders: id, name, label, style. The inherited three-argument node
			// supplies one argument too few for this format.
			String result = String.format("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{%s|'%s'}\" %s];",id,name,label,(disabled?DISABLED_STYLE:""));
			return result;
		}
	},
	/**
	 * Node for methods called from within the parent object
	 */
	METHOD_CALL_VERTICE("\n%s [shape=record style=filled fillcolor=lightcyan1 label=\"{MethodCall|Class-Name:\\l %s|Method-Name:\\l %s}\"];"){
		@Override
		public String node(String id,String className, String methodName,boolean  disabled){
			// This format adds the disabled-style slot that the constructor format lacks. The
			// constructor string is only what toString returns.
			return String.format("\n%s [shape=record style=filled fillcolor=lightcyan1 label=\"{MethodCall|Class-Name:\\l %s|Method-Name:\\l %s}\" %s];",id,className,methodName,(disabled?DISABLED_STYLE:""));			
		}			
	},
	/**
	 * Value for a actual parameter (input) values 
	 */
	ACTUAL_IN_VERTICE("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Actual-IN|'%s'}\" %s];"),
	/**
	 * Value for a actual parameter (output) values
	 */
	ACTUAL_OUT_VERTICE("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Actual-OUT|'%s'}\" %s];");
	
	/**
	 * The node style in numeric format
	 */
	private final String _style;
	
	/**
	 * The style for disabled nodes
	 */
	private static final String DISABLED_STYLE = "color=gainsboro fontcolor=gray55 fillcolor=white";

	/**
	 * Create new enumerated type with given style
	 * @param style
	 */
	private GV_VERTICE(String style){
		_style = style;
	}
	
	/**
	 * Create node with given id, label and state
	 * @param id
	 * @param label
	 * @param disabled
	 * @return the node created with given values and style.
	 */
	public String node(String id, String label,boolean disabled){
		assert label != null;
		// Formats take id, label, then style; an enabled node fills the style slot with an empty
		// string. DEFAULT_VERTICE has no placeholders, so its text comes back unchanged.
		return String.format(_style, id, label,(disabled?DISABLED_STYLE:""));
	}
	
	/**
	 * Create node with given id, class and method (labeled as name/label) and status
	 * @param id 
	 * @param className 
	 * @param methodName
	 * @param disabled
	 * @return new node with given values and style
	 */
	public String node(String id,String className, String methodName,boolean  disabled){
		// Only START_VERTICE, MEMBER_VERTICE and METHOD_CALL_VERTICE override this; every other
		// constant throws.
		throw new RuntimeException("Method not supported for "+name());
	}
	
	/**
	 * Get the style of the enum node
	 * @return the style of the node
	 */
	@Override public String toString(){
		// Returns the raw format, which is null for START_VERTICE.
		return _style;
	}
}
