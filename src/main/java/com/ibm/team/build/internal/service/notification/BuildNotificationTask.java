/*
 * Runs the build notifier on each scheduled pass until stopExecuting sets a shared cancel flag,
 * after which each runTask call does nothing. The boolean returned by one notifier run is kept and
 * handed to the next, and a cancellation raised inside the notifier is logged instead of
 * propagated.
 */
package com.ibm.team.build.internal.service.notification;

import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Scheduled task that runs the build notifier unless it has been cancelled.
 */
public class BuildNotificationTask extends AbstractAutoScheduledTask implements IInterruptibleAsynchronousTask {

    private static final String TASK_ID = "BuildNotificationTask";
    
    private static final int TWENTY_SECONDS = 20 * 1000;

    private final AtomicBoolean fIsBuildNotificationTaskCancelled = new AtomicBoolean(false);
    /**
     * Carried between runs: passed into each new BuildNotifier and replaced by what that
     * notifier's run returns.
     */
    private boolean fWarned = false;

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#getTaskId()
     */
    public String getTaskId() {
        return TASK_ID;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#runTask()
     */
    protected void runTask() {
        if (!isBuildNotificationTaskCancelled()) {
            BuildNotifier notifier = new BuildNotifier(this, fWarned);
            try {
                // If run throws OperationCanceledException, this assignment is skipped and the
                // previous value is kept for the next pass.
                fWarned = notifier.run();
            } catch (OperationCanceledException e) {
                getLog().info(Messages.getServerString("BuildNotificationTask_TaskCancelled")); //$NON-NLS-1$
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.IInterruptibleAsynchronousTask#stopExecuting()
     */
    public void stopExecuting() {
        // The flag is never cleared, so once it is set every later runTask skips the notifier.
        fIsBuildNotificationTaskCancelled.compareAndSet(false, true);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.IAsynchronousTask#shouldKillAfter()
     */
    public int shouldKillAfter() {
        return TWENTY_SECONDS;
    }

    public boolean isBuildNotificationTaskCancelled() {
        return fIsBuildNotificationTaskCancelled.get();
    }

}
