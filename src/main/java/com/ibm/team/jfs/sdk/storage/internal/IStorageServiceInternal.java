package com.ibm.team.jfs.sdk.storage.internal;

import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IStorageServiceInternal extends IStorageService {
    /**
     * Passed to onlineMigration. isCanceled returning true asks the running migration to stop.
     */
    interface ICancelMonitor {
        boolean isCanceled();
    }

    /**
     * @return true if import mode is enabled, false otherwise.
     */
    boolean isImportModeEnabled();

    /**
     * Moves storage areas to a repository's primary storage.
     * 
     * @param uri the storage location for the storage area(s) to be migrated
     * @param storageAreaMap the storage areas and their consumer keys to be migrated
     * @param monitor a progress monitor
     * @return number of successfully moved storage areas.
     */
    int moveStorageAreasToInternal(String uri, Map<String, String> storageAreaMap, IProgressMonitor monitor);

    /**
     * Updates the consumer key for the list of storage areas provided
     * 
     * @param storageAreaUris list of storage areas to be updated
     * @param consumerKey the new consumer key
     * @param monitor a progress monitor
     */
    void updateConsumerKey(String[] storageAreaUris, String consumerKey, IProgressMonitor monitor);

    /**
     * Performs a migration of data from table range low to table range high.
     * 
     * @param low the lower bound of the table range
     * @param high the upper bound of the table range
     * @param monitor a cancellation monitor
     * @throws TeamRepositoryException if a problem occurs running the migration
     */
    void onlineMigration(int low, int high, ICancelMonitor monitor) throws TeamRepositoryException;

    /**
     * Performs an offline migration.
     * 
     * @throws TeamRepositoryException if a problem occurs running the migration
     */
    void offlineMigration() throws TeamRepositoryException;

    /**
     * Prepares for a new online migration.
     * 
     * @throws TeamRepositoryException if a problem occurs while preparing the migration
     */
    void onlineMigrationRevert() throws TeamRepositoryException;

    /**
     * Provides an estimate of the number of items remaining to migrate.
     * 
     * @return an estimate of the number of items remaining to migrate.
     * @throws TeamRepositoryException if a problem occurs during the estimate
     */
    int migrationEstimate() throws TeamRepositoryException;

}
