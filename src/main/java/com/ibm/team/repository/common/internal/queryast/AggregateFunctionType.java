package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The function of an aggregate over the rows of a group.
 */
public enum AggregateFunctionType implements Enumerator {
	COUNT_LITERAL(0, "count"), //$NON-NLS-1$
	SUM_LITERAL(1, "sum"), //$NON-NLS-1$
	AVG_LITERAL(2, "avg"), //$NON-NLS-1$
	MIN_LITERAL(3, "min"), //$NON-NLS-1$
	MAX_LITERAL(4, "max"); //$NON-NLS-1$

	private final int value;
	private final String literal;

	private AggregateFunctionType(int value, String literal) {
		this.value = value;
		this.literal = literal;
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
	 * The function's name as written in SQL.
	 */
	@Override
	public String toString() {
		return literal;
	}
}
