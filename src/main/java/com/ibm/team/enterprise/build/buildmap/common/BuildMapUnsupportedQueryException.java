package com.ibm.team.enterprise.build.buildmap.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * 
 * Exception thrown when unsupported query term is used.
 *
 */
public class BuildMapUnsupportedQueryException extends TeamRepositoryException {

    /**
     * Fixed at 1; changing it stops instances serialized under the old value from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new exception with a detail message
     * 
     * @param message
     *            The detail message to be included in the exception
     */
    public BuildMapUnsupportedQueryException(String message) {
        // The message is passed to TeamRepositoryException unchanged.
        super(message);
    }

    /**
     * Wraps a lower-level failure with no message of its own.
     */
    public BuildMapUnsupportedQueryException(Throwable cause) {
        super(cause);
    }

    public BuildMapUnsupportedQueryException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The origin object is passed to the superclass along with the message.
     */
    public BuildMapUnsupportedQueryException(Object origin, String message) {
        super(origin, message);
    }

    /**
     * Carries the origin, the message and the underlying cause together.
     */
    public BuildMapUnsupportedQueryException(Object origin, String message, Throwable cause) {
        super(origin, message, cause);
    }

}
