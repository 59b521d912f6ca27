/*
 * Runs a scheduled job that calls the heartbeat service's doBeat once per run. After a failure it
 * stays scheduled if the base class would reschedule it, or if the failure is an IOException, or
 * if it is a TeamRepositoryException whose direct cause is an IOException.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.io.IOException;

@AwareOfApplicationMigrationMode
public class DbHeartbeatTask extends AbstractAutoScheduledTask implements IScheduledTask {

    private static final String TASK_ID = "DbHeartbeat";

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        // The service is fetched through getService on every run rather than kept in a field.
        getDbHeartbeatService().doBeat();
    }

    private IDbHeartbeatService getDbHeartbeatService() {
        return getService(IDbHeartbeatService.class);
    }

    @Override
    protected boolean shouldRescheduleOnThrowable(Throwable t) {
        // The checks run in order, so the base rule is tried first. Only one level of wrapping is
        // checked: a TeamRepositoryException wrapping another TeamRepositoryException that wraps
        // an IOException returns false unless the base rule accepts it.
        if (super.shouldRescheduleOnThrowable(t)) {
            return true;
        } else if (t instanceof IOException) {
            return true;
        } else if (t instanceof TeamRepositoryException && ((TeamRepositoryException)t).getCause() instanceof IOException) {
            return true;
        }
        return false;
    }

}
