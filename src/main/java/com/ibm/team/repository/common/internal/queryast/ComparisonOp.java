package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The operator of a basic comparison, with the form it takes in SQL.
 */
public enum ComparisonOp implements Enumerator {
	EQUALS_LITERAL(0, "EQUALS", "="), //$NON-NLS-1$ //$NON-NLS-2$
	NOT_EQUALS_LITERAL(1, "NOT_EQUALS", "<>"), //$NON-NLS-1$ //$NON-NLS-2$
	GREATER_THAN_LITERAL(2, "GREATER_THAN", ">"), //$NON-NLS-1$ //$NON-NLS-2$
	GREATER_THAN_OR_EQUALS_LITERAL(3, "GREATER_THAN_OR_EQUALS", ">="), //$NON-NLS-1$ //$NON-NLS-2$
	LESS_THAN_LITERAL(4, "LESS_THAN", "<"), //$NON-NLS-1$ //$NON-NLS-2$
	LESS_THAN_OR_EQUALS_LITERAL(5, "LESS_THAN_OR_EQUALS", "<="); //$NON-NLS-1$ //$NON-NLS-2$

	private final int value;
	private final String literal;
	private final String mathematicalOperator;

	private ComparisonOp(int value, String literal, String mathematicalOperator) {
		this.value = value;
		this.literal = literal;
		this.mathematicalOperator = mathematicalOperator;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return literal;
	}

	public String getLiteral() {
		return literal;
	}

	/**
	 * @return the operator as written in SQL and in the query's Java form
	 */
	public String getMathematicalOperator() {
		return mathematicalOperator;
	}

	@Override
	public String toString() {
		return literal;
	}
}
