/*
 * Fetches the snapshot recorded for a selected build result and hands it to a subclass, which
 * opens an editor on it. The workbench stores the part and the selection through setActivePart and
 * selectionChanged, and performAction reads both. performAction queries the result's buildSnapshot
 * contributions and fetches the first one's baseline set in full. It then posts openEditor to the
 * UI thread, or shows the subclass's warning when there is none.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.actions.AbstractRepositoryActionDelegate;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public abstract class NewTeamEditorOnSnapshotActionDelegate extends AbstractRepositoryActionDelegate implements
		IObjectActionDelegate {

	/**
	 * The workbench part in which this action is running.
	 */
	protected IWorkbenchPart fWorkbenchPart;
	/**
	 * The selected build results.
	 */
	protected IStructuredSelection fSelection;

	/**
	 * Runs on the UI thread through Display.asyncExec, with the fully fetched snapshot, the
	 * repository the build result came from, and the page of the stored workbench part.
	 */
	protected abstract void openEditor(IBaselineSet baselineSet, ITeamRepository teamRepository, IWorkbenchPage page);

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fWorkbenchPart = targetPart;
	}
	
	/**
	 * Reads only the first selected element. Any element that is not a BuildQueryRow yields null,
	 * as does the null first element of an empty selection.
	 */
	protected ITeamRepository getRepositoryToValidate() {
		Object element = fSelection.getFirstElement();
		if (element instanceof BuildQueryRow) {
			BuildQueryRow row = (BuildQueryRow)element;
			return row.getTeamRepository();
		}
		return null;
	}

	protected void performAction(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		Object element = fSelection.getFirstElement();
		if (element instanceof IBuildResultRecord) {
			IBuildResultRecord record = (IBuildResultRecord)element;
			IBuildResult buildResult = record.getBuildResult();
			// The build result's origin is cast to the repository it came from, and both the
			// contribution query and the snapshot fetch use that repository.
			final ITeamRepository teamRepository = (ITeamRepository)buildResult.getOrigin();
			// Two work units: one for the contribution query and one for the snapshot fetch.
			SubMonitor subMonitor = SubMonitor.convert(progressMonitor, 2);
			IBuildResultContribution[] contributions = getBuildResultContributions(buildResult, teamRepository, subMonitor.newChild(1));
			if (contributions.length > 0) {
				// Only the first contribution is used, and its extended contribution is cast to a
				// baseline-set handle.
				final IBaselineSet baselineSet = getSnapshot((IBaselineSetHandle)contributions[0].getExtendedContribution(), teamRepository, subMonitor.newChild(1));
							// SWT widgets may only be touched on the UI thread, so the editor is
							// opened there asynchronously. The page is read from fWorkbenchPart
							// when the runnable runs.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									NewTeamEditorOnSnapshotActionDelegate.this.openEditor(baselineSet, teamRepository, fWorkbenchPart.getSite()
											.getPage());
								}
							});
			} else {
				// Uses up the unit that the skipped snapshot fetch would have taken, so the
				// monitor still reaches its total.
				subMonitor.worked(1);
				showWarningDialog(Messages.AbstractRepositoryActionDelegate_NO_SNAPSHOT_TITLE,
						getNoSnapshotMessage());
			}
		}
	}

	protected abstract String getNoSnapshotMessage();

	protected IBuildResultContribution[] getBuildResultContributions(IBuildResultHandle buildResultHandle, ITeamRepository teamRepository, IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
    	ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(teamRepository);
		// The type buildSnapshot is the same id that SnapshotContributionProvider reports for its
		// extended contributions.
		return buildClient.getBuildResultContributions(buildResultHandle, "buildSnapshot", progressMonitor); //$NON-NLS-1$
	}

	protected IBaselineSet getSnapshot(IBaselineSetHandle baselineSetHandle, ITeamRepository teamRepository, IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		return (IBaselineSet) teamRepository.itemManager().fetchCompleteItem(
						baselineSetHandle, IItemManager.DEFAULT, null);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = (IStructuredSelection)selection;
	}

	@Override
	protected String getConfirmationMessage() {
		return null;
	}
	
	@Override
	protected String getJobLabel() {
		return Messages.NewTeamEditorOnSnapshotAction_JOB_LABEL;
	}

}
