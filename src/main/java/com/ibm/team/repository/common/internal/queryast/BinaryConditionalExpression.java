/*
 * Joins two predicates with one operator, both sides stored by feature name through adopt;
 * AstQuery's and and or fold their arguments left to right, so and(a, b, c) yields (a and b) and
 * c.
 */
package com.ibm.team.repository.common.internal.queryast;

/**
 * Two predicates joined by and or or.
 */
public class BinaryConditionalExpression extends Predicate {

	public BinaryConditionalExpression() {
		super();
	}

	public Predicate getLhs() {
		return (Predicate) get("lhs"); //$NON-NLS-1$
	}

	public void setLhs(Predicate value) {
		set("lhs", adopt(value)); //$NON-NLS-1$
	}

	public Predicate getRhs() {
		return (Predicate) get("rhs"); //$NON-NLS-1$
	}

	public void setRhs(Predicate value) {
		set("rhs", adopt(value)); //$NON-NLS-1$
	}

	/**
	 * Only AND or OR.
	 */
	public BinaryOp getOperator() {
		return (BinaryOp) get("operator"); //$NON-NLS-1$
	}

	public void setOperator(BinaryOp value) {
		set("operator", value); //$NON-NLS-1$
	}
}
