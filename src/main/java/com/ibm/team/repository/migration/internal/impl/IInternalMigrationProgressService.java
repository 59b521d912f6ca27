package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

/**
 * Tracks online migration status for each component; startTracking… is to be called when an online
 * migration starts.
 */
public interface IInternalMigrationProgressService {

    /**
     * The service API for starting to track online migration status. It should be called when an online migration
     * is started.
     * @param componentId
     * @param statusMsg
     * @param start
     * @throws TeamRepositoryException
     */
    void startTrackingOnlineMigrationStatusInternal (String componentId,
                                                            String statusMsg,
                                                            Timestamp start) throws TeamRepositoryException;
    
}
