package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.lang.DojoObject;

/**
 * A visitor for query expressions. The <code>visitXXXExpression()</code> methods return <code>true</code>
 * by default to indicate that the expression children should be traversed.
 * @see {@link Query#getExpression()}
 * @see {@link Expression#accept(ExpressionVisitor)}
 */
public class ExpressionVisitor extends DojoObject {

    /**
     * Called by an expression when this visitor traverses the expression tree.
     * {@link AttributeExpression#accept(ExpressionVisitor)} calls this method.
     * @param expression the AttributeExpression beeing traversed
     * @return <code>true</code> if the children of the given expression should be traversed, else <code>false</code>
     */
    public boolean visitAttributeExpression(AttributeExpression expression) {
        // Default is true; subclasses override only the node kinds they handle.
        // AttributeExpression.accept ignores the result.
        return true;
    }

    /**
     * Called by an expression when this visitor traverses the expression tree.
     * {@link SimilarityExpression#accept(ExpressionVisitor)} calls this method.
     * @param expression the SimilarityExpression beeing traversed
     * @return <code>true</code> if the children of the given expression should be traversed, else <code>false</code>
     */
    public boolean visitSimilarityExpression(SimilarityExpression expression) {
        return true;
    }

    /**
     * Called by an expression when this visitor traverses the expression tree.
     * {@link Term#accept(ExpressionVisitor)} calls this method.
     * @param term the term beeing traversed
     * @return <code>true</code> if the children of the given term should be traversed, else <code>false</code>
     */
    public boolean visitTerm(Term term) {
        // The base class does not visit children; ParameterVariableCollector walks them in its own
        // override.
        return true;
    }

    /**
     * Called when this visitor traverses a variable in the expression tree.
     * @param variable the variable beeing traversed
     * @return <code>true</code> if the traversal should continue, else <code>false</code>
     */
    public boolean visitVariable(Variable variable) {
        // Default lets the traversal continue.
        return true;
    }
}
