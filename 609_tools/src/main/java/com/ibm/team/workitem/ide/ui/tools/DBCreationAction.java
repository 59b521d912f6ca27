/*
 * Gives the workbench a "Create DB" action. The action loads a database creator class from the
 * com.ibm.team.workitem.service.tests bundle and passes it, with the job's progress monitor, to
 * LocalDatabaseUtils.checkDatabaseExists. The work runs off the UI thread, and any
 * TeamRepositoryException along the way becomes an error status of the job.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.internal.GlobalModelAction;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.internal.util.LocalDatabaseUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;

public class DBCreationAction extends GlobalModelAction {
	private static final String NAME = "Create DB"; //$NON-NLS-1$

	public DBCreationAction() {
		super(NAME, NAME, NAME, "icons/generic.gif"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		// The work runs in a scheduled background job, so the UI thread is not held while the
		// database check runs.
		Job createJob = new FoundationJob(NAME) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) {
				try {
					checkDatabaseExisits(monitor);
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui.tools", IStatus.ERROR, //$NON-NLS-1$
							"Exception while creating database", //$NON-NLS-1$
							e);
				}
				return Status.OK_STATUS;
			}
		};
		createJob.schedule();
	}

	/**
	 * Public and static so the check can also be run directly with a caller's own monitor. It
	 * fails with TeamRepositoryException when the bundle or the creator class cannot be found.
	 */
	public static void checkDatabaseExisits(IProgressMonitor monitor) throws TeamRepositoryException {
		LocalDatabaseUtils.checkDatabaseExists(loadDatabaseCreator(), monitor);
	}

	private static Class<?> loadDatabaseCreator() throws TeamRepositoryException {
		try {
			Bundle bundle = Platform.getBundle("com.ibm.team.workitem.service.tests");  //$NON-NLS-1$
			// Platform.getBundle returns null when the bundle is not installed. That case is
			// turned into a TeamRepositoryException, the same way a missing class is.
			if (bundle == null)
				throw new TeamRepositoryException("Bundle com.ibm.team.workitem.service.tests not found"); //$NON-NLS-1$
			return bundle.loadClass("com.ibm.team.workitem.service.tests.db.TeamServerDatabaseCreator"); //$NON-NLS-1$
		} catch (ClassNotFoundException e) {
			throw new TeamRepositoryException(e);
		}
	}
}
