/*
 * Opens a saved report query in a browser through the report viewer service. run fetches the
 * query's folder and then that folder's project area in a background job. A UI job then passes the
 * results to displayReport, which builds the viewer URL from the query id and the logged-in
 * contributor's id. Unlike the report variant, the project area is reached through the folder, and
 * the node is fixed at construction.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.nodes.QueryNode;
import com.ibm.team.reports.ide.ui.internal.util.Util;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

public class OpenReportQueryAction extends AbstractOpenAction {

	private final QueryNode node;

	public OpenReportQueryAction(QueryNode node) {
		super();

		this.node = node;
	}

	public void run() {
		Job job = new Job(Messages.getString("OpenReportQueryAction.0")) { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor pMonitor) {
				try {
					final ITeamRepository repository = (ITeamRepository) node.getDescriptor().getOrigin();

					// The folder is fetched first because the project area is read from it; only
					// this fetch reports to the job's monitor, while the next one uses a
					// NullProgressMonitor.
					IFolderDescriptor folder = (IFolderDescriptor) repository
							.itemManager()
							.fetchCompleteItem(node.getDescriptor().getFolder(), 1,
									pMonitor);
					final IProjectArea projectArea = (IProjectArea) repository.itemManager().fetchCompleteItem(
							folder.getProjectArea(), 1, new NullProgressMonitor());

					// Runs displayReport on the UI thread once both fetches have succeeded.
					Job uiJob = new UIJob(Messages.getString("OpenReportQueryAction.0")) { //$NON-NLS-1$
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
							Messages.getString("OpenReportQueryAction.2"), e); //$NON-NLS-1$	
				}
			}
		};
		job.setUser(false);
		job.schedule();
	}

	private void displayReport(IReportQueryDescriptor queryDescriptor, IContributor contributor,
			IProjectArea projectArea) {
		try {
			String repoURI = ((ITeamRepository) queryDescriptor.getOrigin()).getRepositoryURI();
			// Adds a slash only when it is missing, so the service path is joined with exactly one
			// separator.
			if (!repoURI.endsWith("/")) { //$NON-NLS-1$
				repoURI += '/';
			}

			// As the url suffix will be passed further to the report viewer
			// service, we have to build valid URLs for the execution of the
			// service
			StringBuffer urlSuffix = new StringBuffer();
			// The id goes in __queryUUID instead of __reportUUID, so the viewer service is sent
			// the query rather than a report.
			urlSuffix.append("service/com.ibm.team.reports.service.internal.IReportViewerService?__queryUUID="); //$NON-NLS-1$
			urlSuffix.append(queryDescriptor.getItemId().getUuidValue());
			urlSuffix.append("&__ownerUUID="); //$NON-NLS-1$
			urlSuffix.append(contributor.getItemId().getUuidValue());
			if (Util.showArchived()) {
				urlSuffix.append("&__showArchived=true"); //$NON-NLS-1$
			}
			openBrowser(projectArea, queryDescriptor.getName(), new URL(repoURI + urlSuffix.toString()));

		} catch (Exception e) {
			handleException(e);
		}
	}
}
