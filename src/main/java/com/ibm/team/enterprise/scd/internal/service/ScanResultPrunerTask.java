/*
 * Scheduled task that asks the internal scan data service to prune all scan results, and cancels
 * that pruning through the same service when told to stop.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public class ScanResultPrunerTask extends AbstractScdAutoScheduledTask {

    private static final String TASK_ID = "ScanResultPrunerTask";
    /**
     * 5 × 60 × 1000 = 300000 milliseconds.
     */
    private static final int FIVE_MINUTES = 5*60*1000;

    /**
     * Stopping is delegated to the service doing the pruning, since the work runs inside
     * pruneAllScanResults.
     */
    @Override
    public void stopExecuting() {
        enter("stopExecuting");
        IInternalScdService internalService = (IInternalScdService) getService(IInternalScdService.class);
        internalService.cancelScanResultPrunerTask();
        exit("stopExecuting");
    }
    
    @Override
    public int shouldKillAfter() {
        return FIVE_MINUTES;
    }
    
    @Override
    public String getTaskId() {
        return TASK_ID;
    }

    /**
     * Each run prunes everything in one call.
     */
    protected void runTask() throws TeamRepositoryException {
        debug("************ScanResultPrunerTask******************");
        enter("runTask");

        IInternalScdService internalService = (IInternalScdService) getService(IInternalScdService.class);
        internalService.pruneAllScanResults();
        exit("runTask");
        debug("************ScanResultPrunerTask******************");
    }
}
