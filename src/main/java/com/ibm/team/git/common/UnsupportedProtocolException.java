package com.ibm.team.git.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This exception is thrown when a user attempts to use a protocol
 * that is not supported by the Git Repository Provider
 */
public class UnsupportedProtocolException extends TeamRepositoryException {

    /**
     * Create an UnsupportedProtocolException
     * 
     * @param origin The origin of the exception
     * @param message an exception message
     * @param cause the cause of the exception
     */
    public UnsupportedProtocolException(Object origin, String message, Throwable cause) {
        // Passes the origin, message and cause unchanged to TeamRepositoryException.
        super(origin, message, cause);
    }

    /**
     * Create an UnsupportedProtocolException
     * 
     * @param message an exception message
     */
    public UnsupportedProtocolException(String message) {
        // Message-only form; no origin or cause is recorded.
        super(message);
    }

}
