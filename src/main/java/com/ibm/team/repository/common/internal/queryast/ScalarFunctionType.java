package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The function of a scalar function. The function name is the key the SQL generators map to
 * each database's own function.
 */
public enum ScalarFunctionType implements Enumerator {
	UPPER_LITERAL(0, "upper"), //$NON-NLS-1$
	LOWER_LITERAL(1, "lower"), //$NON-NLS-1$
	SUBSTRING_LITERAL(2, "substring"), //$NON-NLS-1$
	CONCAT_LITERAL(3, "concat"), //$NON-NLS-1$
	LENGTH_LITERAL(4, "length"), //$NON-NLS-1$
	LOCATE_LITERAL(5, "locate"), //$NON-NLS-1$
	MOD_LITERAL(7, "mod"); //$NON-NLS-1$

	private final int value;
	private final String functionName;

	private ScalarFunctionType(int value, String functionName) {
		this.value = value;
		this.functionName = functionName;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return functionName;
	}

	public String getLiteral() {
		return functionName;
	}

	/**
	 * @return the function's name, as the SQL generators look it up
	 */
	public String getFunctionName() {
		return functionName;
	}

	@Override
	public String toString() {
		return functionName;
	}
}
