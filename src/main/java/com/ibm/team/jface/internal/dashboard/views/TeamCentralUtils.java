/*
 * Logs into a repository unless it is already logged in with error state 0, and turns the outcome
 * into an IStatus through assessStatus. On a UI thread the login runs under the workbench progress
 * service; on any other thread it runs directly with the caller's monitor. When asked, an ERROR
 * status is shown in a dialog: at once on the UI thread, or queued to the display thread
 * otherwise.
 */
package com.ibm.team.jface.internal.dashboard.views;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

class TeamCentralUtils {

	public static IStatus validateRepository(final ITeamRepository repository,
			boolean errorDialog, IProgressMonitor monitor) {

		// Fast path: no login is attempted, but the status still comes from assessStatus, so it is
		// OK_STATUS here.
		if (repository.loggedIn() && repository.getErrorState() == 0)
			return assessStatus(repository, false, null);
		
		// Display.getCurrent() is non-null only on a thread that owns a display, so this tells the
		// UI thread apart.
		boolean inuithread = Display.getCurrent() != null;
		
		final IStatus status =
			inuithread ? loginFromUIThread(repository): loginFromBackgroundThread(repository, monitor);
			
		if (errorDialog && status.getSeverity() == IStatus.ERROR) {
			if (inuithread)
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
					.getActiveShell(), Messages.TeamCentralUtils_VALIDATION_ERROR, status.getMessage());
			else {
				// Dialogs must open on the UI thread, so the error is queued and this method
				// returns before the dialog appears.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
					public void run() {
						MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
								.getActiveShell(), Messages.TeamCentralUtils_VALIDATION_ERROR, status.getMessage());
					}
				});
			}
		}
		return status;
	}

	private static IStatus loginFromUIThread(final ITeamRepository repository) {
		try {
			// One-element array lets the anonymous runnable hand its result back, since a captured
			// local must be final.
			final IStatus status[] = new IStatus[1];
			final IProgressService progressService = PlatformUI.getWorkbench()
					.getProgressService();
			// Forked and cancelable: login runs off the UI thread behind a progress dialog, and
			// this call blocks until it ends.
			progressService.run(true, true, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					status[0] = loginFromBackgroundThread(repository, monitor);

				}
			});
			
			return status[0];
			
		} catch (InvocationTargetException ex) {
			// The runnable's own failure arrives wrapped; its cause is reported as the error.
			return assessStatus(repository, false, (Exception)ex.getCause());
		} catch (InterruptedException ex) {
			// An interrupt is treated the same as a user cancel.
			return assessStatus(repository, true, null);
		}
	}

	private static IStatus loginFromBackgroundThread(ITeamRepository repository, IProgressMonitor monitor) {
		
		try {
			repository.login(monitor);
			return assessStatus(repository, false, null);
		} catch (OperationCanceledException oce) {
			return assessStatus(repository, true, null);
		} catch (TeamRepositoryException e) {
			return assessStatus(repository, false, e);
		}
		
	}
	
	
	private static IStatus assessStatus(ITeamRepository repository, boolean wasCanceled, Exception x) {
		
		// Checked before the cancel flag, so a login that succeeded still yields OK even if
		// cancellation was signalled.
		if (repository.loggedIn() && repository.getErrorState() == 0)
			return Status.OK_STATUS;
		
		if (wasCanceled)
			return Status.CANCEL_STATUS;
		
		String reason;
		
		if (x != null)
			reason = x.getLocalizedMessage();
		else
			// error state 2 is reported as an authentication failure
			reason = repository.getErrorState() == 2 ?
					Messages.TeamCentralUtils_AUTH_ERROR: 
					Messages.TeamCentralUtils_CON_ERROR;
		
		String message = NLS.bind(Messages.TeamCentralUtils_COULD_NOT_LOGIN, reason);
		
		// The exception, if any, is attached as the status cause; it is null when the reason came
		// from the error state.
		return new Status(IStatus.ERROR, "com.ibm.team.jface", message, x); //$NON-NLS-1$
		
	}
	
}
