/*
 * Registers a global action that schedules a background job which calls
 * DBCreationAction.checkDatabaseExisits, then passes ImportSomeBugsAction.getBugs() and the
 * monitor to RepositoryCreationUtil.setUp, then adds the returned project area to the
 * ConnectedProjectAreaRegistry, in that order. A TeamRepositoryException from any step skips the
 * remaining steps and ends the job with an ERROR status.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.internal.GlobalModelAction;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.rcp.core.internal.util.RepositoryCreationUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SetupRepositoryAction extends GlobalModelAction {

	private static final String NAME = "Setup Repository";

	public SetupRepositoryAction() {
		super(NAME, NAME, NAME, "icons/generic.gif");
	}

	@Override
	public void run() {
		Job job = new FoundationJob(NAME) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				monitor.beginTask("Setting up local development repository...", 10);
				try {
					DBCreationAction.checkDatabaseExisits(monitor);
					IProjectArea projectArea = new RepositoryCreationUtil().setUp(ImportSomeBugsAction.getBugs(),
							monitor);
					// Reached only if both earlier calls returned without throwing.
					ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(projectArea);
				} catch (TeamRepositoryException x) {
					return new Status(IStatus.ERROR, WorkItemIDEUIToolsPlugin.PLUGIN_ID, IStatus.ERROR,
							"Exception while setting up local repository", x);
				} finally {
					// In finally so the monitor is closed on the error return as well as on
					// success.
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
}
