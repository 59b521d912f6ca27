package com.ibm.team.server.monitoring.resources.expressions.rules;

/**
 * Base of the issue rule tests that compare numbers (greater-than, less-than). Both the test's
 * configured value and the value resolved from the resource attribute are compared as Long; a
 * side that does not convert gives null, and the subclasses then answer FALSE.
 */
public abstract class NumericalComparisonTest extends ResolveAndTest {

	/**
	 * Creates an instance with no path and value, for JAXB.
	 */
	public NumericalComparisonTest() {
	}

	public NumericalComparisonTest(String attributePath, String value) {
		super(attributePath, value);
	}

	/**
	 * @return the test's configured value as a Long, or null if it is not a whole number
	 */
	protected Long getConvertedValue() {
		return convertToLong(getValue());
	}

	/**
	 * Converts a resolved attribute value or a configured value to a Long: a Number by its
	 * longValue, anything else by parsing its string form.
	 * 
	 * @param value the value to convert, may be null
	 * @return the value as a Long, or null if it is null or does not parse as a whole number
	 */
	protected Long convertToLong(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		try {
			return Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
