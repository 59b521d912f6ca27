package com.ibm.team.enterprise.build.common.dependencyset;

import com.ibm.team.enterprise.build.common.dependencyset.nls.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * Validation helper class for implementation classes
 */
public class ValidationHelper
{
    static
    {
        new ValidationHelper();
    }

    /**
     * Utility method to validate that parameters are not null.
     *
     * @param parameterName  name of parameter.
     * @param parameterValue value of parameter.
     * @throws IllegalArgumentException when a null parameter is passed in.
     */
    public static void validateNotNull(final String parameterName, final Object parameterValue) throws IllegalArgumentException
    {
        // A null name is reported under the literal "parameterName". Checking the name first means
        // the message never binds a null name.
        if (parameterName == null)
        {
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), "parameterName"));  //$NON-NLS-1$
        }
        // Uses the same key as above. If that key is missing, getCommonString returns the key
        // wrapped in '!' and that text is bound instead.
        if (parameterValue == null)
        {
            throw new IllegalArgumentException(NLS.bind(Messages.getCommonString("ValidationHelper.0"), parameterName)); //$NON-NLS-1$
        }
    }
}
