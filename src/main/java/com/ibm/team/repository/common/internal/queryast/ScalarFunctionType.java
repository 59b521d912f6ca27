package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The function of a scalar function. The function name is the key the SQL generators map to
 * each database's own function.
 */
public enum ScalarFunctionType implements Enumerator {
	UPPER_LITERAL(0, "upper", false), //$NON-NLS-1$
	LOWER_LITERAL(1, "lower", false), //$NON-NLS-1$
	SUBSTRING_LITERAL(2, "substring", false), //$NON-NLS-1$
	CONCAT_LITERAL(3, "concat", false), //$NON-NLS-1$
	LENGTH_LITERAL(4, "length", true), //$NON-NLS-1$
	LOCATE_LITERAL(5, "locate", true), //$NON-NLS-1$
	ABS_LITERAL(6, "abs", true), //$NON-NLS-1$
	MOD_LITERAL(7, "mod", true), //$NON-NLS-1$
	SQRT_LITERAL(8, "sqrt", true); //$NON-NLS-1$

	private final int value;
	private final String functionName;
	private final boolean numeric;

	private ScalarFunctionType(int value, String functionName, boolean numeric) {
		this.value = value;
		this.functionName = functionName;
		this.numeric = numeric;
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

	/**
	 * @return whether the function's result is a number
	 */
	public boolean isNumeric() {
		return numeric;
	}

	@Override
	public String toString() {
		return functionName;
	}
}
