package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.helper.ItemNotFoundHelper;
import com.ibm.team.enterprise.systemdefinition.ui.helper.SystemDefUIHelper;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.MultipleErrorSystemDefinitionException;
import com.ibm.team.enterprise.systemdefinition.ui.util.SystemDefinitionDuplicateItemException;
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
 * This class is used by {@link SystemDefinitionJob} to create statuses for the
 * exceptions the jobs encounter, check preconditions and handle errors.
 */
public class SystemDefinitionJobContext extends FoundationJobContext {

	protected static final String PLUGIN_ID = Activator.getUniqueIdentifier();
	
	protected IStatus fStatus;
	
	protected boolean fPreconditionsFailed;
	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.client.util.FoundationJobContext#isExpectedStatus(org.eclipse.core.runtime.jobs.Job, org.eclipse.core.runtime.IStatus)
	 */
	@Override
	public boolean isExpectedStatus(Job job, IStatus status) {
		// A multi-status is expected only if every child is. An empty multi-status counts as
		// expected because the loop never runs.
		if(status.isMultiStatus()) {
			// returns true if all statuses are expected
			for(IStatus childStatus : status.getChildren()) {
				if(!isExpectedStatus(job, childStatus))
						return false;
			}
			// if we got here, then all child statuses were expected.
			return true;
		}
		// This also matches a status whose single child carries an ItemNotFoundException.
		if(isItemNotFound(status))
			return true;
		
		// if the status is duplicate item do not want to show popup
		if(status.getException() instanceof SystemDefinitionDuplicateItemException){
			return true;
		}
		
		return super.isExpectedStatus(job, status);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.foundation.client.util.FoundationJobContext#checkPreconditions(org.eclipse.core.runtime.jobs.Job, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus checkPreconditions(Job job, IProgressMonitor monitor) throws Exception {
		// Reset on every check so a failure from an earlier run with the same context does not
		// carry over.
		fPreconditionsFailed = false;
		// Jobs that are not user initiated get null below, not this OK status. User-initiated jobs
		// without a repository get OK. The casts require a SystemDefinitionJob.
		IStatus status = Status.OK_STATUS;
		
		// skip validation for non user initiated jobs
		if (!((SystemDefinitionJob) job).isUserInitiated())
			return null;

		// if job is connected to a team repository, check the connection
		if (((SystemDefinitionJob) job).getJobTeamRepository() != null) {
			status = validateRepository(((SystemDefinitionJob)job).getJobTeamRepository(), monitor);
			// Any non-OK severity except WARNING counts as failed, for example ERROR or CANCEL.
			// internalHandleStatus later rewrites the job's status on that basis.
			fPreconditionsFailed = !status.isOK() && status.getSeverity() != IStatus.WARNING;
		}
		return status;		
	}
	
	protected IStatus validateRepository(ITeamRepository teamRepo, IProgressMonitor monitor) {
		return FoundationUIUtils.validateRepository(teamRepo, false, monitor);
	}
	
	/**
	 * Utility method to create a {@link IStatus} object for the given Exception.
	 * @pre exception != null
	 * @param job
	 * @param exception
	 * @return a status
	 */
	public IStatus createStatus(Job job, Exception exception) {
		ValidationHelper.validateNotNull("exception", exception); //$NON-NLS-1$
		return createStatus(job, null, exception);
	}
	
	/**
	 * 
	 * Utility method to create a {@link IStatus} object for the given Throwable and
	 * a custom status message.
	 * @param job
	 * @param statusMessage
	 * @param wrappedException
	 * @return a status
	 */
	protected IStatus createStatus(Job job, String statusMessage, Throwable wrappedException) {
		// Cancellation always becomes CANCEL_STATUS, and any statusMessage is dropped.
		if(wrappedException instanceof OperationCanceledException  || wrappedException instanceof TeamOperationCanceledException) {
			return Status.CANCEL_STATUS;
		}
		if(wrappedException instanceof MultipleErrorSystemDefinitionException) {
			String msg = Messages.SystemDefJobContext_MULTIPLE_ERRORS;
			// The parent starts at OK. Each added ERROR child raises it to ERROR. An exception
			// listing no errors yields an OK status.
			MultiStatus multiStatus = new MultiStatus(Activator.getUniqueIdentifier(), IStatus.OK, msg, null);
			for(Throwable t : ((MultipleErrorSystemDefinitionException)wrappedException).getErrors()) {
				multiStatus.add(new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), getStatusMessage(t), t));
			}
			return multiStatus;
		}
		// A caller's message replaces the derived one only when it is non-null.
		String message = (statusMessage == null) ? getStatusMessage(wrappedException) : statusMessage;
		return new Status(IStatus.ERROR, PLUGIN_ID, message, wrappedException);
	}
	
	protected String getStatusMessage(Throwable t) {
		return SystemDefinitionJobHelper.getStatusMessage(t);
	}
	
	/**
	 * Method to intercept the status that is about to be handled and
	 * provides the opportunity to add additional error handling before the
	 * status handling is completed.
	 * 
	 * @pre status != null
	 * @pre job != null
	 * @param job
	 * @param status
	 */
	public final void handleStatus(Job job, IStatus status) {
		// Item managers are updated first, even for permission-denied statuses that skip
		// internalHandleStatus.
		handleItemNotFoundExceptions(status);
		
		IStatus processedStatus = status;
		// Permission-denied statuses pass through unchanged, with no rewriting and no dialog.
		if (!isProcessError(status)) {
			processedStatus = internalHandleStatus(job, status);
		}
		// notify job of finished status
		((SystemDefinitionJob)job).jobFinished(processedStatus);
		// Stored after jobFinished, so a getStatus call inside jobFinished still returns the
		// previous status.
		this.fStatus = processedStatus;
	}
	
	protected final boolean isProcessError(IStatus status) {
		if(status.getException() instanceof PermissionDeniedException) {
			return true;
		}
		return false;
	}
		
	/**
	 * This handles all the item not found exceptions ensuring that the
	 * item managers are updated.
	 * @param status
	 * 
	 */
	protected void handleItemNotFoundExceptions(IStatus status) {
		// Update the appropriate item manager with the removed item
		if (status.getException() instanceof ItemNotFoundException) {
			ItemNotFoundException inf = (ItemNotFoundException) status.getException();
			// Data of any other type, or null, leaves the item managers untouched.
			if (inf.getData() != null && inf.getData() instanceof IItemHandle) {
				updateItemManager((IItemHandle) inf.getData());
			}
		}

		// Recursion reaches ItemNotFoundExceptions nested at any depth.
		if (status.getChildren().length > 0) {
			for (IStatus s : status.getChildren()) {
				handleItemNotFoundExceptions(s);
			}

		}
	}

	public IStatus getStatus() {
		return fStatus;
	}
	
	/**
	 * Check if a status object, or its only child status, contains an item not found
	 * exception.
	 * @param status
	 */
	protected boolean isItemNotFound(IStatus status) {
		// Only a single child is checked here. Multi-statuses with several children are judged
		// child by child in isExpectedStatus.
		if( status.getException() instanceof ItemNotFoundException
			||
		    ( status.getChildren().length == 1 &&  
		      status.getChildren()[0].getException() instanceof ItemNotFoundException)) {
			return true;
		}
		return false;
	}		

	/**
	 * Update any necessary item managers with the deleted item
	 * @param item
	 */
	protected void updateItemManager(IItemHandle item) {
		ItemNotFoundHelper.updateItemManager(item);
	}
	
	/**
	 * Method for handling the status for the exposed SystemDefinitionJob.
	 * This modifies the status and displays an error dialog as necessary.
	 * 
	 * @param job
	 * @param status
	 * @return the modified status
	 */
	protected IStatus internalHandleStatus(Job job, IStatus status) {
		SystemDefinitionJob langDefJobBeingRun = (SystemDefinitionJob)job;
		// When preconditions failed, the job's own status is replaced. CANCEL becomes the
		// login-canceled warning. No exception gives the could-not-connect error. Otherwise the
		// status is rebuilt from the exception.
		IStatus processedStatus = status;
		
		// Modify the status if the preconditions failed
		if (fPreconditionsFailed && !status.isOK()) {
			if (status.getSeverity()	== IStatus.CANCEL) {
				processedStatus = new Status(IStatus.WARNING, PLUGIN_ID, Messages.SystemDefJobContext_LOGIN_CANCELED, null);
			}
			else if (status.getException() == null) {
				processedStatus = new Status(IStatus.ERROR, PLUGIN_ID, Messages.SystemDefJobContext_COULD_NOT_CONNECT, null);
			} else {
				processedStatus = createStatus(job, null, status.getException());
			}
		}
		
		// This tests the original severity, not the rewritten one. An original ERROR is converted
		// even after a precondition rewrite.
		if (status.getSeverity() == IStatus.ERROR && langDefJobBeingRun.isWarnOnError()) {
			processedStatus = SystemDefinitionJobHelper.convertToWarningStatus(processedStatus);
		}
		// The dialog appears only for user-initiated jobs still at ERROR, so setWarnOnError also
		// suppresses it.
		if (langDefJobBeingRun.isUserInitiated() && processedStatus.getSeverity() == IStatus.ERROR) {
			showErrorDialog(job, processedStatus);
		}
		return processedStatus;
	}
	
	protected void showErrorDialog(final Job job, final IStatus status) {
		String errorTitle = NLS.bind(Messages.SystemDefJobContext_ERROR_DURING_JOB, 
				((SystemDefinitionJob)job).getShortName());
		
		IStatus temporaryStatusToShowInDialog = status;
		// Expected errors are shown as warnings in the dialog, except a direct
		// ItemNotFoundException. Only the dialog copy changes; the returned status stays ERROR.
		if(isExpectedStatus(job, status) && status.getSeverity() == IStatus.ERROR) {
			if (!(status.getException() instanceof ItemNotFoundException)) {
				temporaryStatusToShowInDialog = SystemDefinitionJobHelper
						.convertToWarningStatus(status);
			}
		}
		
		
		
		// Wrapping adds the exception's class name as a detail line in the dialog.
		temporaryStatusToShowInDialog = SystemDefinitionJobHelper.createDisplayableStatus(temporaryStatusToShowInDialog);
		
		final IStatus statusForDialog = temporaryStatusToShowInDialog;
		// The message names the full job name, while the title uses the short name.
		doShowErrorDialog(NLS.bind(Messages.SystemDefJobContext_JOB_FAILED, job.getName()), errorTitle, statusForDialog);

	}

	/**
	 * Opens the error dialog; override this to change how the dialog is shown.
	 * @param errorMessage
	 * @param errorTitle
	 * @param statusForDialog
	 */
	protected void doShowErrorDialog(final String errorMessage, final String errorTitle, final IStatus statusForDialog) {
		SystemDefUIHelper.showErrorDialog(errorMessage, errorTitle, statusForDialog);

	}

	/**
	 * This queues the runnable on the UI thread and returns without waiting for it.
	 */
	protected void asyncExec(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}	
}
