/*
 * Background task that the scheduling framework runs automatically and identifies by TASK_ID. Each
 * run asks the internal build service to schedule builds.
 */
package com.ibm.team.build.internal.service.schedule;

import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

public class BuildSchedulerTask extends AbstractAutoScheduledTask {

    // This is the task id that uniquely identifies this task in the system
    private static final String TASK_ID = "BuildSchedulerTask";

    public BuildSchedulerTask() {
    }

    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    @Override
    protected void runTask() throws TeamRepositoryException {
        // The service is looked up again on every run rather than kept in a field.
        IInternalTeamBuildService service = getService(IInternalTeamBuildService.class);
        service.scheduleBuilds();
    }

}
