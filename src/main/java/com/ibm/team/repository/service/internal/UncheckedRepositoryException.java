package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Carries a TeamRepositoryException through code that cannot throw checked exceptions (a
 * callback, an iterator); the code that catches it rethrows or inspects the repository
 * exception it carries, which getCause returns.
 */
public class UncheckedRepositoryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UncheckedRepositoryException(TeamRepositoryException cause) {
        super(cause);
    }

    /**
     * The repository exception this exception carries.
     */
    @Override
    public synchronized TeamRepositoryException getCause() {
        return (TeamRepositoryException) super.getCause();
    }
}
