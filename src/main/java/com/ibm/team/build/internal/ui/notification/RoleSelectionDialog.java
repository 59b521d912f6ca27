/*
 * Dialog for choosing one or more role ids. When role ids are given they are listed at once. When
 * none are given, a RoleTypesFetchJob is created; open schedules it and lists a placeholder
 * message, and OK stays disabled until the job calls setFetchingDone and setListElements. close
 * cancels the job. Statuses shown through setStatus are remembered so they can be shown again once
 * fetching ends.
 */
package com.ibm.team.build.internal.ui.notification;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class RoleSelectionDialog extends ElementListSelectionDialog {

	private Job fRoleFetchingJob;
	private boolean fJobRequired = false;
	private boolean fFetchingDone;
	private final ITeamRepository fTeamRepository;
	private final IProcessAreaHandle fProcessAreaHandle;
	private final String[] fRoleDefinitions;

	public RoleSelectionDialog(Shell parent, ITeamRepository teamRepository, IProcessAreaHandle processAreaHandle, String[] roleDefinitions) {
		super(parent, new LabelProvider());
		fTeamRepository = teamRepository;
		fProcessAreaHandle = processAreaHandle;
		fRoleDefinitions = roleDefinitions;
		
		
		String title = Messages.EditEmailNotificationCriteriaDialog_RolesSelectionDialogTitle;
		String message = Messages.EditEmailNotificationCriteriaDialog_RolesSelectionDialogMessage;
		// init runs only after the fields are set, because it reads fRoleDefinitions to decide
		// whether roles must be fetched.
		init(title, message);
	}

	protected void init(String title, String message) {

		setTitle(title);
		setMessage(message);
		
		setStatusLineAboveButtons(true);
		setMultipleSelection(true);
		
		setEmptyListMessage(Messages.EditEmailNotificationCriteriaDialog_RolesSelectionDialogNoRolesFoundMessage);
		// Example: a null array or an array of length 0 both lead to a background fetch; any
		// non-empty array is shown as given.
		if (fRoleDefinitions == null || fRoleDefinitions.length == 0) {
			fJobRequired = true;
			fRoleFetchingJob = createFetchRoleJob();
		} 
	}

	protected Job createFetchRoleJob() {
		return new RoleTypesFetchJob(fTeamRepository, fProcessAreaHandle, this);
	}
	
	/**
	 * Made public so the fetch job can replace the placeholder entry with the fetched role ids.
	 */
	public void setListElements(Object[] elements) {
		super.setListElements(elements);
	}	
	
	/**
	 * fStatus holds the last status shown through setStatus; fRealStatus holds the last status
	 * produced by the base class's own checks.
	 */
	IStatus fStatus = null;
	IStatus fRealStatus = null;

	protected void updateStatus(IStatus status) {
		fRealStatus = status;
		super.updateStatus(status);
	}
	
	protected void setStatus(IStatus status) {
		super.updateStatus(status);
		fStatus = status;
	}
	
	protected void handleSelectionChanged() {
		// While roles are still being fetched, OK is kept disabled so the placeholder message
		// cannot be chosen as a role.
		if (fJobRequired) {
			if (fFetchingDone) {
				super.handleSelectionChanged();
				if (fStatus != null) {
					// After fetching, a status set through setStatus is shown instead of the base
					// one, while the buttons still follow the base class's status.
					super.updateStatus(fStatus);
					updateButtonsEnableState(fRealStatus);
				}
			} else {
				this.getOkButton().setEnabled(false);
			}
		} else {
			super.handleSelectionChanged();
		}			
	}

	public int open() {
		if (fJobRequired) {
			fRoleFetchingJob.schedule();
			fJobRequired = true;
			// The placeholder message is the only list element until the job replaces the list.
			setElements(new Object[] { Messages.EditEmailNotificationCriteriaDialog_RolesSelectionDialogFetchingRolesMessage });
		} else {
			setElements(fRoleDefinitions);
		}
		return super.open();
	}

	public boolean close() {
		if (fRoleFetchingJob != null) {
			// Cancelling stops a fetch that is still running after the dialog closes; the job also
			// checks whether the shell is gone before touching the dialog.
			fRoleFetchingJob.cancel();
		}
		return super.close();
	}

	public void setFetchingDone() {
		fFetchingDone = true;
	}
	
	public boolean isFetchingDone() {
		return fFetchingDone;
	}
}
