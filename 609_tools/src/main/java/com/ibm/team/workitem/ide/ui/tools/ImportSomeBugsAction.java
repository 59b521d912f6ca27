/*
 * Imports a fixed set of bug report XML files, bundled with this plug-in, into the team area named
 * "default" of a project area the user picks. run asks for the project area and a confirmation on
 * the calling thread, then hands the rest to a background job. The job resolves the full project
 * area, finds the team area and passes the URLs from getBugs to the import utility. getBugs is
 * static, so it can be called without an action instance.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.internal.GlobalModelAction;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.core.internal.util.RepositoryCreationUtil;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.wizards.bugzilla.WizardHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;

public class ImportSomeBugsAction extends GlobalModelAction {

	/**
	 * Folder inside the plug-in bundle, with leading and trailing slashes, that each name in BUGS
	 * is appended to; "a.xml" becomes "/resources/bugs/a.xml".
	 */
	private static final String		BUGS_FOLDER	= "/resources/bugs/";

	/**
	 * File names resolved against BUGS_FOLDER; this order is the order of the URL list handed to
	 * the import.
	 */
	private static final String[]	BUGS		= { "apollo1.xml", "36960.xml", "49535.xml", "44215.xml", "21132.xml",
		"60003.xml", "21139.xml", "12835.xml", "7383.xml", "70009.xml", "51657.xml",
	"152736.xml"													};

	public ImportSomeBugsAction() {
		super("Import Some Bugs", "Import Some Bugs from Eclipse", "Import Some Bugs", "icons/generic.gif");
	}

	public void run() {

		final IProjectAreaHandle projectArea = WorkItemUI.selectProjectArea(getWorkbenchWindow().getShell());
		// Null means no project area was chosen, so no job is scheduled.
		if (projectArea == null) {
			return;
		}

		// A declined confirmation also ends the action before any repository work starts.
		if (!WizardHelper.requestUserConfirmation(getWorkbenchWindow().getShell(), projectArea, false)) {
			return;
		}

		// The repository calls run in a background job so that the UI thread is not blocked.
		Job job = new FoundationJob("Importing Eclipse Bugs") {

			public IStatus runProtected(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Importing Eclipse Bugs", IProgressMonitor.UNKNOWN);

					ITeamRepository teamRepository = (ITeamRepository) projectArea.getOrigin();
					IAuditableClient client = (IAuditableClient) teamRepository
					.getClientLibrary(IAuditableClient.class);

					// resolve the full project area to access its team areas
					IProjectArea area = (IProjectArea) client.resolveAuditable(projectArea, ItemProfile
							.createFullProfile(projectArea.getItemType()), monitor);

					// A project area without team areas ends the job with a cancel status rather
					// than an error, and no import is attempted.
					if (area.getTeamAreas().isEmpty()) {
						return Status.CANCEL_STATUS;
					}

					RepositoryCreationUtil util = new RepositoryCreationUtil();
					ITeamAreaHandle teamArea = util.findTeamArea(teamRepository, area, "default",
							monitor);

					util.importBugs(teamArea, getBugs(), monitor);

					return Status.OK_STATUS;

				} catch (TeamRepositoryException x) {
					return new Status(IStatus.ERROR, "com.ibm.team.workitem.ide.ui.tools", "Exception resolving project area", x);
				} finally {
					// done runs on every exit path, including the early cancel return and the
					// error status.
					monitor.done();
				}
			}
		};
		// setUser marks the job as started by the user, so the platform shows its progress to the
		// user.
		job.setUser(true);
		job.schedule();
	}

	public static List<URL> getBugs() {
		Bundle core = Platform.getBundle("com.ibm.team.workitem.ide.ui.tools");

		List<URL> bugs = new ArrayList<URL>();
		for (String bug : BUGS) {
			// Bundle.getEntry returns null for a path the bundle does not contain, so a list
			// element is null if a file is missing.
			bugs.add(core.getEntry(BUGS_FOLDER + bug));
		}

		return bugs;
	}
}
