package com.ibm.team.workitem.common.expression;

/**
 * Walks an expression tree: {@link Expression#accept(ExpressionVisitor)} calls the visit method
 * of each node. Subclasses override the visits they care about.
 */
public abstract class ExpressionVisitor {

	/**
	 * @param term a term
	 * @return whether the expressions of the term are to be visited as well
	 */
	public boolean visit(Term term) {
		return true;
	}

	/**
	 * @param expression an attribute expression
	 * @return <code>true</code> to go on (an attribute expression has no children)
	 */
	public boolean visit(AttributeExpression expression) {
		return true;
	}
}
