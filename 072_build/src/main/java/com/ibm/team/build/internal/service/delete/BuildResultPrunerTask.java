/*
 * Auto-scheduled, interruptible task that reads three per-prune deletion limits from configuration
 * properties and passes them to the internal build service's pruneBuildResults. The limits cover
 * requests, activities and result contributions, and each defaults to 500 when unset. Stopping
 * does not end the run directly. Instead, it asks the internal build service to cancel its pruning
 * task. shouldKillAfter reports a thirty second limit.
 */
package com.ibm.team.build.internal.service.delete;

import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.build.internal.service.InternalTeamBuildService;
import com.ibm.team.build.internal.service.PrunerConfiguration;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

/**
 * BuildResultPrunerTask is responsible for removing build results in excess of the number of
 *   build results to keep configured in each build definition's pruning policy.
 */
public class BuildResultPrunerTask extends AbstractAutoScheduledTask implements IInterruptibleAsynchronousTask {
    private static final String TASK_ID = "BuildResultPrunerTask"; //$NON-NLS-1$
    /**
     * 30 * 1000 = 30000, thirty seconds counted in milliseconds.
     */
    private static final int THIRTY_SECONDS = 30 * 1000;

    public String getTaskId() {
        return TASK_ID;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#runTask()
     */
    @Override
    protected void runTask() throws TeamRepositoryException {
        // Each limit is read on every run, so a changed property applies to the next prune.
        int maxRequestsToPrune = getIntProperty("BuildRequestsPruner.MaxNumberToDeletePerPrune", 500); //$NON-NLS-1$

        int maxActivitiesToPrune = getIntProperty("BuildActivitiesPruner.MaxNumberToDeletePerPrune", 500); //$NON-NLS-1$

        int maxContributionsToPrune = getIntProperty("BuildResultContributionsPruner.MaxNumberToDeletePerPrune", 500); //$NON-NLS-1$

        // Argument order is requests, then activities, then contributions.
        PrunerConfiguration configuration = new PrunerConfiguration(maxRequestsToPrune, maxActivitiesToPrune, maxContributionsToPrune);
        ((IInternalTeamBuildService)getService(IInternalTeamBuildService.class)).pruneBuildResults(configuration);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.service.IInterruptibleAsynchronousTask#stopExecuting()
     */
    public void stopExecuting() {
        ((InternalTeamBuildService)getService(InternalTeamBuildService.class)).cancelPruningTask();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.repository.service.IInterruptibleAsynchronousTask#shouldKillAfter()
     */
    public int shouldKillAfter() {
        return THIRTY_SECONDS;
    }

    private int getIntProperty(String propName, int defaultValue) {
        Integer value = getIntegerConfigProperty(propName);
        // A null value means the property is unset; unset gives 500 for these callers, while a
        // configured 100 gives 100.
        return (value != null) ? value.intValue() : defaultValue;
    }
}
