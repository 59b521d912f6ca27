package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import com.ibm.team.enterprise.systemdefinition.ui.CommonDefUIPlugin;
import com.ibm.team.foundation.client.util.FoundationJobContext;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Job context for DsDefJob jobs. It checks the login for user-started jobs, turns exceptions into
 * statuses and passes the final status to the job. Every Job given here must be a DsDefJob, or the
 * casts fail.
 */
public class DsDefJobContext extends FoundationJobContext {
    protected static final String PLUGIN_ID = CommonDefUIPlugin.getUniqueIdentifier();

    protected boolean fPreconditionsFailed;
    protected IStatus fStatus;

    public DsDefJobContext() {
    }

    /**
     * A multi-status counts as expected only if every child does. An empty one counts as expected.
     * Item-not-found results always count as expected.
     */
    public boolean isExpectedStatus(Job job, IStatus status) {
        if (status.isMultiStatus()) {
            for (IStatus childStatus : status.getChildren()) {
                if (!isExpectedStatus(job, childStatus))
                    return false;
            }
            return true;
        }
        if (isItemNotFound(status)) {
            return true;
        }
	    return super.isExpectedStatus(job, status);
    }

    public IStatus checkPreconditions(Job job, IProgressMonitor monitor)
            throws Exception {
        // Reset on each run because internalHandleStatus reads this flag later.
        fPreconditionsFailed = false;
        IStatus loginStatus = Status.OK_STATUS;
        // Jobs not started by the user skip the login check and return null rather than OK.
        if (!((DsDefJob) job).isUserInitiated())
            return null;

        if (((DsDefJob) job).getJobTeamRepository() != null) {
            loginStatus = validateRepository(((DsDefJob) job)
                    .getJobTeamRepository(), monitor);
            // A warning still counts as connected. Only ERROR or CANCEL severity marks the
            // preconditions as failed.
            fPreconditionsFailed = !(loginStatus.isOK() || loginStatus
                    .getSeverity() == IStatus.WARNING);
        }
        return loginStatus;
    }

    protected IStatus validateRepository(ITeamRepository teamRepository,
            IProgressMonitor monitor) {
        return FoundationUIUtils.validateRepository(teamRepository, false,
                monitor);
    }
    
    public IStatus createStatus(Job job, Exception e) {
        return createStatus(job, null, e);
    }

    /**
     * Converts the given exception into an Status
     * 
     * @param message message to use or <code>null</code> if a message should be generated from the exception
     */
    protected IStatus createStatus(Job job, String message, Throwable exception) {
        // Cancellation always maps to CANCEL_STATUS and never becomes an error, whatever the
        // message.
        if (exception instanceof OperationCanceledException || exception instanceof TeamOperationCanceledException)
            return Status.CANCEL_STATUS;

        if (message == null)
            message = getStatusMessage(exception);
        return new Status(IStatus.ERROR, PLUGIN_ID, message, exception);
    }
    
    /**
     * Returns the status message for reporting a job that threw the exception. Subclasses can override
     * this message to give a better description.
     */
    protected String getStatusMessage(Throwable exception) {
        // Empty by default, so error statuses built from an exception carry an empty message
        // unless a subclass overrides this.
        return ""; //$NON-NLS-1$
     }

    public final void handleStatus(Job job, IStatus status) {
        // Runs on the whole status tree first, even when the status is a permission error.
        handleItemNotFoundExceptions(status);
        IStatus newStatus = status;
        // Permission-denied statuses reach the job unchanged and skip the login rewording.
        if (!isProcessError(status))
            newStatus = internalHandleStatus(job, status);
        ((DsDefJob) job).jobFinished(newStatus);
        // Stored after jobFinished, so getStatus returns null until the first status is handled.
        fStatus = newStatus;
    }

    protected final boolean isProcessError(IStatus status) {
        if ((status.getException() instanceof PermissionDeniedException))
            return true;
        
        return false;
    }

    protected void handleItemNotFoundExceptions(IStatus status) {
        if (status.getException() instanceof ItemNotFoundException) {
            ItemNotFoundException exception = (ItemNotFoundException) status
                    .getException();
            if (exception.getData() != null
                    && exception.getData() instanceof IItemHandle) {
                updateItemManager((IItemHandle) exception.getData());
            }
        }
        // Recurses into every child, so each nested item-not-found handle reaches
        // updateItemManager.
        for (IStatus child : status.getChildren())
            handleItemNotFoundExceptions(child);
    }

    public IStatus getStatus() {
        return fStatus;
    }
    
    /**
     * Check if the status contains ItemNotFoundExceptions
     * 
     * @param status
     *            status to check
     * @return <code>true</code> if it or its single child carries an ItemNotFoundException
     */
    protected boolean isItemNotFound(IStatus status) {
        if (status.getException() instanceof ItemNotFoundException)
            return true;
        // Looks only into a status with exactly one child. With two or more children, or deeper
        // nesting, the result is false.
        if (status.getChildren().length == 1
                && status.getChildren()[0].getException() instanceof ItemNotFoundException)
            return true;
        return false;
    }
    
    /**
     * Update the item manager for an item that could not be found.
     */
    protected void updateItemManager(final IItemHandle itemHandle) {
        // Nothing to do by default
    }

    /**
     * Internal method that handles the status resulting from any event.  Called before 
     * jobFinished is called.
     *
     * @param job The job from which the status is originating
     * @param status The status to internal handle
     */
    protected IStatus internalHandleStatus(final Job job, IStatus status) {
        DsDefJob j = (DsDefJob) job;
    
        IStatus newStatus = status;
        // Rewords only when the login check failed. A cancel becomes a login-cancelled warning, a
        // status without an exception becomes a could-not-connect error, and any other status is
        // rebuilt from its exception.
        if (fPreconditionsFailed && !status.isOK()) {
            if (status.getSeverity() == IStatus.CANCEL)
                newStatus = new Status(IStatus.WARNING, PLUGIN_ID,
                        Messages.LangDefJobContext_LOGIN_CANCELED, null);
            else if (status.getException() == null)
                newStatus = new Status(IStatus.ERROR, PLUGIN_ID,
                        Messages.LangDefJobContext_COULD_NOT_CONNECT, null);
            else {
                newStatus = createStatus(job, null, status.getException());
            }
        }
        return newStatus;
    }
    
	/**
	 * Execute the given runnable asynchronously in the UI thread.
	 * 
	 * @param runnable
	 *            the runnable to run in the UI thread
	 */
	protected void asyncExec(Runnable runnable) {
		// Returns at once; the runnable runs later on the UI thread.
		Display.getDefault().asyncExec(runnable);
	}
}
