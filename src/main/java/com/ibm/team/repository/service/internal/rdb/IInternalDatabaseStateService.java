package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Records changes to the database state.
 */
public interface IInternalDatabaseStateService {

    /**
     * Sets the state of the database.
     * 
     * @param available
     *             The state of the database where true means the database is
     *             currently available.
     */
    public void setDatabaseState(boolean available) throws TeamRepositoryException;
}
