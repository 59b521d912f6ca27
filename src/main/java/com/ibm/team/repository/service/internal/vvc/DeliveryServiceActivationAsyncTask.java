/*
 * Schedules a single refresh of DeliveredChanges across all sessions through
 * IInternalDeliveryService. hasExecuted switches the fixed delay from immediate to stopped after
 * the first run.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

@AwareOfApplicationMigrationMode
public class DeliveryServiceActivationAsyncTask extends AbstractAutoScheduledTask {
    public static final String TASK_ID = DeliveryServiceActivationAsyncTask.class.getSimpleName();

    private boolean hasExecuted = false;

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    public long getFixedDelay() {
        // run once right away, then stop scheduling
        return hasExecuted ? -1L : 0L;
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        try {
            getService(IInternalDeliveryService.class).updateAllDeliveredChanges();
        } finally {
            // This is set in finally, so even a run that throws is not scheduled again: the next
            // getFixedDelay returns -1.
            hasExecuted = true;
        }
    }
}
