/*
 * Scheduled task whose every run asks the heartbeat service for one beat. The service itself
 * checks whether heartbeats are enabled, so a run may do nothing.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

@AwareOfApplicationMigrationMode
public class DbHeartbeatTask extends AbstractAutoScheduledTask implements IScheduledTask {

    /**
     * Identifier returned by getTaskId for this scheduled task.
     */
    private static final String TASK_ID = "DbHeartbeat"; //$NON-NLS-1$

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        getDbHeartbeatService().doBeat();
    }

    private IDbHeartbeatService getDbHeartbeatService() {
        return getService(IDbHeartbeatService.class);
    }

}
