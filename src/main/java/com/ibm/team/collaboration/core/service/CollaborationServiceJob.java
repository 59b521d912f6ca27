package com.ibm.team.collaboration.core.service;

import com.ibm.team.collaboration.internal.core.CollaborationMessages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * This class serves as the base class for jobs that are to be scheduled at a collaboration service.
 * <p>
 * Subclasses should override the <code>run</code> method and define the task that
 * is to be performed on the service thread.
 * </p>
 * <p>
 * Note that this class was not designed to be subclassed by other clients.
 * </p>
 */
public abstract class CollaborationServiceJob {

    /**
     * Returns the name of this job.
     * 
     * @return the name of this job.
     */
    public String getName() {
        // Every job gets this same fixed message as its name unless a subclass overrides it.
        return CollaborationMessages.CollaborationServiceJob_0;
    }

    /**
     * Returns whether this is a system job.
     * <p>
     * By default this method returns <code>true</code>. If required, clients can override this method. 
     * </p>
     * 
     * @return <code>true</code> in case this job is a system job, <code>false</code> otherwise.
     */
    public boolean isSystem() {
        // Jobs default to system jobs; a subclass overrides this to change how the job is
        // classified when scheduled.
        return true;
    }

    /**
     * Returns whether this is a user job.
     * <p>
     * By default this method returns <code>false</code>. If required, clients can override this method. 
     * </p>
     * 
     * @return <code>true</code> in case this job is associated with a public collaboration operation,
     *         <code>false</code> otherwise.
     */
    public boolean isUser() {
        // Defaults to false; override only for jobs that back a public collaboration operation.
        return false;
    }

    /**
     * Runs the job with the provided progress monitor. Note that clients must override this method and should not call this method directly.
     * <p>
     * Note: Long-running jobs should check the provided progress monitor periodically and abort in case it
     *       is canceled. In that case you should return a cancellation status.
     * </p>
     * 
     * @param monitor the progress monitor for this task.
     *
     * @return a status object providing information about the result of the operation.
     */
    public abstract IStatus run(IProgressMonitor monitor);
}
