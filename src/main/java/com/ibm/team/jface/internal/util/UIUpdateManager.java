package com.ibm.team.jface.internal.util;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.util.UIUpdaterJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Asynchronous update manager that schedules jobs to update SWT UI elements.
 * The supplied UIUpdateJob will be split into 2 parts, one to be run in the
 * background, and one to be run in the UI thread. The UI Thread job will not be
 * run until the background thread job is completed.
 * 
 */
public class UIUpdateManager {

    private class BackgroundJob extends FoundationJob {
        
        private Job fPredecessor;
        private Job fUIPredecessor;

        /**
         * The predecessors are the jobs that were current when schedule() ran; waiting on them
         * keeps updates in order.
         */
        public BackgroundJob(Job predecessor, Job uiPredecessor) {
            super(fUpdaterRunnable.getName());
            fPredecessor= predecessor;
            fUIPredecessor= uiPredecessor;
        }
        
        protected IStatus runProtected(IProgressMonitor monitor) {
            try {
                if (monitor.isCanceled()) return Status.CANCEL_STATUS;

                // block for predecessors so update tasks aren't run out of order
                try {
                    if (fPredecessor != null) fPredecessor.join();
                    // The UI predecessor is joined only while it runs on a display thread; one
                    // still waiting to run is not awaited.
                    if (fUIPredecessor != null && fUIPredecessor.getThread() != null && Display.findDisplay(fUIPredecessor.getThread()) != null) {
                        fUIPredecessor.join();
                    }
                } catch (InterruptedException ie) {
                    return Status.CANCEL_STATUS;
                }

                // check again after waiting for predecessor
                if (monitor.isCanceled()) return Status.CANCEL_STATUS;
                
                // run background-only portion of updater runnable
                IStatus backgroundStatus= fUpdaterRunnable.runInBackground(monitor);
                
                // propogate cancellation or error status on
                if (backgroundStatus != null && ! backgroundStatus.isOK()) {
                    return backgroundStatus;
                }
                
                // check again for cancellation
                if (monitor.isCanceled()) return Status.CANCEL_STATUS;

                // create the foreground job
                synchronized (fLock) {
                    fUIJob = new ForegroundJob();
                    fUIJob.setSystem(true);
                    fUIJob.schedule();
                }
                
                return Status.OK_STATUS;
            }
            finally {
                // unset back-pointer
                synchronized (fLock) {
                    // Cleared only if still current, because a newer schedule() may already have
                    // replaced it.
                    if (fJob == this) fJob = null;
                }
            }
        }
    }
    
    private class ForegroundJob extends LoggingUIJob {

        public ForegroundJob() {
            super(fUpdaterRunnable.getName());
        }

        @Override
        public IStatus runProtectedInUI(IProgressMonitor monitor) {
            try {
                if (monitor.isCanceled()) return Status.CANCEL_STATUS;

                IStatus foregroundStatus= fUpdaterRunnable.runInUI(monitor);
                if (foregroundStatus != null && ! foregroundStatus.isOK()) {
                    return foregroundStatus;
                }
                
                return Status.OK_STATUS;
            }
            finally {
                // unset back-pointer
                synchronized (fLock) {
                    // Clearing this pointer is what lets join() see that no UI job remains.
                    if (fUIJob == this) fUIJob = null;
                }
            }
        }
        
    }
    
    private Object fLock;
    private UIUpdaterJob fUpdaterRunnable;
    private Job fJob;
    private UIJob fUIJob;
    private boolean fSystem = true;
    private boolean fUser = false;
    
    public UIUpdateManager(UIUpdaterJob updaterRunnable) {
        fLock = new Object();
        fUpdaterRunnable= updaterRunnable;
    }
    
    public void schedule() {
        schedule(0);
    }
    
    public void schedule(long delay) {
        synchronized (fLock) {
            // Cancelled jobs become predecessors of the new job, which waits for them to finish
            // before running.
            cancel();
            fJob = new BackgroundJob(fJob, fUIJob);
            // The new background job creates its own UI job later.
            fUIJob = null;
            // When user is set it takes precedence and setSystem() is ignored.
            if (fUser) {
            	fJob.setUser(fUser);
            } else {
            	fJob.setSystem(fSystem);
            }
            fJob.schedule(delay);
        }
    }

    public void cancel() {
        if (fJob != null) {
            fJob.cancel();
        }
        if (fUIJob != null) {
            fUIJob.cancel();
        }
    }

	public void setSystem(boolean system) {
		fSystem = system;
	}
	
	public void setUser(boolean user) {
		fUser = user;
	}
	
	/**
     * Block for any asynchronous update jobs to complete in the background and in the UI.
     * 
     * @throws InterruptedException if the Job.join throws InterruptedException
     */
    public void join() throws InterruptedException {
        // Loops because a background job may create a UI job while being joined; exits only when
        // neither pointer is set.
        for (;;) {
            Job job= null;
            UIJob uiJob= null;
            synchronized (fLock) {
                job= fJob;
                uiJob= fUIJob;
            }
            if (job == null && uiJob == null) return;
            if (job != null) job.join();
            if (uiJob != null) {
                // If we are in the UI thread then run the NullProgressMonitor and don't join()...
                if (Display.getCurrent() == null) {
                    uiJob.join();
                } else {
                    try {
                        IStatus status= uiJob.runInUIThread(new NullProgressMonitor());
                        if (status != null && !status.isOK()) JFacePlugin.getDefault().log(status);
                    } finally {
                        uiJob.cancel();
                    }
                }
            }
        }
    }
}
