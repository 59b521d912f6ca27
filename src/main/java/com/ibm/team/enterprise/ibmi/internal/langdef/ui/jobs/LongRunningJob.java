/*
 * Runs subclass work as an Eclipse background job: run wraps doTheWork in a Job, turns any
 * exception into an error status, and attaches the constructor's listener to receive the job's
 * change events.
 */
package com.ibm.team.enterprise.ibmi.internal.langdef.ui.jobs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public abstract class LongRunningJob {
    
    private LongRunningJobListener listener;
    
    public LongRunningJob(LongRunningJobListener listener) {
        this.listener = listener;
    }
    
    protected abstract void doTheWork(IProgressMonitor monitor) throws CoreException;
    
    public void run(IProgressMonitor monitor) throws InterruptedException {
       
        Job job = new Job("") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    doTheWork(monitor);
                } catch (Exception e) {
                    // Checked and runtime exceptions alike end the job with an ERROR result
                    // carrying the exception.
                    return new Status(IStatus.ERROR, "", e.getLocalizedMessage(), e); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
        };
        
        // The listener is added before scheduling so it cannot miss early job events.
        job.addJobChangeListener(listener);
        // schedule returns at once, so run does not wait for doTheWork to finish.
        job.schedule();
    }
}
