package com.ibm.team.build.internal.ui.editors;

import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobContext;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJobHelper;
import com.ibm.team.repository.common.ItemNotFoundException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract build item editor job implementation that shows a message as the header message of the editor if a problem occurs.
 */
public abstract class BuildItemEditorJob extends TeamBuildJob {

    /**
     * Editor this is a job for.
     */
    private final BuildItemEditor fEditor;

    /**
     * When <code>true</code>, this job in/out effects the editor's busy state.
     */
    private boolean fShouldMakeEditorBusy = true;
    
    /**
     * <code>true</code> iff we actually set the editor busy: this will be
     * used to determine if we can unset when the job is done.
     */
    private boolean fEditorSetBusyTrueWasCalled = false;

    /**
     * Standard constructor.
     * 
     * @param name job name
     * @param isUserJob whether this is a 'user' job (or a background job)
     * @param editor the build item editor that initiated this job
     */
    public BuildItemEditorJob(String name, boolean isUserJob, BuildItemEditor editor) {
        // The editor must be non-null, because its repository is read here at construction time.
        super(name, isUserJob, editor.getTeamRepository());
        this.fEditor = editor;
    }

    /**
     * Constructor with job context.
     * 
     * @param name job name
     * @param isUserJob whether this is a 'user' job (or a background job)
     * @param editor the build item editor that initiated this job
     * @param jobCtx job context to apply to this job
     */
    public BuildItemEditorJob(String name, boolean isUserJob, BuildItemEditor editor, TeamBuildJobContext jobCtx) {
        super(name, isUserJob, editor.getTeamRepository(), jobCtx);
        this.fEditor = editor;
    }

    public void shouldMakeEditorBusy(boolean shouldMakeBusy) {
        fShouldMakeEditorBusy = shouldMakeBusy;
    }

    protected void setEditorBusy(boolean busy) {
        getEditor().setBusy(busy);
    }
    
    /**
     * Run this job.
     * @throws Exception 
     */
    protected final IStatus runProtected(IProgressMonitor monitor) throws Exception {
        // Busy is set through syncExec so that the UI shows busy before the work starts.
        if (fShouldMakeEditorBusy) {
            /* Mark the current editor as busy.
             */
            Display.getDefault().syncExec(new Runnable() {

                public void run() {
                    if (!getEditor().isDisposed()) {
                        setEditorBusy(true);
                        // This flag is only set when busy was actually applied, so jobFinished
                        // decrements only counts this job incremented.
                        fEditorSetBusyTrueWasCalled = true;
                    }
                }
            });
        }

        // Any exception thrown here ends the job with a non-OK status that jobFinished then
        // reports.
        internalRunProtected(monitor);
        return Status.OK_STATUS;
    }
    
    /**
     * A hook used by this job to perform the subclass-specific work for the job. Subclasses should implement this method to perform their work instead of running the job itself. Any exceptions
     * thrown from this method will be reported to the subclass via an invocation of <code>jobFinished(IStatus)</code>.
     * 
     * @param monitor a progress monitor to report progress to.
     * @throws Exception if an error occurs during job execution
     */
    protected abstract void internalRunProtected(IProgressMonitor monitor) throws Exception;

	/**
     * @return the editor associated with this job (never null).
     */
    public BuildItemEditor getEditor() {
        return fEditor;
    }

    /**
	 * A hook used by this job to perform any additional cleanup should any be necessary. Subclasses may override this method as it will be invoked after a job has completed execution, in the UI
	 * thread, before the editor's busy state set by this job is cleared.
	 * 
	 * @param status the status presented upon completion of the job
	 */
	protected void internalJobFinished(IStatus status) {
	}

	/**
     * Provide a message to describe why the job failed
     * 
     * @param status
     * @return string describing the reason the job failed
     */
    protected String getHeaderMessageTitle(IStatus status) {
        return NLS.bind(Messages.BuildItemEditorJob_JOB_FAILED, getShortName());
    }

    /**
     * Set the header message for this editor job.
     * 
     * @param status failure status returned by the job
     */
    protected void setHeaderMessage(IStatus status) {
        String messageKey = getHeaderMessageTitle(status);
        // The title serves as both key and text. A repeated failure therefore replaces the earlier
        // message, and a later refresh or save removes it.
        getEditor().addLifecycleErrorMessage(messageKey, messageKey, status);
    }

    /**
     * Run an async block of code on the UI thread.
     * 
     * @param run the runnable to run
     */
    protected void asyncExec(Runnable run) {
        Display.getDefault().asyncExec(run);
    }

	protected final void jobFinished(final IStatus status) {
	    
	    asyncExec(new Runnable() {
            public void run() {
                // For a disposed editor nothing is shown and the busy count is left alone.
                if (getEditor().isDisposed()) {
                    return;
                }

                try {

                    /* Show a header message if a user initiated job failed to perform the requested operation
                     */
                    if (isUserInitiated() && (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.WARNING)) {

                        IStatus headerStatus = status;

                        /* Expected problems (other than a missing item) are shown as warnings.
                         */
                        if (isExpectedStatus(status) && !(status.getException() instanceof ItemNotFoundException)) {
                            headerStatus = TeamBuildJobHelper.convertToWarningStatus(status);
                        }

                        /* Set a user-friendly "job failed" message.
                         */
                        headerStatus = TeamBuildJobHelper.createDisplayableStatus(headerStatus);
                        setHeaderMessage(headerStatus);
                    }

                    // The subclass hook runs before the busy state is cleared.
                    internalJobFinished(status);
                } finally {
                    // Done in finally so the busy count is released even if the header message or
                    // the hook throws.
                    if (fEditorSetBusyTrueWasCalled) {
                        setEditorBusy(false);
                    }
                }
            }
        });
	}
}
