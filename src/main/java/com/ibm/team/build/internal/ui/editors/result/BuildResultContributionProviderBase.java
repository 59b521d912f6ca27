/*
 * Runs a contribution provider's setup once in a background job and lets other threads wait for it
 * to finish. initialize schedules the job under a lock, doInitialization runs the subclass's
 * initializeContributionProvider and records success or the error, then marks the provider
 * initialized and wakes waiters. waitForInitialization blocks until that happens, so initialize
 * must be called before waiting or the wait never ends.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.internal.ui.BuildJob;
import com.ibm.team.build.internal.ui.BuildUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class BuildResultContributionProviderBase {

    private boolean fIsInitialized;
    private boolean fInitializationSucceeded;
    private Exception fInitializationError;
    private BuildJob fInitializationJob;
    /**
     * new String gives a private lock object, not the interned literal other code could lock on.
     */
    private String fInitializationLock = new String("init lock"); //$NON-NLS-1$

    public boolean isInitialized() {
        return fIsInitialized;
    }

    public boolean initializationSucceeded() {
        return fInitializationSucceeded;
    }

    public void initialize() throws IllegalStateException {

        synchronized (fInitializationLock) {
            // A pending job rejects a second initialize; once the job finishes the field is
            // cleared, so initialization can be run again.
            if (fInitializationJob != null)
                throw new IllegalStateException(
                        BuildResultEditorMessages.BuildResultContributionProviderBase_BAD_STATE);

            fIsInitialized = false;
            fInitializationSucceeded = false;

                fInitializationJob = new BuildJob(
                        BuildResultEditorMessages.BuildResultContributionProviderBase_INITIALIZATION_JOB_NAME) {
                    protected IStatus run(IProgressMonitor monitor) {
                        return doInitialization(monitor);
                    }
                };
        }

        // sets the system property so that this job does not show up in progress
        // view
        fInitializationJob.setSystem(true);
        // Scheduled outside the lock; the job marks itself done under the lock when it ends.
        fInitializationJob.scheduleJob();
    }

    protected IStatus doInitialization(IProgressMonitor monitor) {
        try {
            initializeContributionProvider(monitor);
            // Reached only if the subclass finished without throwing.
            fInitializationSucceeded = true;
        } catch (Exception exception) {
            fInitializationError = exception;
            fInitializationSucceeded = false;
            BuildUIPlugin.log(exception);
        } finally {
            // Setting the flag and notifying under the lock lets waiters see the change and wake.
            synchronized (fInitializationLock) {
                fIsInitialized = true;
                fInitializationJob = null;
                fInitializationLock.notifyAll();
            }
        }

        // The job reports OK even when setup failed; callers learn the outcome from
        // initializationSucceeded and getInitializationError.
        return Status.OK_STATUS;
    }

    public Exception getInitializationError() {
        return fInitializationError;
    }
    
    public void waitForInitialization() {

        // Skips the lock once initialization has finished.
        if (fIsInitialized)
            return;
        
        synchronized (fInitializationLock) {
            while (!fIsInitialized) {
                try {
                    // Interrupts are ignored and waiting continues until initialization completes.
                    fInitializationLock.wait();
                } catch (InterruptedException ex) {
                }
            }
        }
    }
    
    abstract public void initializeContributionProvider(IProgressMonitor monitor) throws Exception;
}
