/*
 * Each constant holds two Graphviz DOT templates for an edge statement between two node ids: one
 * with the constant's fixed style and colour, and one whose colour slot is filled in to draw the
 * same edge greyed out. Callers get a ready line from connect or disabled, and the grey colour is
 * the only shared state.
 */
package at.ac.alvorix.edu.arama.util.graphviz;

enum YED_EDGE
{
  SIMPLE("\n%s->%s;", "\n%s->%s[color=%s];"),
  DATADEPENDENCE("\n%s->%s[style=dashed arrowhead=vee color=brown4 constraint=false];", "\n%s->%s[style=dashed arrowhead=vee color=%s constraint=false];"),
  CTRL_DEPENDENCE("\n%s->%s[style=\"setlinewidth(2)\" arrowhead=vee color=black constraint=true];", "\n%s->%s[style=\"setlinewidth(2)\" arrowhead=vee color=%s constraint=true];"),
  PARAM_IN("\n%s->%s[style=\"setlinewidth(2),dotted\" color=black constraint=false];", "\n%s->%s[style=\"setlinewidth(2),dotted\" color=%s constraint=false];"),
  PARAM_OUT("\n%s->%s[style=\"setlinewidth(2),dotted\" color=black constraint=false];", "\n%s->%s[style=\"setlinewidth(2),dotted\" color=%s constraint=false];"),
  METHOD_CALL("\n%s->%s[style=\"setlinewidth(2)\" color=brown4 constraint=false];", "\n%s->%s[style=\"setlinewidth(2)\" color=%s constraint=false];"),
  SUMMARY("\n%s->%s[arrowhead=open style=\"setlinewidth(2),dashed\" color=brown4 constraint=false];", "\n%s->%s[arrowhead=open style=\"setlinewidth(2),dashed\" color=%s constraint=false];");
  
  private static final String DISABLED_COLOR = "gray55";
  
  /**
   * Fills only the two node ids, so SIMPLE.connect("a","b") yields a newline followed by a->b;
   */
  String connect(String n1, String n2)
  {
    return String.format(CONNECT_FORMAT, n1, n2);
  }
  
  /**
   * Every disabled template carries a third %s for the colour, so each edge kind keeps its line
   * style and arrowhead but renders in gray55.
   */
  String disabled(String n1, String n2)
  {
    return String.format(DISABLED_FORMAT, n1, n2, DISABLED_COLOR);
  }
  
  YED_EDGE(final String connectFormat, final String disabledFormat)
  {
    CONNECT_FORMAT = connectFormat;
    DISABLED_FORMAT = disabledFormat;
  }
  
  private final String CONNECT_FORMAT;
  
  private final String DISABLED_FORMAT;
}
