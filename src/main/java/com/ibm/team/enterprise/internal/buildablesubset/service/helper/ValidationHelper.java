/*
 * Rejects null arguments by throwing IllegalArgumentException. The message comes from a localized
 * template with the offending parameter's name bound into it.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service.helper;

import org.eclipse.osgi.util.NLS;

public class ValidationHelper {

    static {
        new ValidationHelper();
    }
    
    public static void validateNotNull(String parameterName, Object parameterValue) throws IllegalArgumentException {
        if (parameterName == null) {
            // A null name is itself reported, using the literal "parameterName" as the offending
            // argument.
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Only null is rejected. Empty strings and other values pass unchecked.
        if (parameterValue == null) {
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$
        }
    }
}
