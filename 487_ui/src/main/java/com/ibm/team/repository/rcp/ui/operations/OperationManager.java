package com.ibm.team.repository.rcp.ui.operations;

import com.ibm.team.repository.rcp.core.internal.LoggingHelper;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.RepositoryUiPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs each operation in its own new job, with no queue and no error dialog.
 */
public class OperationManager {

    public static void runOperation(final String taskName, final Operation op) {
        runOperation(taskName, op, false);
    }

    public static void runOperation(final String taskName, final Operation op, boolean user) {
        final Job theJob = new Job(taskName) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                StatusCollector collector = new StatusCollector();
                try {
                    // OperationCanceledException is not caught here and propagates to the job
                    // framework.
                    op.run(monitor, collector);
                } catch (OperationFailedException e) {
                    LoggingHelper.log(RepositoryUiPlugin.PLUGIN_ID, e.getReason());
                    // The failure is logged and becomes the job's result, discarding statuses
                    // collected so far.
                    return StatusUtil.newStatus(this, e);
                }
                return collector.getStatus();
            }
        };
        theJob.setUser(user);
        theJob.schedule();
    }

    /**
     * This method should be called by operation implementations at reasonable intervals to determine if the operation has been canceled. This method throws an exception to make unwinding easier.
     * If the operation has been canceled, an {@link OperationCanceledException} will be thrown.
     *
     * @param monitor the progress monitor that may be checked
     * @throws OperationCanceledException if the {@link IProgressMonitor#isCanceled()} method of the monitor returns <code>true</code>.
     */
    public static void checkCanceled(IProgressMonitor monitor) throws OperationCanceledException {
        // A null monitor never counts as cancelled.
        if (monitor != null && monitor.isCanceled()) {
            throw new OperationCanceledException(Messages.OperationManager_0);
        }
    }

}
