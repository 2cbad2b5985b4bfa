/*
 * Provides protected checks that classify an expression by walking its parent chain. Data fields
 * and ImplExpr nodes point to a parent expression. The recursive helpers follow these links upward
 * until a node has no parent, then test what kind of root they reached.
 */
package at.ac.alvorix.edu.arama.model;

import at.ac.alvorix.edu.arama.model.impl.ImplExpr;

/**
 * Base class with helpers to classify expressions, e.g. parameters,
 * static datafields and their children.
 */
public abstract class NodeList
{
	protected static final int LEVEL_DEPTH = 10;
    
    /**
     * Tests the field's parent rather than the field itself, so a field of a parameter counts
     * while a bare parameter returns false.
     */
    protected boolean isParamDatafield(IExpression node)
    {
        assert node != null;
    	if (node instanceof IDataField)
        {
            return isParamOrParamChild(((IDataField)node).getParent());
        }
        return false;
    }

    /**
     * Climbs through IDataField and ImplExpr parents until one has no parent, then reports whether
     * that root is an IParameter; e.g. field b whose parent is field a whose parent is parameter p
     * gives true.
     */
    protected boolean isParamOrParamChild(IExpression node)
    {
        assert node != null;

    	if (node instanceof IDataField && ((IDataField)node).getParent() != null)
        {
            return isParamOrParamChild(((IDataField)node).getParent());
        }
        else if (node instanceof ImplExpr && ((ImplExpr)node).getParent() != null)
        {
            return isParamOrParamChild(((ImplExpr)node).getParent());
        }
        else
        	return node instanceof IParameter;
    }
    
    /**
     * Returns true as soon as any node on the chain is a static IDataField; a null parent ends the
     * climb with false, since null fails every instanceof test.
     */
    protected boolean isStatDatafieldORStatDatafieldChild(IExpression node)
    {
        if (isStaticDatafield(node)) return true;
        
    	if (node instanceof IDataField)
        {
            return isStatDatafieldORStatDatafieldChild(((IDataField)node).getParent());
        }
        else if (node instanceof ImplExpr)
        {
            return isStatDatafieldORStatDatafieldChild(((ImplExpr)node).getParent());
        }
        else
        	return false;

    }
    
    protected boolean isStaticDatafield(IExpression node)
    {
    	return ((node instanceof IDataField) && ((IDataField)node).isStatic());
    }
    
    
    protected boolean isMethodCall(IExpression node)
    {
    	return node instanceof IMethodCall;
    }
    
    protected boolean isIdentifier(IExpression node) 
    {
        return node instanceof Identifier;
    }
}
