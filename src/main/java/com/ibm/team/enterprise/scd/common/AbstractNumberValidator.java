package com.ibm.team.enterprise.scd.common;

import com.ibm.team.enterprise.scd.internal.common.nls.Messages;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Base class for number validation. Provides support for range checking.
 * Concrete classes need only specify a parseInput method.
 * 
 * @param <T>
 */
public abstract class AbstractNumberValidator<T extends Number> {

	/**
	 * The minimum allowable number (inclusive).
	 */
	protected T min;

	/**
	 * The maximum allowable number (inclusive).
	 */
	protected T max;

	/**
	 * Indicates whether the number field is allowed to be empty.
	 */
	private boolean allowEmpty;

	/**
	 * @param min
	 * @param max
	 * @param allowEmpty
	 */
	public AbstractNumberValidator(T min, T max, boolean allowEmpty) {
		super();
		this.min = min;
		this.max = max;
		this.allowEmpty = allowEmpty;
	}

	/**
	 * Implementations must signal unparsable input with NumberFormatException; validate turns only
	 * that exception into an error status, and any other exception reaches the caller.
	 */
	protected abstract Comparable<T> parseInput(String input);

	public IStatus validate(Object object) {
		Assert.isNotNull(object);
		
		// Surrounding whitespace is ignored, so " 12 " validates as 12. A null object fails the
		// Assert before this line.
		String input = object.toString().trim();
		if (input.length() != 0) {
			try {
				Comparable<T> value = parseInput(input);
				
				if (!isInRange(value)) {
					return getErrorStatus(NLS.bind(Messages.NumberValidator_RANGE_ERROR, min, max));
				}
			} catch (NumberFormatException e) {
				return getErrorStatus(Messages.NumberValidator_NOT_NUMBER, e);
			}
		} else if (!allowEmpty) {
			// Empty or all-blank input is reported as not a number, with no exception attached.
			return getErrorStatus(Messages.NumberValidator_NOT_NUMBER);
		}

		return org.eclipse.core.runtime.Status.OK_STATUS;
	}

	/**
	 * Validates the number is within the correct range
	 * 
	 * @param value
	 * @return true if the value is within range, false otherwise
	 */
	protected boolean isInRange(Comparable<T> value) {
		// A null bound leaves that side open. Both bounds are inclusive, so a value equal to min
		// or max passes.
		if ((min != null && value.compareTo(min) < 0)
				|| (max != null && value.compareTo(max) > 0)) {
			return false;
		}
		return true;
	}

	private IStatus getErrorStatus(String errorMessage) {
		return getErrorStatus(errorMessage, null);
	}

	private IStatus getErrorStatus(String errorMessage, Throwable t) {
		return new org.eclipse.core.runtime.Status(IStatus.ERROR,
				"com.ibm.team.enterprise.scd.common",
				errorMessage, t);
	}
}
