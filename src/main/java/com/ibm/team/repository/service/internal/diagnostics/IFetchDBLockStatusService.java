package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Reads the lock tables of the repository database, for the diagnostic pages.
 */
public interface IFetchDBLockStatusService {

    /**
     * @return the rows of the database's lock tables as text, or a note that the database gives
     *         no such tables
     */
    public String fetchDBLockStatus() throws TeamRepositoryException;
}
