/*
 * Carries a message, an optional cause and an optional status code, and passes each combination
 * unchanged to the matching TeamServiceException constructor.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.repository.common.transport.TeamServiceException;

public class ResourceException extends TeamServiceException
{
    private static final long serialVersionUID = -4049932741147574299L;

    public ResourceException(String message)
    {
        super(message);
    }

    public ResourceException(String message, int statusCode)
    {
        super(message, statusCode);
    }

    public ResourceException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ResourceException(String message, Throwable cause, int statusCode)
    {
        super(message, cause, statusCode);
    }
}
