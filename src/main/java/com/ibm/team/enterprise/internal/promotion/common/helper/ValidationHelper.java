package com.ibm.team.enterprise.internal.promotion.common.helper;

import org.eclipse.osgi.util.NLS;

/**
 * ValidationHelper defines static utility methods for parameter validations 
 */
public class ValidationHelper {

	// Creates one instance when the class is loaded
	static {
		// The instance is created and discarded; no reference is kept.
		new ValidationHelper();
	}

	/**
	 * Asserts that the provided parameter value is non-null
	 * 
	 * @param parameterName The parameter name.
	 * @param parameterValue The parameter value.
	 * @throws IllegalArgumentException - If parameterName is null. If parameterValue is null.
	 */
	static public void validateNotNull(String parameterName, Object parameterValue) throws IllegalArgumentException {

		// A null name is reported under the literal name "parameterName".
		if (parameterName == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (parameterValue == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$
		}
	}

	/**
	 * Asserts that the provided parameter value is non-null and non-empty.
	 * 
	 * @param parameterName The parameter name.
	 * @param parameterValue The parameter value.
	 * @throws IllegalArgumentException - If parameterName is null. If parameterValue is null. If parameterValue is empty.
	 */
	static public void validateNotEmpty(String parameterName, Object[] parameterValue) throws IllegalArgumentException {

		if (parameterName == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// A null array is reported like a null value, before the length check.
		if (parameterValue == null) {
			throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$
		}

		if (parameterValue.length == 0) {
			// Only the empty case uses message ValidationHelper.2 and passes the array as a second
			// binding; both null cases share ValidationHelper.0.
			throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.2"), parameterName, parameterValue)); //$NON-NLS-1$
		}
	}

}
