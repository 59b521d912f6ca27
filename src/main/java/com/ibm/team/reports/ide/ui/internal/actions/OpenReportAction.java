/*
 * Opens a report in a browser through the repository's report viewer service. run starts a
 * background job that fetches the full project area of the node's descriptor, then schedules a UI
 * job that calls displayReport. displayReport builds the viewer URL and passes it to openBrowser.
 * The no-argument constructor leaves node unset, and selectionChanged fills it, so run needs a
 * node from the constructor or from a selection first.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.ReportNode;
import com.ibm.team.reports.ide.ui.internal.util.Util;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.progress.UIJob;

public class OpenReportAction extends AbstractOpenAction implements IActionDelegate {
	/**
	 * Set by the constructor or by selectionChanged, and read by both jobs in run.
	 */
	private ReportNode node;

	public OpenReportAction(ReportNode node) {
		super();

		this.node = node;
	}

	public OpenReportAction() {
		super();
	}

	public void run(IAction action) {
		run();
	}

	public void run() {
		Job job = new Job(Messages.getString("OpenReportAction.0")) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor pMonitor) {
				try {
					// The fetch runs in this background job; only the display step below moves to
					// the UI thread.
					final ITeamRepository repository = (ITeamRepository) node.getDescriptor().getOrigin();
					final IProjectArea projectArea = (IProjectArea) repository
							.itemManager()
							.fetchCompleteItem(node.getDescriptor().getProjectArea(), 1,
									pMonitor);

					// Runs displayReport on the UI thread with the descriptor, the logged-in
					// contributor and the project area fetched above.
					Job uiJob = new UIJob(Messages.getString("OpenReportAction.0")) { //$NON-NLS-1$
						public IStatus runInUIThread(IProgressMonitor monitor) {
							displayReport(node.getDescriptor(), repository.loggedInContributor(), projectArea);
							return Status.OK_STATUS;
						}
					};
					uiJob.setUser(false);
					uiJob.schedule();

					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", //$NON-NLS-1$
							Messages.getString("OpenReportAction.2"), e); //$NON-NLS-1$	
				}
			}
		};
		job.setUser(false);
		job.schedule();
	}

	private void displayReport(IReportDescriptor reportDescriptor, IContributor contributor, IProjectArea projectArea) {
		try {
			String repoURI = ((ITeamRepository) reportDescriptor.getOrigin()).getRepositoryURI();
			// Adds a slash only when it is missing, so the path that follows is joined with
			// exactly one separator.
			if (!repoURI.endsWith("/")) { //$NON-NLS-1$
				repoURI += '/';
			}

			// As the url suffix will be passed further to the report viewer
			// service, we have to build valid URLs for the execution of the
			// service
			StringBuffer urlSuffix = new StringBuffer();
			urlSuffix.append("service/com.ibm.team.reports.service.internal.IReportViewerService?"); //$NON-NLS-1$
			urlSuffix.append("__reportUUID="); //$NON-NLS-1$
			// The suffix takes the form ...?__reportUUID=<report id>&__ownerUUID=<contributor id>,
			// with &__showArchived=true added only when Util.showArchived() returns true.
			urlSuffix.append(reportDescriptor.getItemId().getUuidValue());
			urlSuffix.append("&__ownerUUID="); //$NON-NLS-1$
			urlSuffix.append(contributor.getItemId().getUuidValue());
			if (Util.showArchived()) {
				urlSuffix.append("&__showArchived=true"); //$NON-NLS-1$
			}
			openBrowser(projectArea, reportDescriptor.getName(), new URL(repoURI + urlSuffix.toString()));

		} catch (Exception e) {
			handleException(e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// A selection that is not structured changes neither the enablement nor node.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Disabled first, so any selection other than exactly one ReportNode leaves the action
			// off while node keeps its previous value.
			action.setEnabled(false);
			if (structuredSelection.size() == 1) {
				Object selectedResource = structuredSelection.getFirstElement();
				if (selectedResource instanceof ReportNode) {
					action.setEnabled(true);
					node = (ReportNode) selectedResource;
				}
			}
		}
	}
}
