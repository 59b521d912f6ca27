/*
 * Periodic task that deletes obsolete scan requests on its first run since the class was loaded,
 * then, on every run, hands control to the dispatch service to group and start pending scans.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.ibm.team.enterprise.scd.internal.common.IRequestDispatchService;
import com.ibm.team.enterprise.scd.internal.common.IScanRequestService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class RequestDispatchTask extends AbstractScdAutoScheduledTask {

    /**
     * Static, so the cleanup happens once per loaded class, not once per task instance.
     */
    private static boolean isFirstRun = true;

    protected void runTask() throws TeamRepositoryException {
        debug("************RequestDispatchTask******************");
        enter("runTask");

        // If this the first time RequestDispatchTask runs then clean up
        // is needed
        if (isFirstRun) {
            debug("Need to perform cleaning up since this the first time the task runs");
            IScanRequestService scanRequestService = (IScanRequestService) getService(IScanRequestService.class);
            scanRequestService.deleteObsoleteScanRequests();
        }
        // Reached only if cleanup did not throw, so a failed cleanup is retried on the next run.
        isFirstRun = false;

        // Run the request dispatch scheduler
        IRequestDispatchService dispatchService = (IRequestDispatchService) getService(IRequestDispatchService.class);
        dispatchService.schedule();

        exit("runTask");
        debug("************RequestDispatchTask******************");
    }

    protected boolean shouldRescheduleOnThrowable(Throwable t) {
        return true;
    }

}
