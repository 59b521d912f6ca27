/*
 * Guards method arguments by throwing IllegalArgumentException with a localized message when a
 * value is null, has a null element, is empty or is of the wrong type. Every check first rejects a
 * null parameterName, binding the literal "parameterName" into the message, and only then checks
 * the value, so the caller's own name appears in each later message. Message text comes from
 * Messages.getCommonString, and NLS.bind fills in its arguments. The methods return normally when
 * a check passes and keep no state.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;

import org.eclipse.osgi.util.NLS;

public class ValidationHelper {
	static {
		new ValidationHelper();
	}

	private ValidationHelper() {
		super();
	}

	/**
	 * Only the reference is checked here. An argument statically typed as Object[] resolves to the
	 * overload below at compile time, while an array passed as Object gets only this null check.
	 */
	public static void validateNotNull(String parameterName,
			Object parameterValue) throws IllegalArgumentException {
		if (parameterName == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$

		if (parameterValue == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$
	}

	public static void validateNotNull(String parameterName,
			Object[] parameterValue) throws IllegalArgumentException {
		if (parameterName == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$

		if (parameterValue == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$

		// An empty array passes. For {"a", null} the loop throws at count 1, and that index is
		// bound as the second message argument.
		for (int count = 0; count < parameterValue.length; ++count) {
			if (parameterValue[count] == null)
				throw new IllegalArgumentException(NLS.bind(Messages
						.getCommonString("ValidationHelper.1"), //$NON-NLS-1$
						parameterName, new Integer(count)));
		}
	}

	public static void validateNotNullElements(String parameterName,
			Object[] parameterValue) throws IllegalArgumentException {
		if (parameterName == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$

		// Unlike validateNotNull, a null array is accepted, and only the elements of a present
		// array are checked.
		if (parameterValue == null)
			return;

		for (int count = 0; count < parameterValue.length; ++count) {
			if (parameterValue[count] == null)
				throw new IllegalArgumentException(NLS.bind(Messages
						.getCommonString("ValidationHelper.1"), //$NON-NLS-1$
						parameterName, new Integer(count)));
		}
	}

	public static void validateNotEmpty(String parameterName,
			String parameterValue) throws IllegalArgumentException {
		// Check parameterName
		if (parameterName == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$

		// Check parameterValue
		if (parameterValue == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$

		// Only the length is tested, so a value of " " passes.
		if (parameterValue.length() == 0)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.2"), //$NON-NLS-1$
					parameterName, parameterValue));
	}

	public static void validateNotEmpty(String parameterName,
			Object[] parameterValue) throws IllegalArgumentException {
		// Check parameterName
		if (parameterName == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$

		// Check parameterValue
		if (parameterValue == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$

		// Elements are not inspected, so an array holding only nulls passes this check.
		if (parameterValue.length == 0)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.2"), //$NON-NLS-1$
					parameterName, parameterValue));
	}

	public static void validateIsType(String parameterName, Class requiredType,
			Object parameterValue) throws IllegalArgumentException {
		// Check parameterName
		if (parameterName == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$

		// requiredType is checked before the value because the isInstance call and getName call
		// below both dereference it.
		if (requiredType == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), "requiredType")); //$NON-NLS-1$ //$NON-NLS-2$

		// Check parameterValue
		if (parameterValue == null)
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$

		// isInstance accepts subclasses and implementers of requiredType. On failure the message
		// gets the parameter name, the value's actual class name and the required class name, in
		// that order.
		if (!requiredType.isInstance(parameterValue))
			throw new IllegalArgumentException(NLS.bind(Messages
					.getCommonString("ValidationHelper.3"), new Object[] { //$NON-NLS-1$
							parameterName, parameterValue.getClass().getName(),
							requiredType.getName() }));
	}
}
