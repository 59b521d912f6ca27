/*
 * Offers an action that opens the dialog for defining a new report in the logged-in contributor's
 * default process area of a project area. fetchItems looks up that default process area handle
 * through the report manager. It then fetches the item with only its name and keeps it in
 * processArea. run depends on that field and returns an error status when it is null instead of
 * opening the dialog.
 */
package com.ibm.team.reports.ide.ui.internal.actions;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.ide.ui.internal.dialogs.ReportDefinitionPropertiesDialog;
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

public class NewReportAction extends AbstractCoreAction {

	private final IProjectAreaHandle projectAreaHandle;
	/**
	 * Written by fetchItems and read by run; null when the project area handle was null or the
	 * lookup returned no default process area.
	 */
	private IProcessArea processArea;

	public NewReportAction(IWorkbenchPartSite site, IProjectAreaHandle projectAreaHandle) {
		super(site, Messages.getString("NewReportAction.0"), ImagePool.REPORT); //$NON-NLS-1$
		this.projectAreaHandle = projectAreaHandle;
	}

	/*
	 * @see
	 * com.ibm.team.reports.ide.ui.internal.actions.AbstractCoreAction#fetchItems
	 * (org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void fetchItems(IProgressMonitor monitor) throws TeamRepositoryException {
		try {
			// Two sub-monitors of 100 ticks each cover the lookup and the partial fetch out of the
			// 200 total; done() in finally closes the task even when a repository call throws.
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
			}

			// repository is non-null here, because a handle can only have been set inside the
			// project area branch that assigned it.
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
		if (processArea == null) {
			return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", Messages.getString("NewReportAction.1"), null); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Opens the report definition dialog for the fetched process area; run returns OK whatever
		// the dialog's outcome.
		ReportDefinitionPropertiesDialog.open(page, processArea, false, "com.ibm.team.reports.ide.ui.newReportTemplateDialog"); //$NON-NLS-1$    	 		
		return Status.OK_STATUS;
	}
}
