/*
 * Offers an action that creates a report folder, either at the top level of a project area or
 * inside an existing folder. fetchItems finds a process area, fetches only its name, and stores it
 * in processArea. run reads that field and opens the folder properties dialog, or returns an error
 * status when no process area was found. The constructor used decides which lookup path fetchItems
 * takes.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.ide.ui.internal.dialogs.FolderPropertiesDialog;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.ImagePool;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;

public class NewFolderAction extends AbstractCoreAction {

	/**
	 * Set only by the top-level constructor; when non-null, fetchItems asks the report manager for
	 * the logged-in contributor's default process area.
	 */
	private final IProjectAreaHandle projectAreaHandle;
	/**
	 * Set only by the folder constructor; null means the new folder gets no parent folder.
	 */
	private final IFolderDescriptor parent;
	private final boolean shared;
	/**
	 * Written by fetchItems and read by run; stays null when no process area handle was found.
	 */
	private IProcessArea processArea;

	public NewFolderAction(IWorkbenchPartSite site, IProjectAreaHandle projectAreaHandle, boolean shared) {
		super(site, Messages.getString("NewFolderAction.0"), ImagePool.FOLDER); //$NON-NLS-1$
		this.projectAreaHandle = projectAreaHandle;
		parent = null;
		this.shared = shared;
	}

	/**
	 * The parent must be non-null because its shared flag is copied, so a new subfolder always has
	 * the same shared setting as its parent.
	 */
	public NewFolderAction(IWorkbenchPartSite site, IFolderDescriptor parent) {
		super(site, Messages.getString("NewFolderAction.0"), ImagePool.FOLDER); //$NON-NLS-1$
		projectAreaHandle = null;
		this.parent = parent;
		shared = parent.isShared();
	}

	/*
	 * @see
	 * com.ibm.team.reports.ide.ui.internal.actions.AbstractCoreAction#fetchItems
	 * (org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// The 200 ticks are split into two 100-tick sub-monitors, one for the
			// default-process-area lookup and one for the partial fetch; the parent branch uses
			// only the second.
			monitor.beginTask("", 200); //$NON-NLS-1$
			ITeamRepository repository = null;
			IProcessAreaHandle processAreaHandle = null;

			if (projectAreaHandle != null) {
				repository = (ITeamRepository)projectAreaHandle.getOrigin();

				/*
				 * First, get the default process area handle
				 */
				IReportManager reportManager = (IReportManager) repository.getClientLibrary(IReportManager.class);
				processAreaHandle = reportManager.getDefaultProcessArea(projectAreaHandle, repository.loggedInContributor(),
						new SubProgressMonitor(monitor, 100));
			} else if (parent != null) {
				// A subfolder reuses the process area already recorded on its parent, so no lookup
				// call is made.
				repository = (ITeamRepository)parent.getOrigin();
				processAreaHandle = parent.getProcessArea();
			}

			// If neither field was set, or the lookup returned null, processArea stays null and
			// run reports an error.
			if (processAreaHandle != null) {
				/*
				 * Then, fetch the default process area which returns with a
				 * name. Note that we could just change the getDefaultProcess
				 * area call to take a profiled mask.
				 */
				processArea = (IProcessArea) repository.itemManager().fetchPartialItem(processAreaHandle,
						0, Collections.singleton("name"), //$NON-NLS-1$
						new SubProgressMonitor(monitor, 100));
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
		// Without a fetched process area the dialog has nowhere to place the folder, so an error
		// status is returned instead.
		if (processArea == null) {
			return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("NewFolderAction.3"), null); //$NON-NLS-1$ //$NON-NLS-2$
		}
		/*
		 * Prompt for the name of the new folder and create it.
		 */

		FolderPropertiesDialog.open(page, processArea, parent, shared, "com.ibm.team.reports.ide.ui.newFolderDialog"); //$NON-NLS-1$

		return Status.OK_STATUS;
	}

}
