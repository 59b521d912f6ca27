package com.ibm.team.enterprise.automation.common.helper;

import org.eclipse.osgi.util.NLS;

/**
 * Argument checks that throw IllegalArgumentException with a localized message naming the
 * parameter.
 */
public class ValidationHelper {

    static {
        new ValidationHelper();
    }

    /**
     * A null parameterName is itself reported, using the literal "parameterName". The null check
     * on the value only runs once a name is known.
     */
    public static void validateNotNull(String parameterName, Object parameterValue) throws IllegalArgumentException {
        if (parameterName == null) { // check for null place holder for parameter name
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (parameterValue == null) { // check parameter value
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$
        }
    }

    public static void validateNotEmpty(String parameterName, Object[] parameterValue) throws IllegalArgumentException {
        if (parameterName == null) { // check for null place holder for parameter name
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (parameterValue == null) { // check parameter value
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$
        }
        // An empty array gets its own message. The array is passed to bind as a second argument
        // after the name.
        if (parameterValue.length == 0) { // check parameter value
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.2"), parameterName, parameterValue)); //$NON-NLS-1$
        }
    }
}
