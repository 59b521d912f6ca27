package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The operator that joins two predicates.
 */
public enum BinaryOp implements Enumerator {
	AND_LITERAL(0, "AND", "and"), //$NON-NLS-1$ //$NON-NLS-2$
	OR_LITERAL(1, "OR", "or"); //$NON-NLS-1$ //$NON-NLS-2$

	private final int value;
	private final String literal;
	private final String operatorName;

	private BinaryOp(int value, String literal, String operatorName) {
		this.value = value;
		this.literal = literal;
		this.operatorName = operatorName;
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
	 * @return the operator as written in SQL
	 */
	public String getOperatorName() {
		return operatorName;
	}

	@Override
	public String toString() {
		return literal;
	}
}
