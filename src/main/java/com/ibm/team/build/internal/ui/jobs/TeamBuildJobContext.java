package com.ibm.team.build.internal.ui.jobs;

import com.ibm.team.build.common.MultipleErrorTeamBuildException;
import com.ibm.team.build.common.TeamBuildDuplicateItemException;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.helper.ItemNotFoundHelper;
import com.ibm.team.foundation.client.util.FoundationJobContext;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Validates the repository before user-initiated jobs run, maps exceptions to statuses, and
 * decides which status is shown and whether a dialog opens.
 */
public class TeamBuildJobContext extends FoundationJobContext {
		
	protected final static String PLUGIN_ID = BuildUIPlugin.getUniqueIdentifier();

	private volatile boolean fPreconditionsFailed;
	
	private IStatus fStatus;
	
	@Override
	public boolean isExpectedStatus(Job job, IStatus status) {
		if (status.isMultiStatus()) {
			// a multi status is expected only if all of its children are
			IStatus children[] = status.getChildren();
			for (IStatus child: children) {
				if (!isExpectedStatus(job, child)) {
					return false;
				}
			}
			return true;
		}
		
        if (isItemNotFound(status)) {
        	// app specific handling for not found exceptions
        	return true;
        }
        
        if (status.getException() instanceof TeamBuildDuplicateItemException) {
        	// app specific handling
        	return true;
        }
        
        return super.isExpectedStatus(job, status);
	}
	
	public IStatus checkPreconditions(Job job, IProgressMonitor monitor) throws Exception {
		// The flag is reset first so a failure from an earlier run does not leak into a job that
		// returns before validation.
		fPreconditionsFailed = false;
		IStatus result = Status.OK_STATUS;
		// Only check preconditions if this was initiated by the user
		if (!((TeamBuildJob)job).isUserInitiated()) {
			// Jobs not started by the user get null rather than an OK status.
			return null;
		}
		
		if (((TeamBuildJob)job).getJobTeamRepository() != null) {
			result = validateRepository(((TeamBuildJob)job).getJobTeamRepository(), monitor);
			// A WARNING result counts as passing. Any other non-OK result, including cancel, sets
			// the flag that internalHandleStatus reads.
			fPreconditionsFailed = !result.isOK() && result.getSeverity() != IStatus.WARNING;
		}
		return result;
	}
	
	
	/**
	 * Validate the target repository. Subclasses may override this method
	 * for additional validation.
	 * 
	 * @param repository
	 *            The ITeamRepository instance to be validated.
	 * @param monitor
	 *            The progress monitor of the job. 
	 * @return Return an OK IStatus if the target repository was validated, otherwise
	 *         an IStatus describing the problem.
	 */ 
	protected IStatus validateRepository(ITeamRepository repository, IProgressMonitor monitor) {
		return FoundationUIUtils.validateRepository(repository, false, monitor);
	}
	
	protected boolean didPreconditionsFail() {
		return fPreconditionsFailed;
	}

	public IStatus createStatus(Job job, Exception exception) {
		// Rejects a null exception, unlike the protected overload, which accepts a null throwable
		// and message.
		ValidationHelper.validateNotNull("exception", exception); //$NON-NLS-1$
		return createStatus(job, null, exception);
	}
	
	protected IStatus createStatus(Job job, String message, Throwable e) {
		
		// Cancellation maps to the shared CANCEL_STATUS, so any supplied message is dropped.
		if (e instanceof OperationCanceledException || e instanceof TeamOperationCanceledException) {
			return Status.CANCEL_STATUS;
		} else if (e instanceof MultipleErrorTeamBuildException) {
			String multipleErrorsMessage = Messages.BuildJobContext_MULTIPLE_ERRORS;
			// Created with OK severity; add() raises it to the worst child, so an empty error list
			// leaves it OK.
			MultiStatus result = new MultiStatus(
					BuildUIPlugin.getUniqueIdentifier(),
					IStatus.OK, multipleErrorsMessage,
					null);
			MultipleErrorTeamBuildException multipleErrorsException = (MultipleErrorTeamBuildException)e;
			for (Throwable exception : multipleErrorsException.getErrors()) {
				Status subStatus = new Status(IStatus.ERROR,
						BuildUIPlugin.getUniqueIdentifier(),
						getStatusMessage(exception), exception);
				result.add(subStatus);
			}
			return result;
		} else {	
			// An explicit message replaces the one derived from the exception.
			String fullMessage = message == null ? getStatusMessage(e) : message;
			return new Status(IStatus.ERROR, PLUGIN_ID, fullMessage, e);
		}
		
	}
	
	protected String getStatusMessage(Throwable t) {
		return TeamBuildJobHelper.getStatusMessage(t);
	}
	
	public final void handleStatus(Job job, IStatus status) {
		// This runs before any severity handling, so deleted items are recorded even for
		// permission errors.
		handleItemNotFoundExceptions(status);
		
		// We don't want to modify the severity of auth errors.
		IStatus statusToDisplay = status;
		// Permission-denied statuses bypass internalHandleStatus, so they are never downgraded and
		// never open a dialog here.
		if (!isProcessError(status)) {
			statusToDisplay = internalHandleStatus(job, status);
		}

		((TeamBuildJob)job).jobFinished(statusToDisplay);
		// Synchronized to match getStatus, so other threads see the stored value.
		synchronized (this)
		{
			fStatus = statusToDisplay;
		}
	}
	
	/**
	 * @return Returns true if the exception of the given status is a PermissionDeniedException.
	 */
	final protected boolean isProcessError(IStatus status) {
		if (status.getException() instanceof PermissionDeniedException) {
			return true;
		}
		return false;
	}
	
	/*
	 * If a job fails due to an attempt to access a deleted item, then record
	 * the deleted item in the item manager cache. Child statuses are handled
	 * recursively.
	 */
	protected void handleItemNotFoundExceptions(IStatus status) {
		if (status.getException() instanceof ItemNotFoundException) {
			ItemNotFoundException infe = (ItemNotFoundException) status.getException();
			// Only IItemHandle data is recorded; any other data is ignored.
			if (infe.getData() != null && infe.getData() instanceof IItemHandle) {
				//the item is not in the repository
				updateItemManager((IItemHandle) infe.getData());
			} 			
		}
		
		// A plain Status has an empty children array, which ends the recursion.
		for (IStatus s: status.getChildren()) {
			handleItemNotFoundExceptions(s);
		}
	}

	public synchronized IStatus getStatus() {
		return fStatus;
	}

	protected boolean isItemNotFound(IStatus status) {
        // do simple pattern match on exception or just first child
        if (status.getException() instanceof ItemNotFoundException ||
            (status.getChildren().length == 1 && status.getChildren()[0].getException() instanceof ItemNotFoundException)) {
            return true;
        }
        return false;
    }

	protected void updateItemManager(IItemHandle handle) {
		ItemNotFoundHelper.updateItemManager(handle);
	}

	protected IStatus internalHandleStatus(Job job, IStatus status) {
		TeamBuildJob tbjob = (TeamBuildJob) job;
		IStatus statusToDisplay = status;
		// The status is rewritten only when repository validation failed on this run.
		if (fPreconditionsFailed && !status.isOK()) {
			if (status.getSeverity() == IStatus.CANCEL) {
				// If the login has been canceled, report it at the warning level.
				statusToDisplay = new Status(IStatus.WARNING, PLUGIN_ID,
						Messages.BuildJobContext_LOGIN_CANCELED, null);
			} else if (status.getException() == null) {
                // Generic error message for preconditions.
                statusToDisplay = new Status(IStatus.ERROR, PLUGIN_ID, Messages.BuildJobContext_COULD_NOT_CONNECT, null);
            } else {
				// The original message is dropped and rebuilt from the exception.
				statusToDisplay = createStatus(job, null, status
						.getException());
			}
		}
		
		// Treat errors as warnings if this job requires it.
		if (status.getSeverity() == IStatus.ERROR && tbjob.isWarnOnError()) {
			statusToDisplay = TeamBuildJobHelper.convertToWarningStatus(statusToDisplay);
		}
		
		//only show an error status in a dialog
		if (tbjob.isUserInitiated() && statusToDisplay.getSeverity() == IStatus.ERROR) {
			showErrorDialog(job, statusToDisplay);
		}
		
		return statusToDisplay;
	}

	protected void showErrorDialog(Job job, IStatus status) {
		String title = NLS.bind(Messages.BuildJobContext_ERROR_DURING_JOB, ((TeamBuildJob) job).getShortName());		
		IStatus newStatus = status;
		// Expected errors become warnings in the dialog, except ItemNotFoundException, which stays
		// an error.
		if (isExpectedStatus(job, status) && status.getSeverity() == IStatus.ERROR 
				&& !(status.getException() instanceof ItemNotFoundException)) {
			// expected errors are shown as warnings
			newStatus = TeamBuildJobHelper.convertToWarningStatus(newStatus);
		}
		
		// A status with an exception is wrapped so its class name appears as a child in the
		// dialog.
		newStatus = TeamBuildJobHelper.createDisplayableStatus(newStatus);
				
		doShowErrorDialog(
				NLS.bind(Messages.BuildJobContext_JOB_FAILED, job.getName()),
				title,
				newStatus);

	}
	
	protected void asyncExec(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}
	
	protected void doShowErrorDialog(String jobFailedMessagePrefix, String title, IStatus status)
	{
		BuildUIHelper.showErrorDialog(jobFailedMessagePrefix, title, status);
	}

}
