/*
 * Operand stack of IExpression values for one PDG, used while expressions are assembled. Besides
 * plain push and pop, it records the position of every copy made by dup, so popAll can take back
 * only the values pushed since the most recent still-valid duplicate. Popping an empty stack
 * raises a RuntimeException that names the PDG's class and method. Each single push or pop, and
 * each batch pop, is logged together with a full rendering of the stack from toString.
 */
package at.ac.alvorix.edu.arama.model.impl;

import at.ac.alvorix.edu.arama.model.ExpressionSet;
import at.ac.alvorix.edu.arama.model.IDataField;
import at.ac.alvorix.edu.arama.model.IExpression;
import at.ac.alvorix.edu.arama.model.ILocalVariable;
import at.ac.alvorix.edu.arama.model.IMethodCall;
import at.ac.alvorix.edu.arama.model.IParameter;
import at.ac.alvorix.edu.arama.model.PDG;
import at.ac.alvorix.edu.arama.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class StackVisitor {

    /**
     * Holds the values themselves; the bottom is index 0, which is also how popAll positions are
     * counted.
     */
    private final Stack<IExpression> _stack;

    private final PDG _pdg;

    /**
     * Stack of indices in _stack where dup placed a copy; the newest record is on top, and a
     * record can become invalid once the stack shrinks below it.
     */
    private final Stack<Integer> _dupValues = new Stack<Integer>();

    public StackVisitor(PDG pdg){
        _stack = new Stack<IExpression>();
        _pdg = pdg;
    }

    public boolean empty() {
        return _stack.empty();
    }

    @SuppressWarnings("boxing")
    public void push(IExpression el) {
        _stack.push(el);
        log("   > ");
    }

    public IExpression peek() {
        return _stack.peek();
    }

    /**
     * Unlike peek, an empty stack here causes a RuntimeException naming the PDG's method instead
     * of an EmptyStackException.
     */
    public IExpression pop() {
        IExpression expr = popElem();
        log("   < ");
        return expr;
    }

    private IExpression popElem() {
        if (_stack.empty()) {
            throw new RuntimeException(String
                    .format("\n%s.%s(...)", _pdg.getClassName(), _pdg.getMethodName()));
        }
        return _stack.pop();
    }

    @SuppressWarnings("boxing")
    List<IExpression> pop(int nr) {
        List<IExpression> result = new ArrayList<IExpression>();
        for (int i = 0; i < nr; i++) {
            result.add(0, popElem());
        }
        log("[" + nr + "]< ");
        return result;
    }

    /**
     * With no dup record, everything on the stack is popped; otherwise the most recent usable
     * duplicate bounds the batch.
     */
    List<IExpression> popAll() {
        if (_dupValues.isEmpty()) {
            return pop(_stack.size());
        }

        int lastDupPos = _dupValues.pop();
        // A record is dropped and the next older one is tried when the stack has already shrunk to
        // or below that index, or when the value there is an ExpressionSet.
        if (lastDupPos >= _stack.size() || _stack.get(lastDupPos) instanceof ExpressionSet) {
            return popAll();
        }
        
        // Takes the duplicated copy and everything above it: after [a], dup gives [a, a] with
        // record 1, and push b gives [a, a, b]; popAll returns [a, b] and leaves [a].
        return pop(_stack.size() - lastDupPos);
    }

    public int size() {
        return _stack.size();
    }

    public void clear() {
        // Dup records go with the values they point at.
        _stack.clear();
        _dupValues.clear();
    }

    @SuppressWarnings("boxing")
    public void dup() {
        _dupValues.push(_stack.size());
        push(_stack.peek());
    }

    @Override
    @SuppressWarnings("boxing")
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(_stack.size()).append("]{");
        String sep = "";
        for (IExpression expr : _stack) {
            sb.append(sep);
            sep = ", ";

            if (expr instanceof ILocalVariable) {
                sb.append("LV:").append(((ILocalVariable) expr).getIndex());
                continue;
            }

            if (expr instanceof IParameter) {
                IParameter p = (IParameter) expr;
                // At top level, parameter 0 prints as this; inside an ExpressionSet the raw index
                // is printed instead.
                sb.append("PAR:").append(p.getIndex() == 0 ? "this" : p.getIndex());                
                continue;
            }

            if (expr instanceof IMethodCall) {
                sb.append("MC:");
                IMethodCall mc = (IMethodCall) expr;
                if (mc.getParent() != null) {
                    if (mc.getParent() instanceof ILocalVariable) {
                        ILocalVariable p = (ILocalVariable) mc.getParent();
                        sb.append(p.getName() != null ? p.getName() : p.getIndex());                        
                    } else if (mc.getParent() instanceof IParameter) {
                        IParameter parent = (IParameter) mc.getParent();                        
                        sb.append(parent.getIndex() == 0 ? "this" : parent.getName());
                    }
                    sb.append(".");
                }
                sb.append(expr.getName());
                continue;
            }

            if (expr instanceof ConstantValue) {
                sb.append(expr);
                continue;
            }

            if (expr instanceof IDataField) {
                sb.append("DF:");
                IDataField df = (IDataField) expr;
                if (df.getParent() != null) {
                    if (df.getParent() instanceof ILocalVariable) {
                        ILocalVariable p = (ILocalVariable) df.getParent();
                        sb.append(p.getName() != null ? p.getName() : p.getIndex());                        
                    } else if (df.getParent() instanceof IParameter) {
                        IParameter parent = (IParameter) df.getParent(); 
                        sb.append(parent.getIndex() == 0 ? "this" : parent.getName());
                    }
                    sb.append(".");
                }
                sb.append(expr.getName());
                continue;
            }

            // The members of an ExpressionSet are printed inside +( ) with the same prefixes; a
            // value of any other type adds only its separator.
            if (expr instanceof ExpressionSet) {
                sb.append("+(");
                String subsep = "";
                for (IExpression sub : ((ExpressionSet) expr).getExpressions()) {
                    sb.append(subsep);
                    subsep = ", ";
                    
                    
                    if (sub instanceof ILocalVariable) {
                        sb.append("LV:").append(((ILocalVariable) sub).getIndex());
                        continue;
                    }
                    
                    if (sub instanceof IParameter) {
                        sb.append("PAR:").append(((IParameter) sub).getIndex());                        
                        continue;
                    }

                    if (sub instanceof IMethodCall) {
                        sb.append("MC:");
                        IMethodCall mc = (IMethodCall) sub;
                        if (mc.getParent() != null) {
                            if (mc.getParent() instanceof ILocalVariable) {
                                ILocalVariable p = (ILocalVariable) mc.getParent();
                                sb.append(p.getName() != null ? p.getName() : p.getIndex());                        
                            } else if (mc.getParent() instanceof IParameter) {
                                IParameter parent = (IParameter) mc.getParent();                        
                                sb.append(parent.getIndex() == 0 ? "this" : parent.getName());
                            }
                            sb.append(".");
                        }
                        sb.append(sub.getName());
                        continue;
                    }

                    if (sub instanceof ConstantValue) {
                        sb.append(sub);
                        continue;
                    }

                    if (sub instanceof IDataField) {
                        sb.append("DF:");
                        IDataField df = (IDataField) sub;
                        if (df.getParent() != null) {
                            if (df.getParent() instanceof ILocalVariable) {
                                ILocalVariable p = (ILocalVariable) df.getParent();
                                sb.append(p.getName() != null ? p.getName() : p.getIndex());                        
                            } else if (df.getParent() instanceof IParameter) {
                                IParameter parent = (IParameter) df.getParent();
                                sb.append(parent.getIndex() == 0 ? "this" : parent.getName());
                            }
                            sb.append(".");
                        }
                        sb.append(sub.getName());
                        continue;
                    }
                }                
            }
        }

        return sb.append("}").toString();
    }

	private void log(String msg) {
		// Every push and pop reports together with the full rendering of the stack.
		Util.logINFO(getClass(), msg, this.toString());
	}
}
