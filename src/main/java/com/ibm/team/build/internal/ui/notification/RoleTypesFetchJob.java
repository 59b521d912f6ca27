/*
 * Background job that loads the role ids for a process area and passes them to a
 * RoleSelectionDialog. run fetches the full process area, gets its client process from the process
 * item service and collects each role's id. It then posts a runnable to the UI thread that marks
 * the dialog as done fetching and replaces its list, unless the dialog's shell is gone. On a
 * repository error it returns an error status and leaves the dialog alone, so the placeholder
 * stays and OK stays disabled.
 */
package com.ibm.team.build.internal.ui.notification;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class RoleTypesFetchJob extends Job {

	private final ITeamRepository  fTeamRepository;
	private final IProcessAreaHandle fProcessAreaHandle;
	private final RoleSelectionDialog fRoleSelectionDialog;
	
	public RoleTypesFetchJob(ITeamRepository teamRepository, IProcessAreaHandle processAreaHandle, RoleSelectionDialog dialog) {
		super(Messages.EditEmailNotificationCriteriaDialog_RoleTypesQueryJobName);
		fTeamRepository = teamRepository;
		fProcessAreaHandle = processAreaHandle;
		fRoleSelectionDialog = dialog;
	}

	protected boolean isRoleSelectionSelectionDialogDisposed() {
		// A null shell, meaning the dialog is not open, counts as disposed, the same as a disposed
		// shell.
		if (fRoleSelectionDialog.getShell() != null && !fRoleSelectionDialog.getShell().isDisposed()) {
			return false;
		}
		return true;
	}

	protected void asyncExec(Runnable runnable) {
		// The runnable is queued on the default display and the job does not wait for it;
		// subclasses can override this to run it some other way.
		Display.getDefault().asyncExec(runnable);		
	}
	
	protected IStatus run(IProgressMonitor monitor) {
	
		// The list is final so the UI runnable can capture it; it is filled entirely on the job
		// thread before the runnable is queued.
		final List<String> roleDefinitions = new ArrayList<String>();
	
		try {
			// 1 is the item manager fetch flag
			IProcessArea fProcessArea = (IProcessArea) fTeamRepository.itemManager().fetchCompleteItem(fProcessAreaHandle, 1, monitor);
			
	        IProcessItemService processItemService = (IProcessItemService)fTeamRepository.getClientLibrary(IProcessItemService.class);
	        	
	        IClientProcess clientProcess = processItemService.getClientProcess(fProcessArea, monitor);
	        
	        IRole[] availableRoles = clientProcess.getRoles(fProcessArea, monitor);
	        
	        for (int i = 0; i < availableRoles.length; i++) {
	        	roleDefinitions.add(availableRoles[i].getId());
	        }
	
		} catch (TeamRepositoryException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.build.notification.ui", //$NON-NLS-1$
					Messages.EditEmailNotificationCriteriaDialog_RoleTypesQueryJobError, e);
		}

		asyncExec(new Runnable() {
			public void run() {
				// The dialog may have been closed while the roles were being fetched, so nothing
				// is changed in that case.
				if (isRoleSelectionSelectionDialogDisposed())
					return;
				
				// Fetching is marked done before the list is set, so later selection handling in
				// the dialog no longer forces OK off.
				fRoleSelectionDialog.setFetchingDone();
				fRoleSelectionDialog.setListElements(roleDefinitions.toArray(new String[roleDefinitions.size()]));
			}
		});			
		return Status.OK_STATUS;
	}
	
	
}
