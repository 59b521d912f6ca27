package com.ibm.team.workitem.common.expression;

import java.util.ArrayList;
import java.util.List;

/**
 * An expression that joins its sub-expressions with an operator. A term made without an operator
 * joins them with AND.
 */
public class Term extends Expression {

	/**
	 * How a term joins its sub-expressions. An operator's ordinal is its number: 0 for AND, 1 for
	 * OR.
	 */
	public enum Operator {
		AND, OR
	}

	private final Operator fOperator;

	private final List<Expression> fExpressions= new ArrayList<Expression>();

	public Term() {
		this(Operator.AND);
	}

	public Term(Operator operator) {
		fOperator= operator;
	}

	public Term(Operator operator, Expression[] expressions) {
		this(operator);
		for (Expression expression : expressions) {
			add(expression);
		}
	}

	/**
	 * @param operator the number of the operator: 0 for AND, 1 for OR
	 * @param expressions the sub-expressions
	 */
	public Term(int operator, Expression[] expressions) {
		this(Operator.values()[operator], expressions);
	}

	/**
	 * @return the operator that joins the sub-expressions
	 */
	public Operator getOperator() {
		return fOperator;
	}

	/**
	 * Appends a sub-expression.
	 * 
	 * @param expression the expression to append
	 */
	public void add(Expression expression) {
		fExpressions.add(expression);
	}

	/**
	 * @return the sub-expressions, in the order they were added; the list is the term's own
	 */
	public List<Expression> getExpressions() {
		return fExpressions;
	}

	@Override
	public void accept(ExpressionVisitor visitor) {
		if (visitor.visit(this)) {
			for (Expression expression : fExpressions) {
				expression.accept(visitor);
			}
		}
	}

	@Override
	public Expression copy() {
		Term copy= new Term(fOperator);
		for (Expression expression : fExpressions) {
			copy.add(expression.copy());
		}
		return copy;
	}
}
