/*
 * Lets the user pick a report to base a new report query on, then saves that query. fetchItems
 * appends report descriptors from the repository to the reports list. run shows that list in a
 * selection dialog, so it only offers what an earlier fetchItems call collected. Saving happens in
 * a background job that builds a new query working copy, links it to the chosen report and stores
 * it with the shared flag.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.dialogs.ReportSelectionDialog;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.ImagePool;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

public class NewReportQueryAction extends AbstractCoreAction {

	private final IProjectAreaHandle projectAreaHandle;
	/**
	 * Null when built with the project-area constructor; otherwise it is the folder the new query
	 * is saved into and the source of the shared flag.
	 */
	private final IFolderDescriptor parent;
	private final boolean shared;
	/**
	 * Written by fetchItems and read by run; it starts empty and is only appended to.
	 */
	private final List<IReportDescriptor> reports = new LinkedList<IReportDescriptor>();

	public NewReportQueryAction(IWorkbenchPartSite site, IProjectAreaHandle projectAreaHandle, boolean shared) {
		super(site, Messages.getString("NewReportQueryAction.0"), ImagePool.REPORT); //$NON-NLS-1$
		this.projectAreaHandle = projectAreaHandle;
		parent = null;
		this.shared = shared;
	}

	public NewReportQueryAction(IWorkbenchPartSite site, IProjectAreaHandle projectAreaHandle,
			IFolderDescriptor parent) {
		super(site, Messages.getString("NewReportQueryAction.0"), ImagePool.REPORT); //$NON-NLS-1$
		this.projectAreaHandle = projectAreaHandle;
		this.parent = parent;
		// The flag is read from the folder, so parent must not be null with this constructor.
		shared = parent.isShared();
	}

	/*
	 * @see
	 * com.ibm.team.reports.ide.ui.internal.actions.AbstractCoreAction#fetchItems
	 * (org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// The 200 units are split evenly, 100 each, between the two fetches below.
			monitor.beginTask("", 200); //$NON-NLS-1$

			// The project area handle's origin is tried first; the folder's origin is used only if
			// that is null and a folder was given.
			ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
			if (repository == null && parent != null) {
				repository = (ITeamRepository) parent.getOrigin();
			}

			// If no repository is found, nothing is fetched and reports is left as it was; the
			// finally block still ends the monitor.
			if (repository != null) {
				/*
				 * First, get the accessible report descriptors
				 */
				IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);

				reports.addAll(reportManager.fetchReportDescriptors(repository.loggedInContributor(),
						projectAreaHandle, null, null, 4,
								new SubProgressMonitor(monitor, 100)));

				/*
				 * Now get the templates
				 */
				reports.addAll(reportManager.fetchReportDescriptors(null,
						projectAreaHandle, null, null, 1,
								new SubProgressMonitor(monitor, 100)));

			}
		} finally {
			monitor.done();
		}
	}

	/*
	 * @see
	 * com.ibm.team.reports.ide.ui.internal.actions.AbstractCoreAction#run(org
	 * .eclipse.ui.IWorkbenchPage, org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IWorkbenchPage page, IProgressMonitor monitor) {
		ReportSelectionDialog dialog = new ReportSelectionDialog(page.getWorkbenchWindow().getShell());
		dialog.setElements(reports.toArray());
		dialog.open();

		// When no report is selected, no job is scheduled and the action still returns OK.
		final IReportDescriptor report = dialog.getSelectedReport();
		if (report != null) {
			Job job = new Job(Messages.getString("NewReportQueryAction.1")) { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor pMonitor) {
					// The new item copies the name and description of the chosen report and points
					// back at that report through its handle.
					IReportQueryDescriptor queryWorkingCopy = (IReportQueryDescriptor) IReportQueryDescriptor.ITEM_TYPE.createItem();
					queryWorkingCopy.setName(report.getName());
					queryWorkingCopy.setDescription(report.getDescription());
					queryWorkingCopy.setReport((IReportDescriptorHandle) report.getItemHandle());
					// A system folder and the no-folder case both save the query with a null
					// folder.
					if (parent != null && !parent.isSystem()) {
						queryWorkingCopy.setFolder((IFolderDescriptorHandle) parent.getItemHandle());
					} else {
						queryWorkingCopy.setFolder(null);
					}

					try {
						// The repository is taken from the selected report itself, not from
						// projectAreaHandle.
						ITeamRepository repository = (ITeamRepository)report.getOrigin();
						IReportManager reportManager = (IReportManager)
								repository.getClientLibrary(IReportManager.class);
						reportManager.saveQueryDescriptor(queryWorkingCopy, shared, pMonitor);
					} catch (TeamRepositoryException e) {
						// A failed save becomes this job's error status; the outer run has already
						// returned OK by then.
						return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("NewReportQueryAction.2"), e); //$NON-NLS-1$ //$NON-NLS-2$
					}
					return Status.OK_STATUS;
				}
			};
			job.setUser(true);
			job.schedule();
		}
		return Status.OK_STATUS;
	}

}
