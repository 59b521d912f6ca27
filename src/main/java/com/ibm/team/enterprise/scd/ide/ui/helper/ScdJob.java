package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;

/**
 * Represents a single service call to the SCD service that returns a result of
 * the given type.
 *
 * @param <T>
 *            The type of result returned by the service call.
 */
public abstract class ScdJob<T> extends Job {
    /**
     * Written by run on the background thread and read by the UI hooks. It keeps its previous
     * value (null on the first run) when the call fails.
     */
    protected T data;
    /**
     * Subclasses should implement this method to perform the actual service
     * call on a background thread.
     *
     * @param monitor
     * @return The result of the service call.
     * @throws TeamRepositoryException
     */
    protected abstract T runBackgroundJob(IProgressMonitor monitor)
            throws TeamRepositoryException;

    /**
     * Subclasses can implement this to change the state of the UI before the
     * background job runs;
     */
    protected void preRunUIJob() {
        // no-op
    }

    /**
     * Subclasses should implement this to update the UI based on the result returned.
     */
    protected void runUIJobOnSuccess() {
    // no-op
    }

    /**
     * Subclasses should implement this to report an error in the UI if the
     * background job fails.
     */
    protected void runUIJobOnFailure() {
        // no-op
    }

    /**
     * Creates a new job with the given name.
     * @param name
     */
    public ScdJob(String name) {
        super(name);
        // Hooks are posted to the display thread with asyncExec, so they may touch widgets. They
        // run after the job event, so preRunUIJob can run after the background work has already
        // started.
        addJobChangeListener(new JobChangeAdapter() {
           @Override
           public void done(IJobChangeEvent event) {
               Display.getDefault().asyncExec(new Runnable() {
              @Override
              public void run() {
                 // Any non-OK status, including the CANCEL returned for repository errors, goes to
                 // runUIJobOnFailure.
                 if (getResult().isOK()) {
                    runUIJobOnSuccess();
                 } else {
                    runUIJobOnFailure();
                 }
              }
           });
           }
           @Override
           public void aboutToRun(IJobChangeEvent event) {
              Display.getDefault().asyncExec(new Runnable() {
                 @Override
                 public void run() {
                    preRunUIJob();
                 }
              });
           }
        });
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            data = runBackgroundJob(monitor);
            return Status.OK_STATUS;
        } catch (TeamRepositoryException e) {
           // Repository failures are returned as CANCEL rather than ERROR, so the job framework
           // does not report them itself. The failure hook does the reporting. Unchecked
           // exceptions are not caught here.
           return new Status(IStatus.CANCEL, "com.ibm.team.enterprise.common.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
        }
    }
}
