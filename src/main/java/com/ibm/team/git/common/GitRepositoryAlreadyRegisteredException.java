package com.ibm.team.git.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This exception is thrown when a user attempts to register
 * a Git repository that is already registered
 */
public class GitRepositoryAlreadyRegisteredException extends TeamRepositoryException {

    /**
     * Create a GitRepositoryAlreadyRegistered exception
     * 
     * @param origin The origin of the exception
     * @param message The exception message
     * @param cause A cause for this exception
     */
    public GitRepositoryAlreadyRegisteredException(Object origin, String message, Throwable cause) {
        // Passes the origin, message and cause unchanged to TeamRepositoryException.
        super(origin, message, cause);
    }

    /**
     * Create a GitRepositoryAlreadyRegistered exception
     * 
     * @param message The exception message
     */
    public GitRepositoryAlreadyRegisteredException(String message) {
        // Message-only form; no origin or cause is recorded.
        super(message);
    }
}
