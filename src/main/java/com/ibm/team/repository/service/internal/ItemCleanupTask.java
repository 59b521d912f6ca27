/*
 * Runs as an auto-scheduled async task that, on each run, asks the item cleanup service to
 * complete partially finished item deletions; it is marked as aware of application migration mode.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

/**
 * Async task that runs item cleanup operations.
 */
@AwareOfApplicationMigrationMode
public class ItemCleanupTask extends AbstractAutoScheduledTask {

    /**
     * Fixed id handed back by getTaskId.
     */
    private static final String TASK_ID = "ItemCleanupTask"; //$NON-NLS-1$

    @Override
    public void runTask() throws TeamRepositoryException {
        getItemCleanupService().completePartialItemDeletions();
    }

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    private IItemCleanupService getItemCleanupService() {
        return getService(IItemCleanupService.class);
    }

}
