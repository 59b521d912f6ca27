package com.ibm.team.git.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This exception is thrown when an operation encounters an
 * unexpected item type. This can be thrown, for example, 
 * when an method expecting a GitRepositoryHandle is given
 * a different type.
 */
public class IncorrectItemTypeException extends TeamRepositoryException {

    /**
     * Creates an IncorrectItemTypeException
     * @param origin The origin of the exception
     * @param message The exception message
     * @param cause A cause for the exception
     */
    public IncorrectItemTypeException(Object origin, String message, Throwable cause) {
        // Passes the origin, message and cause unchanged to TeamRepositoryException.
        super(origin, message, cause);
    }

    /**
     * Creates an IncorrectItemTypeException
     * @param message The exception message
     */
    public IncorrectItemTypeException(String message) {
        // Message-only form; no origin or cause is recorded.
        super(message);
    }
}
