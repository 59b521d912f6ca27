/*
 * Exception carrying a message key, optional substitution strings and an optional cause, each
 * passed unchanged to the matching SGGeneralException constructor.
 */
package com.ibm.team.integration.reporting.common.exceptions;

public class JLipReistryException extends SGGeneralException
{

    private static final long serialVersionUID = 1L;

    public JLipReistryException(final String exceptionCode_msgKey)
    {
        super(exceptionCode_msgKey);
    }

    /**
     * A call with only a key resolves to the single-argument constructor, because Java prefers
     * fixed-arity overloads over varargs ones.
     */
    public JLipReistryException(final String exceptionCode_msgKey,
        final String... substitutions)
    {
        super(exceptionCode_msgKey, substitutions);
    }

    public JLipReistryException(final String exceptionCode_msgKey,
        final Throwable cause)
    {
        super(exceptionCode_msgKey, cause);
    }

    public JLipReistryException(final String exceptionCode_msgKey,
        final Throwable cause,
        final String... substitutions)
    {
        super(exceptionCode_msgKey, cause, substitutions);
    }

}
