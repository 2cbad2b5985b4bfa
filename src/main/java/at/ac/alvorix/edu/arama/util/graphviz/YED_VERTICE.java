/*
 * Builds node declarations as text, mostly Graphviz DOT statements, each from one format template
 * per constant. The three-argument node fills the template with the id, the label and either an
 * empty string or a greyed style. MEMBER and METHOD_CALL override the four-argument node, which
 * the other constants reject with a RuntimeException. START is a GraphML node element with
 * yEd-specific data, DEFAULT is a global DOT node-attribute line, and toString returns the raw
 * template.
 */
package at.ac.alvorix.edu.arama.util.graphviz;

public enum YED_VERTICE
{
  /**
   * Has no format specifiers, so node returns this line unchanged whatever is passed.
   */
  DEFAULT("node[shape=record style=filled fontname=Arial fillcolor=lavender color=royalblue4];"),
  /**
   * Through the three-argument node the id and label fill the two slots, and String.format ignores
   * the leftover style argument, so a disabled start node looks the same.
   */
  START("    <node id=\"%s\">\n" + 
  		"      <data key=\"d5\"/>\n" + 
  		"      <data key=\"d6\">\n" + 
  		"        <y:GenericNode configuration=\"EntityRelationship_Entity\">\n" + 
  		"            <y:Geometry height=\"30\" width=\"91.0\"/>\n" + 
  		"            <y:Fill color=\"#E8EEF7\" color2=\"#B7C9E3\" transparent=\"false\"/>\n" + 
  		"            <y:BorderStyle color=\"#000000\" type=\"line\" width=\"1.0\"/>\n" + 
  		"            <y:NodeLabel alignment=\"center\" autoSizePolicy=\"content\" fontFamily=\"Dialog\" fontSize=\"12\" fontStyle=\"plain\" hasBackgroundColor=\"false\" hasLineColor=\"false\" height=\"32.265625\" modelName=\"internal\" modelPosition=\"r\" textColor=\"#000000\" visible=\"true\" width=\"76\">%s</y:NodeLabel>\n" + 
  		"            <y:StyleProperties>\n" + 
  		"              <y:Property class=\"java.lang.Boolean\" name=\"shadow\" value=\"true\"/>\n" + 
  		"            </y:StyleProperties>\n" + 
  		"          </y:GenericNode>\n" + 
  		"        </data>\n" + 
  		"      </node>\n"),
  SLICING_CRIT("\n%s [label=\"{LineNR: %s}\" fillcolor=cornflowerblue %s];"),
  SIMPLE("\n%s [label=\"{LineNR: %s}\" %s];"),
  FORMAL_IN("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Formal-IN|'%s'}\" %s];"),
  FORMAL_OUT("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Formal-OUT|'%s'}\" %s];"),
  
  MEMBER("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{%s|'%s'}\" %s];")
  {
    @Override
    public String node(String id, String name, String label, boolean disabled)
    {
      // The name fills the first label field, e.g. ("m1","x","int",false) gives m1 labelled
      // {x|'int'} with an empty style slot.
      String result = String.format("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{%s|'%s'}\" %s];", id, name, label, (disabled) ? DISABLED_STYLE : "");
      return result;
    }
  },
  
  METHOD_CALL("\n%s [shape=record style=filled fillcolor=lightcyan1 label=\"{MethodCall|Class-Name:\\l %s|Method-Name:\\l %s}\"];")
  {
    @Override
    public String node(String id, String className, String methodName, boolean disabled)
    {
      // This inline template adds a style slot that the stored template lacks, so the disabled
      // style reaches a call node only through this method.
      return String.format("\n%s [shape=record style=filled fillcolor=lightcyan1 label=\"{MethodCall|Class-Name:\\l %s|Method-Name:\\l %s}\" %s];", id, className, methodName, (disabled) ? DISABLED_STYLE : "");
    }
  },
  
  ACTUAL_IN("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Actual-IN|Param-Name: '%s'}\" %s];"),
  ACTUAL_OUT("\n%s [shape=Mrecord style=filled fillcolor=lightcyan1 label=\"{Actual-OUT|Param-Name: '%s'}\" %s];");
  
  private final String _style;
  
  /**
   * Greys border, text and fill, and is appended as the last attributes inside the brackets.
   */
  private static final String DISABLED_STYLE = "color=gainsboro fontcolor=gray55 fillcolor=white";
  
  YED_VERTICE(String style)
  {
    this._style = style;
  }
  
  public String node(String id, String label, boolean disabled)
  {
    // Checked only when assertions are enabled; otherwise a null label is formatted as the text
    // null.
    assert (null != label);
    return String.format(_style, id, label, ((disabled) ? DISABLED_STYLE : ""));
  }
  
  public String node(String id, String className, String methodName, boolean disabled)
  {
    throw new RuntimeException("Method not supported for " + name());
  }
  
  @Override
  public String toString()
  {
    // Returns the template with any %s left unfilled.
    return this._style;
  }
}
