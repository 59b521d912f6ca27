package com.ibm.team.foundation.client.util;

import com.ibm.team.foundation.client.internal.util.FoundationJobUtil;
import com.ibm.team.foundation.common.util.FoundationLog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The FoundationJobContext is used by a {@link FoundationJob} in order to centrally deal with the preconditions
 * as well as the outcome of a job run. 
 */
public class FoundationJobContext {

    /**
     * This is called whenever a new {@link FoundationJob} is constructed.
     * It gives the context the chance to configure the job before it starts.
     * @param job the job
     */
    public void configureJob(Job job) {
    }
        
    /**
     * This is called directly before {@link FoundationJob#runProtected(IProgressMonitor)} is called on the job
     * @param job the job
     * @param monitor a progress monitor
     * @return a status object if preconditions are not met or <code>null</code> if everything is fine. 
     * If the returned status object has severity {@link IStatus#CANCEL} or {@link IStatus#ERROR} the jobs {@link FoundationJob#runProtected(IProgressMonitor)}
     * method will not be called but the job will terminate immediately.
     * @throws Exception if anything goes wrong
     */
    public IStatus checkPreconditions(Job job, IProgressMonitor monitor) throws Exception {
        // Null means the preconditions are met, so runProtected runs. An exception thrown by an
        // override is turned into the result through createStatus.
        return null;
    }
    
    /**
     * Creates a job exception status in case an exception occurs. The default 
     * implementation creates a cancel or an error status with a message indicating
     * the job name.
     * @param job the running job
     * @param x the exception
     * @return the created status. Must not be <code>null</code>
     */
    public IStatus createStatus(Job job, Exception x) {
        // Overrides must not return null, because FoundationJobUtil.handleStatus treats null as OK
        // and the failure would pass silently.
        return FoundationJobUtil.createStatus(job, x);
    }

    /**
     * This method is called after a job finished with result status. It defines for the job,
     * whether the status may be omitted on the error log.
     * @param job the running job
     * @param status the result status
     * @return whether the status is expected, i.e. shouldn't show up in the error log
     * @see FoundationLog#isExpected(IStatus)
     */
    public boolean isExpectedStatus(Job job, IStatus status) {
        // Returning false makes FoundationJobUtil.handleStatus log the status as unexpected. This
        // happens before, and regardless of, this context's handleStatus.
        return FoundationLog.isExpected(status);
    }

    /**
     * This is called with the job's result status as the job finished its operation.
     * This can be used to create error messages, for example by opening an error dialog
     * depending on the nature of the status.
     * @param job the running job
     * @param status the result status (will not be <code>null</code>)
     */
    public void handleStatus(Job job, IStatus status) {
    }

}
