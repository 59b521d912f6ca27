package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IDatabaseStateService {

    /**
     * These existence flags may come from cached attributes. After a restore, call
     * refreshDatabaseExistsProperties so they match the database again.
     */
    public abstract boolean databaseExists() throws TeamRepositoryException;

    public abstract boolean packageMapExists() throws TeamRepositoryException;

    /**
     * Refresh the server database's state outside of the context of a normal server transaction.
     * After this method is invoked, the state will reflect the current reality.
     */
    public void refreshState() throws TeamRepositoryException;
    
    /**
     * Re-initializes the database_exists and package_map_exists attributes based on the
	 * result of refreshState().  Mainly of use to updated cached values after restore.
     */
    public void refreshDatabaseExistsProperties();

    /**
     * Returns true if the "/setup" page is currently performing a migration.
     */
    public boolean isMigrationInProgress();

}
