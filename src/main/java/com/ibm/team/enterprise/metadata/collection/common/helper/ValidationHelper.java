/*
 * Rejects null arguments with an IllegalArgumentException whose message comes from the bundle key
 * ValidationHelper.0 with the parameter name bound into it by NLS.bind.
 */
package com.ibm.team.enterprise.metadata.collection.common.helper;

import org.eclipse.osgi.util.NLS;

public class ValidationHelper
{

    static
    {
        new ValidationHelper();
    }

    public static void validateNotNull(String parameterName, Object parameterValue) throws IllegalArgumentException
    {

        if (parameterName == null)
        {
            // A null name is itself reported, with "parameterName" bound into the message.
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName")); //$NON-NLS-2$
        }
        if (parameterValue == null)
        {
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-2$
        }
    }

}
