/*
 * A scheduled task that asks the item cleanup service to scrub deleted items on each run, logging
 * any failure instead of propagating it.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

/**
 * This task removes all information about items that have already been
 * permanently removed.
 */
@AwareOfApplicationMigrationMode
public class DeletedItemScrubTask extends AbstractAutoScheduledTask {

    private static final String TASK_ID = "DeletedItemScrubTask"; //$NON-NLS-1$

    @Override
    public void runTask() {
        try {
            getItemCleanupService().scrubDeletedItems();
        } catch (TeamRepositoryException e) {
            // A TeamRepositoryException is logged with its message and stack trace, and runTask
            // then returns normally.
            getLog().error(e.getMessage(), e);
        }
    }

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    private IItemCleanupService getItemCleanupService() {
        return getService(IItemCleanupService.class);
    }
}
