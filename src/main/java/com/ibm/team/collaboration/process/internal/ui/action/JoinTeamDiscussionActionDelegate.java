/*
 * Enables and runs a "join team discussion" action that asks the collaboration service to create a
 * meeting for each selected process area. selectionChanged keeps the process area handles from the
 * selection in fAreas and enables the action only if there is at least one, and at least one
 * account belongs to a provider returned by getProviders(1025). setActivePart stores the part
 * whose shell hosts error dialogs. run(IAction) schedules an interactive background job that calls
 * run(IProgressMonitor), which creates the meetings and merges their statuses.
 */
package com.ibm.team.collaboration.process.internal.ui.action;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.meeting.MeetingCreationRequest;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.internal.ui.util.CollaborationExceptionHandler;
import com.ibm.team.collaboration.process.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.process.internal.ui.help.IHelpContextIds;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.process.common.IProcessAreaHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * <p>Join team discussion action, for processes only.</p>
 * <p>If the account cannot be found, an error dialog is shown.</p>
 * <p>Help context associated: <code>com.ibm.team.collaboration.ui.join_discussion</code></p>
 */
public final class JoinTeamDiscussionActionDelegate implements IObjectActionDelegate {

	/**
	 * Plugin id used for the merged MultiStatus.
	 */
	private static final String PLUGIN_ID = "com.ibm.team.collaboration.process.rcp.ui";//$NON-NLS-1$
	
	/** input for this delegate, the selected process areas */
	Collection<IProcessAreaHandle> fAreas = Collections.emptyList();
	
	/** part from which an action is called */
	IWorkbenchPart fPart = null;

/*
 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
 */
	public void run(IAction action) {
		// The help context is attached each time the action runs, even when nothing is selected.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(action, IHelpContextIds.HELP_CONTEXT_JOIN_TEAM_DISCUSSION_ACTION);	
		// With no process areas selected, no job is scheduled.
		if (fAreas.isEmpty())
			return;
		
		Job job = new FoundationJob(CollaborationMessages.JoinTeamDiscussionActionDelegate_0) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				Assert.isNotNull(monitor);
				// The job runs the work off the UI thread, and the resulting status passes through
				// CollaborationExceptionHandler before it goes back to the job framework.
				return CollaborationExceptionHandler.handleErrorStatus(JoinTeamDiscussionActionDelegate.this.run(monitor));
			}
		};
		job.setPriority(Job.INTERACTIVE);
		job.schedule();
	}

	/**
	 * Run this delegate in the UI thread or in an <code>IJob</code>
	 * @param monitor must not be <code>null</code>
	 * @return the status for the action, will not be <code>null</code>
	 */
	IStatus run(IProgressMonitor monitor) {
		Assert.isNotNull(monitor);
		
		try {
			final int COUNT = fAreas.size();
			// Each area is given 200 units: 100 for building its hyperlink and 100 for creating
			// the meeting, so 3 areas give 600 units.
			monitor.beginTask(CollaborationMessages.JoinTeamDiscussionActionDelegate_1, COUNT * 200);
			
			Collection<IStatus> result = new ArrayList<IStatus>(COUNT);

			// first create meetings for all the process areas
			ICollaborationService service = CollaborationCore.getCollaborationService();
			for (IProcessAreaHandle handle : fAreas) {				
				// A null reference skips the area without adding a status, and its second 100
				// units are never consumed.
				final URIReference gRef = Hyperlinks.create(handle, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
				if (gRef != null) {
					// The same value, 1025, is used here and in the getProviders call in
					// selectionChanged.
					IStatus status = service.createMeeting(new MeetingCreationRequest(gRef, handle.getItemId().getUuidValue(), 1025), new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)).getStatus();
					// A status with code 12 is shown to the user in an error dialog instead of
					// being returned.
					if (12 == status.getCode()) {
						Display display = PlatformUI.getWorkbench().getDisplay();
						if (!display.isDisposed()) {
							// syncExec runs the dialog on the UI thread and blocks the job until
							// it closes. It relies on setActivePart having set fPart.
							display.syncExec(new Runnable() {
								public void run() {									
									IWorkbenchPartSite site = fPart.getSite();
									if (site != null) {
										Shell shell = site.getShell();
										if (shell != null && !shell.isDisposed()) {
											MessageDialog.openError(shell, CollaborationMessages.JoinTeamDiscussionActionDelegate_3, CollaborationMessages.JoinTeamDiscussionActionDelegate_4);
										}
									}
								}								
							});
						}
						// already shown in a dialog, do not add it to the result
						continue;
					} else {
						// otherwise, keep it
						result.add(status);				
					}
				}
			}
			
			// With an empty result the MultiStatus is OK. Otherwise its severity is the highest
			// among the collected statuses, so the method returns OK_STATUS only when every
			// meeting succeeded.
			IStatus status = new MultiStatus(PLUGIN_ID, 1, result.toArray(new IStatus[result.size()]), CollaborationMessages.JoinTeamDiscussionActionDelegate_2, null);
			return status.isOK() ? Status.OK_STATUS : status;
		} finally {
			// In the finally block, the monitor is marked done even if meeting creation throws.
			monitor.done();
		}
	}

	/**
	 * Returns the accounts whose provider id matches any given provider, checking each provider
	 * against every account. The HashSet drops an account that matches more than one provider, and
	 * an empty provider collection yields an empty set.
	 */
	Collection<CollaborationAccountInfo> getAvailableAccounts(Collection<ICollaborationProvider> proptyViewProviders) {
		Assert.isNotNull(proptyViewProviders);
		
		// loop over all accounts and keep the ones that match the given collaboration providers
		ICollaborationService service = CollaborationCore.getCollaborationService();
		Collection<CollaborationAccountInfo> allAccounts = service.getAccountManager().getAccounts();
		Collection<CollaborationAccountInfo> filteredAccounts = new HashSet<CollaborationAccountInfo>(allAccounts.size());			
		for (ICollaborationProvider provider : proptyViewProviders) {
			String providerId = provider.getId();
			for (CollaborationAccountInfo account : allAccounts) {
				if (providerId.equals(account.getProviderId())) {
					filteredAccounts.add(account);
				}
			}
		}
		
		return filteredAccounts;
	}
	
	// ***********
	// PART LISTEN
	// ***********
	
	/*
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {				
		Assert.isNotNull(action);
		Assert.isNotNull(selection);
		
		// fAreas is reset first, so a selection that is not structured leaves it empty and the
		// action disabled.
		fAreas = Collections.emptyList();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			fAreas = new ArrayList<IProcessAreaHandle>(structuredSelection.size());
			// Elements that are not process area handles are ignored.
			for (Object element : structuredSelection.toArray()) {
				if (element instanceof IProcessAreaHandle) {
					fAreas.add((IProcessAreaHandle)element);	
				}
			}
		} 
		
		// iterate over the accounts, to know if we can create at least one meeting
		ICollaborationService service = CollaborationCore.getCollaborationService();
		Collection<ICollaborationProvider> proptyViewProviders = service.getProviders(1025);
		Collection<CollaborationAccountInfo> filteredAccounts = getAvailableAccounts(proptyViewProviders);
		// For example, two selected areas but no account for any provider gives false.
		boolean enabled = !fAreas.isEmpty() && !filteredAccounts.isEmpty();
		action.setEnabled(enabled);
	}

	/*
	 * @see org.eclipse.ui.IWorkbenchPartActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart part) {
		Assert.isNotNull(part);
		
		// Kept so run(IProgressMonitor) can find a shell for its error dialog.
		fPart = part;
	}
}
