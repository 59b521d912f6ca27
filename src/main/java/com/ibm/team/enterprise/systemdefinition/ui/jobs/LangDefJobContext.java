package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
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

public class LangDefJobContext extends FoundationJobContext {
    
    // The plug-in ID associated with the job context
    protected static final String PLUGIN_ID = Activator.getUniqueIdentifier();
    
    /**
     * Reset at the start of each checkPreconditions call. It is read later by internalHandleStatus
     * to rewrite failure statuses.
     */
    protected boolean fPreconditionsFailed;

    protected IStatus fStatus;

    @Override
    public boolean isExpectedStatus(Job jobObject, IStatus result) {
        // A multi-status counts as expected only if every child does. A multi-status with no
        // children counts as expected.
        if (result.isMultiStatus()) {
            IStatus[] children = result.getChildren();
            for (IStatus child : children) {
                if (!isExpectedStatus(jobObject, child))
                    return false;
            }
            return true;
        } else {
            // A missing item counts as expected, because it usually means a cached item was
            // deleted.
            if(isItemNotFound(result)) return true;
            return super.isExpectedStatus(jobObject, result);
        }
    }
    
    public IStatus checkPreconditions(Job jobObject, IProgressMonitor monitor) throws Exception {
        fPreconditionsFailed = false;
        IStatus status = Status.OK_STATUS;
        LangDefJob job = (LangDefJob) jobObject;
        // Jobs not started by the user skip validation and get null, not OK. Callers must allow
        // for that.
        if (!job.isUserInitiated())
            return null;
        
        ITeamRepository tempRepo = job.getJobTeamRepository();
        if (tempRepo != null) {
            status = validateRepository(tempRepo, monitor);
            // A WARNING from validation does not count as a failed precondition. Any other status
            // that is not OK does.
            fPreconditionsFailed = !status.isOK() && status.getSeverity() != IStatus.WARNING;
        }
        return status;
    }
    
    protected IStatus validateRepository(ITeamRepository teamRepository, IProgressMonitor monitor) {
        return FoundationUIUtils.validateRepository(teamRepository, false, monitor);
    }
    
    public IStatus createStatus(Job jobObject, Exception exception) {
        return createStatus(jobObject, null, exception);
    }
    
    protected IStatus createStatus(Job jobObject, String message, Throwable exception) {
        // Cancellation exceptions always map to CANCEL_STATUS, even when a message is supplied.
        if (exception instanceof OperationCanceledException
                || exception instanceof TeamOperationCanceledException)
            return Status.CANCEL_STATUS;
        String statusMessage = (message == null) ? getStatusMessage(exception) : message;
        return new Status(IStatus.ERROR, PLUGIN_ID, statusMessage, exception);
    }
    
    protected String getStatusMessage(Throwable exception) {
        // Subclasses override this to give the text used when createStatus gets no message.
        return "";
    }

    /**
     * Handle item not found exceptions and then, unless the status is a
     * process error, invoke a second handler method
     * ({@link #internalHandleStatus(Job, IStatus)}).
     */
    public final void handleStatus(Job jobObject, IStatus status) {
        // The item-not-found hook runs over the whole status tree first, before any rewriting, so
        // it sees the original exceptions.
        handleItemNotFoundExceptions(status);
        // A permission-denied status bypasses internalHandleStatus and is passed on unchanged.
        if (!isProcessError(status)) {
            status = internalHandleStatus(jobObject, status);
        }
        LangDefJob job = (LangDefJob) jobObject;
        job.jobFinished(status);
        // Stored last, so getStatus returns the same status that jobFinished received.
        fStatus = status;
    }
    
    /**
     * Answer whether the status is a process error.
     * This method returns <code>true</code> if the exception of the
     * status is a permission denied exception.
     * @param status
     * @return whether the status is a process error
     */
    protected final boolean isProcessError(IStatus status) {
        // Only the top-level exception is checked. A PermissionDeniedException in a child status
        // is not detected here.
        if (status.getException() instanceof PermissionDeniedException) return true;
        return false;
    }
    
    /**
     * Recursively handle ItemNotFound exceptions.
     * @param status the status
     */
    protected void handleItemNotFoundExceptions(IStatus status) {
        if (status.getException() instanceof ItemNotFoundException) {
            ItemNotFoundException infe = (ItemNotFoundException)status.getException();
            // The hook fires only when the exception data is an IItemHandle. Other data is
            // ignored.
            if (infe.getData() != null && infe.getData() instanceof IItemHandle) {
                IItemHandle handle = (IItemHandle)infe.getData();
                updateItemManager(handle);
            }
        }
        for (IStatus child : status.getChildren())
            handleItemNotFoundExceptions(child);
    }
    /**
     * Return the status that was most recently handled by this job context.
     * @return the status that was most recently handled by this job context.
     */
    public IStatus getStatus() {
        return fStatus;
    }
    /**
     * Hook called for an item that was not found. The default
     * implementation does nothing.
     * @param handle the item handle
     */
    protected void updateItemManager(IItemHandle handle) {
    }
    /**
     * Helper method for determining if the status contains an ItemNotFoundException.
     * This usually occurs when some cached or possibly cached item was deleted.
     * This method check's the status itself first then looks for an
     * embedded status with an ItemNotFoundException
     * @param status
     * @return whether the status contains an ItemNotFoundException
     */
    protected boolean isItemNotFound(IStatus status) {
        // Matches the status itself or a single child. With two or more children this returns
        // false, but isExpectedStatus still checks each child on its own.
        if (status.getException() instanceof ItemNotFoundException
                 || (status.getChildren().length == 1 
                        && status.getChildren()[0].getException() instanceof ItemNotFoundException)) {
            return true;
        }
        return false;
    }
    
    /**
     * If the preconditions failed and the status is not OK, a status describing
     * the failed login or connection is returned; otherwise the original status
     * is returned.
     * 
     * @param jobObject The job to handle the status for
     * @param status The job status
     * @return the status to expose for the job
     */

    protected IStatus internalHandleStatus(Job jobObject, IStatus status) {
        LangDefJob job = (LangDefJob) jobObject;
        IStatus notificationStatus = status;
        
        // Rewriting happens only after a failed precondition check. Otherwise the status passes
        // through as is.
        if (fPreconditionsFailed && !status.isOK()) {
            if (status.getSeverity() == IStatus.CANCEL) {
                // A cancel after a failed precondition is shown as a canceled login with WARNING
                // severity.
                notificationStatus = new Status(IStatus.WARNING, 
                        PLUGIN_ID, Messages.LangDefJobContext_LOGIN_CANCELED, null);
            } else if (status.getException() == null) {
                notificationStatus = new Status(IStatus.ERROR, 
                        PLUGIN_ID, Messages.LangDefJobContext_COULD_NOT_CONNECT, null);
            } else {
                // If the exception is a cancellation, createStatus turns it back into
                // CANCEL_STATUS.
                notificationStatus = createStatus(jobObject, null, status.getException());
            }
        }
        return notificationStatus;
    }
    
    /**
     * Utility method for subclasses to run code in the UI thread.
     * 
     * @param runnable the code to execute in the UI thread.
     */
    protected void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }
}
