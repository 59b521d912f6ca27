/*
 * A runtime exception for malformed decimals. INVALID_DECIMAL is one shared instance whose message
 * includes BigDecimal's integral and fraction digit limits, and BigDecimal's constructor throws
 * that same object.
 */
package com.ibm.team.workitem.shared.common;

public class NumberFormatException extends RuntimeException {

	public static final NumberFormatException INVALID_DECIMAL = new NumberFormatException("The provided number is incorrectly formatted. " +
			"The number may contain an integral part followed by a fractional part which is separated by a '.'. " +
			"The number may contain up to " + BigDecimal.MAXIMUM_INTEGRAL_LENGTH + " integral digits " +
					"and up to " + BigDecimal.MAXIMUM_FRACTION_LENGTH + " decimal digits.");
	
	public NumberFormatException(String message) {
		super(message);
	}
}
