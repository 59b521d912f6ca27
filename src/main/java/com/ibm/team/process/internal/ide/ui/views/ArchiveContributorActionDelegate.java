/*
 * Flips the archived flag of the selected contributors. selectionChanged keeps the selection only
 * if every element is a contributor, enables the action on that, and labels it by the current
 * state when one contributor is selected. run asks for confirmation and then doChangeActiveState
 * saves each contributor in a user job. Failures are merged into one MultiStatus, so one failing
 * contributor does not stop the others.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Action delegate for archiving a contributor
 * 
 */
public class ArchiveContributorActionDelegate extends ActionDelegate implements IViewActionDelegate {

	/**
	 * Null unless every selected element is a contributor; run does nothing while it is null.
	 */
	private IStructuredSelection fSelection;
	private IViewPart fViewPart;

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		if (fSelection == null) return;
		
		// In automated mode the confirmation dialog is skipped and the change goes ahead.
		if(ErrorDialog.AUTOMATED_MODE || MessageDialog.openConfirm(fViewPart.getSite().getShell(),
			Messages.ArchiveContributorActionDelegate_0,
			Messages.ArchiveContributorActionDelegate_1)) {
			doChangeActiveState();
		}
	}

	/**
	 * Toggles the archived state of the selected contributors in a job.
	 */
	public void doChangeActiveState() {
		// Copied into a final local, so the job works on the selection as it was at scheduling
		// time even if selectionChanged replaces the field later.
		final IStructuredSelection selection = fSelection;
		Job job = new Job(Messages.ArchiveContributorActionDelegate_2) {
			protected IStatus run(IProgressMonitor monitor) {
				// 1000 units per contributor; three selected contributors give 3000.
				monitor.beginTask("", 1000 * selection.size());
				try {			
					// Starts as OK; each merged error raises the result's severity, so the job
					// reports failures while still processing the rest.
					MultiStatus status = new MultiStatus("com.ibm.team.process.ide.ui", IStatus.OK, //$NON-NLS-1$
						Messages.ArchiveContributorActionDelegate_4, null);
					for (Iterator iter = selection.iterator(); iter.hasNext();) {
						IContributor contributor = (IContributor)iter.next();
						try {
							changeActiveState(contributor, new SubProgressMonitor(monitor, 1000));
						} catch (TeamRepositoryException e) {
							status.merge(new Status(IStatus.ERROR, "com.ibm.team.process.ide.ui", //$NON-NLS-1$
								NLS.bind(Messages.ArchiveContributorActionDelegate_5, contributor.getName()), e));
						}
					}
					return status;
				} finally {
					monitor.done();
				}
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/*
	 * Change the active state of a single contributor
	 */
	private void changeActiveState(IContributor contributor, IProgressMonitor monitor) throws TeamRepositoryException {
			monitor.beginTask(NLS.bind(Messages.ArchiveContributorActionDelegate_6, contributor.getName()), 1000);
			try {
				// The repository is taken from the original item before switching to its working
				// copy.
				ITeamRepository repo = (ITeamRepository)contributor.getOrigin();
				contributor = (IContributor)contributor.getWorkingCopy();
				// This toggles rather than sets the flag, so in a mixed selection each contributor
				// flips to the opposite of its own state.
				contributor.setArchived(!contributor.isArchived());
				contributor = repo.contributorManager().saveContributor(contributor, new SubProgressMonitor(monitor, 1000));
			} finally {
				monitor.done();
			}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection sel) {
		fSelection = null;
		if (sel instanceof IStructuredSelection) {
			fSelection = (IStructuredSelection)sel;
			// A single non-contributor element clears the selection and disables the action.
			for (Iterator iter = fSelection.iterator(); iter.hasNext();) {
				Object selected = iter.next();
				if (!(selected instanceof IContributor)) {
					fSelection = null;
					break;
				}
			}
		}
		action.setEnabled(fSelection != null);	
		// The label follows the state of a single selected contributor; any other count gets the
		// general label.
		if (fSelection != null && fSelection.size() == 1) {
			IContributor contributor = (IContributor)fSelection.getFirstElement();
			String actionText;
			if (contributor.isArchived()) {
				actionText = Messages.ArchiveContributorActionDelegate_7;
			} else { 
				actionText = Messages.ArchiveContributorActionDelegate_8;
			}
			action.setText(actionText);
		} else {
			action.setText(Messages.ArchiveContributorActionDelegate_9);
		}
	}

	/**
	 * @see IViewActionDelegate#init(IViewPart)
	 */
	public void init(IViewPart view) {
		fViewPart = view;
	}
}
