package com.ibm.team.jfs.sdk.storage.internal.migration;

import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AbstractMigrationHandler;

import org.eclipse.core.runtime.IStatus;

/**
 * Task performed in the post add table migration step; it runs the offline migration of the storage service.
 */
public class PostAddTablesOfflineMigration extends AbstractMigrationHandler {

    @Override
    protected void initializeMapping() {
    }

    /**
     * Runs the whole offline storage migration in this step. An exception aborts the step, and OK
     * is returned only after the migration completes.
     */
    @Override
    public IStatus postAddTables() throws TeamRepositoryException {
        IStorageServiceInternal storageService = (IStorageServiceInternal) getService(IStorageServiceInternal.class);
        storageService.offlineMigration();
        return createOKStatus();
    }
}
