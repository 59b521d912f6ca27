package com.ibm.team.enterprise.metadata.ui.query.util;

import com.ibm.team.enterprise.metadata.query.common.IValidator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Collection of standard validators for common number ranges.
 */
public class NumberValidator {
	/**
	 * With no bounds, this validator only checks that the input parses as a double.
	 */
	public static final IValidator DOUBLE_VALIDATOR = new DoubleValidator(null, null);
	
	public static class DoubleValidator implements IValidator{
		
		private final Double rangeStart;

		private final Double rangeEnd;
		
		public DoubleValidator(Double rangeStart, Double rangeEnd){
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;
		}
		
		public IStatus validate(Object object) {
			String input = object.toString().trim();
			// Blank input counts as valid.
			if(input.length() == 0){
				return Status.OK_STATUS;
			}
			try {
				Double value = Double.parseDouble(object.toString());
				return checkRange(value, rangeStart, rangeEnd);
			} catch (NumberFormatException e) {
				// Unparseable text gives an error status carrying the enter-number message and the
				// exception.
				return getStatus(input,e);
			}
		}
		
	}
	
	/**
	 * Checks that a Number is within a certain range. May also be used for
	 * fields constrained to POSITIVE (all value >= 0), NOT_ZERO (all values !=
	 * 0), and other numeric sets. It is just a matter of setting the
	 * rangeStart/rangeEnd values accordingly.
	 * 
	 * @param <T>
	 *            The number type to check (<code>Integer</code>, <code>Short</code>,
	 *            etc)
	 * @param value
	 *            The value being checked
	 * @param rangeStart
	 *            The range start, or null if unbounded
	 * @param rangeEnd
	 *            The range end, or null if unbounded
	 * @return OK if in range, otherwise an error status with the range message
	 */
	private static <T extends Number> IStatus checkRange(
			Comparable<T> value, T rangeStart, T rangeEnd) {
		// Both bounds are inclusive, and a null bound leaves that side open. Example: a range of 0
		// to 10 accepts 0 and 10 but rejects 10.5.
		if ((rangeStart == null || value.compareTo(rangeStart) >= 0)
				&& (rangeEnd == null || value.compareTo(rangeEnd) <= 0)) {
			return Status.OK_STATUS;
		} else  {
			return getRangeStatus(rangeStart, rangeEnd);
		}
	}

	private static IStatus getRangeStatus(Number rangeStart, Number rangeEnd){
		String message = NLS.bind(Messages.NumberValidator_RANGE_MESSAGE_FORMAT,rangeStart.toString(), rangeEnd.toString());
		return new Status(IStatus.ERROR,"com.ibm.team.enterprise.metadata.ui", message,null);
	}
	
	/**
	 * Generates an appropriate error message for an input field that requires a
	 * number
	 * 
	 * @param input
	 *            The input string
	 * @param e
	 *            The exception (<code>NumberFormatException</code>)
	 * @return The status object with an appropriate error message
	 */
	private static IStatus getStatus(String input, Throwable e) {
		String message = Messages.NumberValidator_ENTER_NUMBER_MESSAGE;
		return new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.ui", message, e);
	}

}
