/*
 * Deletes the selected stored queries after the user confirms. Run collects every query descriptor
 * handle in the selection and skips other elements. It shows a confirmation with a singular or
 * counted message, and on OK schedules a user job that deletes each handle through the query
 * client of that handle's own repository. The job goes through the part site's progress service
 * when one is available and is scheduled directly otherwise. Permission failures and canceled team
 * operations are reported in an error dialog posted to the UI thread, while other repository
 * failures become an ERROR status on the job.
 */
package com.ibm.team.workitem.rcp.ui.internal.actions;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class DeleteQueryAction extends Action implements IObjectActionDelegate {
	
	private IStructuredSelection fSelection;
	private IWorkbenchPart fWorkbenchPart;

	public DeleteQueryAction(IWorkbenchPart part, IStructuredSelection selection) {
		fWorkbenchPart= part;
		fSelection= selection;
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart= targetPart;
	}
	
	public void run(IAction action) {
		run();
	}

	public void run() {
		// Sized to the whole selection, an upper bound because non-query elements are skipped.
		final ArrayList<IQueryDescriptorHandle> handles= new ArrayList<IQueryDescriptorHandle>(fSelection.size());
		for (Iterator<?> iterator= fSelection.iterator(); iterator.hasNext();) {
			Object object= iterator.next();
			if (object instanceof IQueryDescriptorHandle) {
				handles.add((IQueryDescriptorHandle)object);
			}
		}
		if (!handles.isEmpty()) {
			String message;
			// For example, one handle uses the fixed singular text, while three handles bind 3
			// into the many message.
			if (handles.size() == 1) {
				message= Messages.DeleteQueryAction_CONFIRM_DELETE_ONE;
			} else {
				message= NLS.bind(Messages.DeleteQueryAction_CONFIRM_DELETE_MANY, handles.size());
			}
			final MessageDialog dialog= new MessageDialog(getShell(), Messages.DeleteQueryAction_CONFIRM_DELETE_TITLE, null,
				message, MessageDialog.CONFIRM,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
			// open returns the index of the pressed button; OK is button 0, which matches
			// Window.OK.
			if (dialog.open() == Window.OK) {
				deleteQueries(handles);
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			fSelection= (IStructuredSelection) selection;
		}
		// Runs for any selection type; a non-structured selection keeps the previous fSelection.
		action.setEnabled(getEnabledState(fSelection));
	}

	/**
	 * Returns true for every selection, so the action is always enabled.
	 */
	public static boolean getEnabledState(IStructuredSelection selection) {
		return true;
	}
	
	private void deleteQueries(final Collection<IQueryDescriptorHandle> queries) {
		Job job= new FoundationJob(Messages.DeleteQueryAction_DELETING_QUERIES) {
			protected IStatus runProtected(IProgressMonitor monitor) {
				try {
					// One work unit per query, and each delete gets a one-unit sub-monitor; for
					// example, four queries give four units.
					monitor.beginTask(Messages.DeleteQueryAction_DELETING_QUERIES, queries.size());
					for (IQueryDescriptorHandle handle: queries) {
						ITeamRepository repository= (ITeamRepository) handle.getOrigin();
						IQueryClient queryClient= (IQueryClient) repository.getClientLibrary(IQueryClient.class);
						// An exception ends the loop, so queries after the failing one are not
						// deleted, while earlier deletions stay done.
						queryClient.delete(handle, new SubProgressMonitor(monitor, 1));
					}
					return Status.OK_STATUS;
				} catch (TeamOperationCanceledException e) {
					// Canceled and permission-denied cases both show the dialog and then return
					// OK, so the job itself reports no error.
					return showPermissionDeniedMessage();
				} catch (PermissionDeniedException e) {
					return showPermissionDeniedMessage();
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, //$NON-NLS-1$
							Messages.DeleteQueryAction_DELETING_FAILED, e);
				} finally {
					// Runs on every exit path, including the exception returns above.
					monitor.done();
				}
			}
		};
		// Marks the job as user-initiated.
		job.setUser(true);
		IWorkbenchSiteProgressService service= (IWorkbenchSiteProgressService) fWorkbenchPart.getSite().getAdapter(IWorkbenchSiteProgressService.class);
		if (service != null) {
			// Scheduled with no delay and a half-busy cursor on the part.
			service.schedule(job, 0, true);
		} else {
			job.schedule();
		}
	}

	private Shell getShell() {
		return fWorkbenchPart.getSite().getShell();
	}
	
	private IStatus showPermissionDeniedMessage() {
		// The job runs off the UI thread, so the dialog is posted to the display thread with
		// asyncExec.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openError(getShell(),
						Messages.DeleteQueryAction_DELETE_QUERY_PERMISSION_TITLE, 
						Messages.DeleteQueryAction_DELETE_QUERY_PERMISSION_DESCRIPTION);	
			}
		});
		return Status.OK_STATUS;
	}

}
