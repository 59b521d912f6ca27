/*
 * Builds a change log between two selected releases. The action accepts only two released
 * deliverables that adapt to snapshot providers. It then fetches one baseline set per release in a
 * cancellable background task. If both sets exist and share a repository, it loads and compares
 * them, using the newer one as the base, and hands the result to a change-log operation. Dialogs
 * and the operation's prompt are posted back to the UI thread, and repository errors are only
 * logged.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.actions;

import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetSnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.filesystem.ui.item.ISnapshotProvider;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.GenerateChangeLogRepositoryOperation;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.SnapshotCompareInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.workitem.common.model.IDeliverable;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * An action that takes two filesystem releases and opens up a dialog asking to save a set of change logs for the
 * pair.
 * 
 */
public class SaveChangeLogFromReleasesAction extends AbstractActionDelegate {

	/**
	 * Enables the action only for a structured selection that isValidSelection accepts; any other
	 * kind of selection disables it.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		if (selection instanceof IStructuredSelection) {
			action.setEnabled(isValidSelection((IStructuredSelection)selection));
		} else {
			action.setEnabled(false);
		}
	}
	
	/**
	 * Accepts exactly two items, both IDeliverable, each with a non-null artifact and each
	 * adaptable to ISnapshotProvider. Any other count or a mixed selection returns false.
	 */
	public boolean isValidSelection(IStructuredSelection selection) {
		if(selection.size() != 2) {
			return false;
		}
		
		Object object1 = selection.toList().get(0);
		Object object2 = selection.toList().get(1);

		if((object1 instanceof IDeliverable) && (object2 instanceof IDeliverable)) {
			IDeliverable release1 = (IDeliverable)object1;
			IDeliverable release2 = (IDeliverable)object2;

			// These need to be released
			if(release1.getArtifact() == null || release2.getArtifact() == null) {
				return false;
			}
			
			ISnapshotProvider snapshotProvider1 = (ISnapshotProvider) Adapters.getAdapter(object1, ISnapshotProvider.class);
			ISnapshotProvider snapshotProvider2 = (ISnapshotProvider) Adapters.getAdapter(object2, ISnapshotProvider.class);
			
			if(snapshotProvider1 != null && snapshotProvider2 != null) {
				return true;
			}
		}
		
		return false;
	}

	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// The check is repeated because the casts and adapter lookups below assume two
		// IDeliverable items with snapshot providers; an invalid selection returns without any
		// message.
		if(!isValidSelection(selection)) {
			return;
		}

		final Display display = shell.getDisplay();

		IDeliverable release1 = (IDeliverable)selection.toList().get(0);
		IDeliverable release2 = (IDeliverable)selection.toList().get(1);
		
		final ISnapshotProvider snapshotProvider1 = (ISnapshotProvider) Adapters.getAdapter(release1, ISnapshotProvider.class);
		final ISnapshotProvider snapshotProvider2 = (ISnapshotProvider) Adapters.getAdapter(release2, ISnapshotProvider.class);
		
		try {
			// The first argument forks the work off the UI thread and the second allows
			// cancelling, which surfaces as InterruptedException in the outer catch.
			PlatformUI.getWorkbench().getProgressService().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// The 100 units split as 15 plus 15 for the two snapshot maps, 15 plus 15
						// for loading the two snapshots, and 40 for the comparison.
						SubMonitor progress = SubMonitor.convert(monitor, Messages.SaveChangeLogFromReleasesAction_FetchSnapshotsJobName, 100);
						
						ITeamRepository repo1 = null;
						IBaselineSetHandle releaseSnapshot1 = null;
						ITeamRepository repo2 = null;
						IBaselineSetHandle releaseSnapshot2 = null;
						
						// Only the first repository entry and the first baseline set under it are
						// used. Both stay null when a map is null or empty. releaseSnapshot1 is
						// set only after repo1, so a found snapshot implies a non-null repository;
						// the second block follows the same rules.
						Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotMap1 = snapshotProvider1.getSnapshots(progress.newChild(15));
						if(snapshotMap1 != null && !snapshotMap1.isEmpty()) {
							Map.Entry<ITeamRepository, Map<UUID, IBaselineSetHandle>> entry = snapshotMap1.entrySet().iterator().next();
							repo1 = entry.getKey();
							if(entry.getValue() != null && !entry.getValue().isEmpty()) {
								// Only support selecting the first snapshot
								releaseSnapshot1 = entry.getValue().entrySet().iterator().next().getValue();	
							}
						}
						
						Map<ITeamRepository, Map<UUID, IBaselineSetHandle>> snapshotMap2 = snapshotProvider2.getSnapshots(progress.newChild(15));
						if(snapshotMap2 != null && !snapshotMap2.isEmpty()) {
							Map.Entry<ITeamRepository, Map<UUID, IBaselineSetHandle>> entry = snapshotMap2.entrySet().iterator().next();
							repo2 = entry.getKey();
							if(entry.getValue() != null && !entry.getValue().isEmpty()) {
								// Only support selecting the first snapshot
								releaseSnapshot2 = entry.getValue().entrySet().iterator().next().getValue();	
							}
						}

						// We must have both a baseline set for both releases
						if(releaseSnapshot1 == null || releaseSnapshot2 == null) {
							final String dialogTitle;
							final String dialogMessage;
							
							// If both are missing, a general message is shown. Otherwise the
							// message names the one release without a baseline set, e.g. release1
							// if only releaseSnapshot1 is null.
							if(releaseSnapshot1 == null && releaseSnapshot2 == null) {
								dialogTitle = Messages.SaveChangeLogFromReleasesAction_MissingSnapshotsTitle;
								dialogMessage = Messages.SaveChangeLogFromReleasesAction_MissingSnapshotsDescription;
							} else {
								String releaseName = (releaseSnapshot1 == null)
									? release1.getName()
										: release2.getName();
								
								dialogTitle = Messages.SaveChangeLogFromReleasesAction_MissingSnapshotTitle;
								dialogMessage = NLS.bind(Messages.SaveChangeLogFromReleasesAction_MissingSnapshotDescription, releaseName);
							}
							
							// Dialogs must open on the UI thread, so the message is posted
							// asynchronously and the task returns without building a change log.
							display.asyncExec(new Runnable() {
								public void run() {
									JFaceUtils.showMessage(dialogTitle, dialogMessage, 2);
								}
							});
							return;
						}
						
						// We only support changelogs between snapshots in the same repository
						if(!repo1.equals(repo2)) {
							// repo1 is non-null here because both snapshots were found; different
							// repositories end the task after a dialog.
							display.asyncExec(new Runnable() {
								public void run() {
									String dialogTitle = Messages.SaveChangeLogFromReleasesAction_DifferentReposTitle;
									String dialogMessage = Messages.SaveChangeLogFromReleasesAction_DifferentReposDescription;
									JFaceUtils.showMessage(dialogTitle, dialogMessage, 2);
								}
							});
							return;
						}
						
						SnapshotId snapshotId1 = BaselineSetId.create(repo1, releaseSnapshot1);
						SnapshotId snapshotId2 = BaselineSetId.create(repo2, releaseSnapshot2);
						
						final SnapshotCompareInput input = SnapshotCompareInput.create(snapshotId1, snapshotId2);

						// Loading contacts the repository and may throw TeamRepositoryException,
						// which ends the task through the catch below.
						BaselineSetSnapshot snapshotContext1 = (BaselineSetSnapshot)snapshotId1.getSnapshot(progress.newChild(15));
						BaselineSetSnapshot snapshotContext2 = (BaselineSetSnapshot)snapshotId2.getSnapshot(progress.newChild(15));
						
						final GenerateChangeLogRepositoryOperation operation;
						// The newer snapshot is the base, compared against the older one with
						// outgoing flow. If snapshot 1 was created later, compareTo is positive
						// and snapshot 1 is the base; equal dates fall to the else branch, so
						// snapshot 2 is the base.
						if(snapshotContext1.getSnapshot().getCreationDate().compareTo(snapshotContext2.getSnapshot().getCreationDate()) > 0) {
							// Snapshot 1 is newer than Snapshot 2, Snapshot 1 needs to be base
							SnapshotSyncReport syncReport = SnapshotSyncReport.compare(snapshotContext1, snapshotContext2, null, progress.newChild(40));
							operation = new GenerateChangeLogRepositoryOperation(input, snapshotId1, syncReport, FlowType.Outgoing, shell);
						} else {
							// Snapshot 2 is newer than Snapshot 1, Snapshot 2 needs to be base
							SnapshotSyncReport syncReport = SnapshotSyncReport.compare(snapshotContext2, snapshotContext1, null, progress.newChild(40));
							operation = new GenerateChangeLogRepositoryOperation(input, snapshotId2, syncReport, FlowType.Outgoing, shell);
						}
						
						display.asyncExec(new Runnable() {
							public void run() {
								// prompt runs on the UI thread, and the operation is queued under
								// the save job name only when it returns true.
								if(operation.prompt()) {
									getOperationRunner().enqueue(Messages.SaveChangeLogFromReleasesAction_SaveChangeLogJobName, operation);
								}
							}
						});
					} catch (TeamRepositoryException e) {
						// Wrapping is needed because IRunnableWithProgress.run may only throw
						// InvocationTargetException or InterruptedException.
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Failures and cancellation are only logged against this action; no dialog is shown.
			StatusUtil.log(this, e);
		} catch (InterruptedException e) {
			StatusUtil.log(this, e);
		}

	}

}
