/*
 * Adds a workbench action that asks the user for a team repository. It then deploys the sample
 * work item process definition into that repository in a background job, through the repository's
 * IAuditableClient. The repository is chosen on the UI thread before the job is created, and
 * failures come back as an error status of the job.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.internal.GlobalModelAction;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.util.WorkItemProcessUtils;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class DeployWorkItemProcessAction extends GlobalModelAction {
	private static final String NAME = "Deploy Work Item Process"; //$NON-NLS-1$

	public DeployWorkItemProcessAction() {
		super(NAME, NAME, NAME, "icons/generic.gif"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// The repository is picked on the UI thread with the window's shell. A null result ends
		// the action without scheduling any job.
		final ITeamRepository teamRepository = WorkItemUI.selectTeamRepository(getWorkbenchWindow().getShell());
		if (teamRepository != null) {
			Job createJob = new FoundationJob(NAME) {
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) {
					// The task is declared with 10 units and passed on to the deploy call as the
					// same monitor.
					monitor.beginTask("Deploying Work Item Process...", 10); //$NON-NLS-1$
					try {
						IAuditableClient client = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
						WorkItemProcessUtils.deploySampleProcessDefinition(client, true, monitor);
					} catch (TeamRepositoryException e) {
						return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui.tools", IStatus.ERROR, //$NON-NLS-1$
								"Exception while deploying work item process", //$NON-NLS-1$
								e);
					} finally {
						// The task is ended in the finally block, so the monitor is closed on
						// success and on failure alike.
						monitor.done();
					}
					return Status.OK_STATUS;
				}
			};
			createJob.schedule();
		}
	}

}
