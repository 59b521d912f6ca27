package com.ibm.team.workitem.common.expression;

/**
 * A node of a work item query's condition: a term that joins other expressions, or a test on an
 * attribute.
 */
public abstract class Expression {

	/**
	 * @return a deep copy of this expression, which can be changed without changing this one
	 */
	public abstract Expression copy();

	/**
	 * Lets the visitor visit this expression and, where the visitor asks for it, the expressions
	 * below it.
	 *
	 * @param visitor the visitor
	 */
	public abstract void accept(ExpressionVisitor visitor);
}
