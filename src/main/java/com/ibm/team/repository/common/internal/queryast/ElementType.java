package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The kind of value an element of a query holds. The values are the kind codes the query
 * service turns into data field types.
 */
public enum ElementType implements Enumerator {
	STRING_LITERAL(0, "STRING"), //$NON-NLS-1$
	DATE_TIME_LITERAL(1, "DATE_TIME"), //$NON-NLS-1$
	INTEGER_LITERAL(2, "INTEGER"), //$NON-NLS-1$
	ENUM_LITERAL(3, "ENUM"), //$NON-NLS-1$
	UUID_LITERAL(4, "UUID"), //$NON-NLS-1$
	LONG_LITERAL(5, "LONG"), //$NON-NLS-1$
	BIG_DECIMAL_LITERAL(6, "BIG_DECIMAL"), //$NON-NLS-1$
	BOOLEAN_LITERAL(7, "BOOLEAN"), //$NON-NLS-1$
	ITEM_TYPE_LITERAL(8, "ITEM_TYPE"), //$NON-NLS-1$
	ITEM_HANDLE_LITERAL(9, "ITEM_HANDLE"); //$NON-NLS-1$

	private final int value;
	private final String literal;

	private ElementType(int value, String literal) {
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
	 * @return the kind for values of the given Java class name (Integer, Long, BigDecimal, Float, Double)
	 */
	public static ElementType forNumericType(String className) {
		if (Long.class.getName().equals(className)) {
			return LONG_LITERAL;
		}
		if (java.math.BigDecimal.class.getName().equals(className) || Float.class.getName().equals(className) || Double.class.getName().equals(className)) {
			return BIG_DECIMAL_LITERAL;
		}
		return INTEGER_LITERAL;
	}

	@Override
	public String toString() {
		return literal;
	}
}
