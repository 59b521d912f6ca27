/*
 * Static checks that throw IllegalArgumentException with a localized message naming the offending
 * parameter. Callers run them before using an argument.
 */
package com.ibm.team.enterprise.build.common.promotion.impl;

import com.ibm.team.enterprise.build.common.promotion.nls.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * A class to centralize common validation
 * 
 * 
 */
public class ValidationHelper {

    static {
        new ValidationHelper();
    }

    /**
     * A null parameter name is itself reported, under the literal name "parameterName", before the
     * value is checked.
     */
    public static void validateNotNull(String parameterName, Object parameterValue) throws IllegalArgumentException {

        if (parameterName == null)
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$
        if (parameterValue == null)
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$
    }

    /**
     * Runs the same two null checks as validateNotNull first.
     */
    public static void validateNotEmpty(String parameterName, Object[] parameterValue) throws IllegalArgumentException {

        if (parameterName == null)
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$
        if (parameterValue == null)
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$
        // A zero-length array uses a second message key that is bound with both the name and the
        // array.
        if (parameterValue.length == 0)
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.2"), parameterName, parameterValue)); //$NON-NLS-1
    }

}
