/*
 * Action that compares the source snapshots of two selected build results in the changes view.
 * performAction fetches the snapshot recorded for each of the first two selected builds. It then
 * either queues the compare on the display thread or warns about a build that has no snapshot.
 * openChangeExplorer puts the more recently modified snapshot first before opening the compare.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.actions.AbstractRepositoryActionDelegate;
import com.ibm.team.filesystem.ui.changes.ChangesViewUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CompareBuildsActionDelegate extends AbstractRepositoryActionDelegate {

	protected IStructuredSelection fSelection;

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// The cast assumes a structured selection; it is kept for performAction.
		fSelection = (IStructuredSelection)selection;
	}

	protected void performAction(IProgressMonitor progressMonitor)	throws TeamRepositoryException {
		Object[] elements = fSelection.toArray();
		// Needs at least two selected elements, the first two being build result records; further
		// elements are ignored and any other selection does nothing.
		if ((elements.length > 1) &&
			(elements[0] instanceof IBuildResultRecord) &&
			(elements[1] instanceof IBuildResultRecord)) {
			IBuildResultRecord record1 = (IBuildResultRecord)elements[0];
			IBuildResultRecord record2 = (IBuildResultRecord)elements[1];
			final IBaselineSet[] snapshots = getSnapshots(record1.getBuildResult(), record2.getBuildResult(), progressMonitor);
			if ((snapshots[0] != null) && (snapshots[1] != null)) {
				// The compare touches workbench UI, so it is queued on the display thread with
				// asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						openChangeExplorer(snapshots[0], snapshots[1]);
					}
				});
			} else {
				String buildId;
				// When both builds lack a snapshot, the warning names the first build.
				if (snapshots[0] == null)
					buildId = record1.getBuildResult().getLabel();
				else
					buildId = record2.getBuildResult().getLabel();
				String message = NLS.bind(Messages.CompareBuildsAction_NO_SNAPSHOT, buildId);
				showWarningDialog(Messages.AbstractRepositoryActionDelegate_NO_SNAPSHOT_TITLE, message);
			}
		}
	}

	protected void openChangeExplorer(IBaselineSet snapshot1, IBaselineSet snapshot2){
		IBaselineSetHandle snapshot1Handle;
		IBaselineSetHandle snapshot2Handle;
		// Puts the more recently modified snapshot first: modified times of 2000 ms and 1000 ms
		// keep the given order, while equal times take the else branch and swap them.
		if (snapshot1.modified().getTime() > snapshot2.modified().getTime()) {
			snapshot1Handle = snapshot1;
			snapshot2Handle = snapshot2;
		} else {
			snapshot2Handle = snapshot1;
			snapshot1Handle = snapshot2;
		}
    	// The repository passed is the origin of the first argument snapshot, whichever order was
    	// chosen.
    	IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    	if (window != null) {
			IWorkbenchPage page = window.getActivePage();
    		if (page != null)
    			ChangesViewUtil.compareSnapshotWithSnapshot(page, (ITeamRepository)snapshot1.getOrigin(), snapshot1Handle, snapshot2Handle);
    	}
	}
	
	protected String getConfirmationMessage() {
		return null;
	}

	protected String getJobLabel() {
		return Messages.CompareBuildsAction_JOB_LABEL;
	}

	/**
	 * Returns two slots, slot 0 for the first build and slot 1 for the second; a slot stays null
	 * when that build has no snapshot contribution. Only each build's first snapshot contribution
	 * is fetched, and both lookups use the first build's repository.
	 */
	protected IBaselineSet[] getSnapshots(IBuildResultHandle buildResultHandle1, IBuildResultHandle buildResultHandle2, IProgressMonitor monitor) throws TeamRepositoryException {
		IBaselineSet[] snapshots = new IBaselineSet[2];
		ITeamRepository teamRepository = (ITeamRepository)buildResultHandle1.getOrigin();
		ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(teamRepository);
		IBuildResultContribution[] contributions = buildClient.getBuildResultContributions(buildResultHandle1, "buildSnapshot", null);
		if (contributions.length > 0)
			snapshots[0] = (IBaselineSet)(teamRepository.itemManager().fetchCompleteItem(contributions[0].getExtendedContribution(), 0, null));
		contributions = buildClient.getBuildResultContributions(buildResultHandle2, "buildSnapshot", null);
		if (contributions.length > 0)
			snapshots[1] = (IBaselineSet)(teamRepository.itemManager().fetchCompleteItem(contributions[0].getExtendedContribution(), 0, null));
		return snapshots;
	}


}
