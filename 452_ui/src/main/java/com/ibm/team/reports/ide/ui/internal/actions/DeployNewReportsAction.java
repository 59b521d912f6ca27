/*
 * Lets the user pick one process area from the repository behind the given project area, then asks
 * the report manager for the shared report descriptors that area is missing. That fetch runs in a
 * background user job. The job sorts the results by name and hands them to a UI job, which either
 * shows an information box when nothing is missing or opens the deploy dialog. Control thus moves
 * from the UI thread to a worker and back, and the jobs share the chosen area, the repository and
 * the sorted list as captured final locals.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.ProcessAreaSelectionDialog;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.ide.ui.internal.dialogs.DeployNewReportsDialog;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.progress.UIJob;

/**
 * Action to deploy new report templates to the repository
 */
public class DeployNewReportsAction extends Action {

	/**
	 * Its shell parents the selection dialog and the message box, and its page hosts the deploy
	 * dialog.
	 */
	private final IWorkbenchSite site;
	/**
	 * Only its origin is used, to find the repository for area selection and for the report
	 * manager.
	 */
	private final IProjectAreaHandle projectAreaHandle;

	/**
	 * Constructor
	 * @param site framework site
	 */
	public DeployNewReportsAction(IWorkbenchSite site, IProjectAreaHandle projectAreaHandle) {
		super(Messages.getString("DeployNewReportsAction.0")); //$NON-NLS-1$

		this.site = site;
		this.projectAreaHandle= projectAreaHandle;
	}

	@Override
	public void run() {
		// Assumes the handle's origin is the team repository it was fetched from.
		final ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
		
		final ProcessAreaSelectionDialog dialog = new ProcessAreaSelectionDialog(this.site.getShell(), false);
		dialog.setMessage(Messages.getString("DeployNewReportsAction.3")); //$NON-NLS-1$
		dialog.setAllowMultiple(false);
		dialog.setInput(repository);
		dialog.open();

		// The selected area is read only after open returns. If no area is chosen, nothing is
		// fetched and no job is scheduled.
		final IProcessArea processArea= dialog.getSelectedProcessArea();
		if (processArea == null)
			return;

		Job job = new Job(Messages.getString("DeployNewReportsAction.1")) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The total is unknown, so the progress display stays indeterminate.
					monitor.beginTask(Messages.getString("DeployNewReportsAction.2"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$

					final IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);

					// The network fetch runs here, off the UI thread. The descriptors are fetched
					// for the chosen area's handle, not for the project area the action was built
					// with.
					final List<IReportDescriptor> reports= reportManager.fetchMissingSharedReportDescriptors((IProcessAreaHandle) processArea.getItemHandle(), new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));

					// Sort the descriptors by name
					Collections.sort(reports, new Comparator() {
						// Names are compared with String.compareTo, which is lexical and
						// case-sensitive, so "Zeta" sorts before "alpha". A pair that is not two
						// descriptors always yields -1.
						public int compare(Object arg1, Object arg2) {
							if ((arg1 instanceof IReportDescriptor) && (arg2 instanceof IReportDescriptor))
								return ((IReportDescriptor) arg1).getName().compareTo(((IReportDescriptor) arg2).getName());
							return -1;
						}
					});

					// Widgets may only be created on the UI thread, so the sorted list is passed
					// to a UI job instead of opening the dialog here.
					UIJob job = new UIJob(Messages.getString("DeployNewReportsAction.1")) { //$NON-NLS-1$

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							try {
								// An empty list means every shared report already exists for the
								// area, so the user gets only an information box.
								if (reports.isEmpty()){	
									final MessageBox messageBox = new MessageBox(site.getShell(), SWT.ICON_INFORMATION | SWT.OK | SWT.APPLICATION_MODAL);
									messageBox.setText(Messages.getString("DeployNewReportsAction.4")); //$NON-NLS-1$
									messageBox.setMessage(Messages.getString("DeployNewReportsAction.5")); //$NON-NLS-1$
									messageBox.open();
								}
								else
									DeployNewReportsDialog.open(site.getPage(), repository, processArea, reports);
								
								return Status.OK_STATUS;
							} finally {
								monitor.done();
							}
						}
					};
					// Shown as a system job; only the outer fetch job is reported to the user.
					job.setUser(false);
					job.schedule();
					
					// Returns as soon as the UI job is scheduled, before any dialog has appeared.
					return Status.OK_STATUS;

				} catch (TeamRepositoryException e) {
					// The error status carries the repository exception's own message and the
					// exception as its cause.
					return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", e.getMessage(), e); //$NON-NLS-1$
				} finally {
					// Runs on success and on failure, so the progress display always ends.
					monitor.done();
				}
			}
		};
		// Marked as a user job, so the fetch shows progress to the user while the selection dialog
		// is already closed.
		job.setUser(true);
		job.schedule();
	}

}
