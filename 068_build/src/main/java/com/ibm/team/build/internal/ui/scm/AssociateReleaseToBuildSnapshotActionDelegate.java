/*
 * Enables the action only while the selection contains at least one release (IDeliverable) whose
 * artifact is a build result handle. When it runs, it links each such release and its build result
 * to the snapshot recorded on that build. selectionChanged stores the selection in fSelection, and
 * getConfirmationMessage and performAction later read that same field, so a selection event must
 * come first. performAction groups the qualifying releases by their build result, reads each
 * build's "buildSnapshot" contribution and makes two association calls per release.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.scm.SourceControlUtility;
import com.ibm.team.build.internal.ui.actions.AbstractRepositoryActionDelegate;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.workitem.common.model.IDeliverable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class AssociateReleaseToBuildSnapshotActionDelegate extends AbstractRepositoryActionDelegate {

	/**
	 * The last selection handed to selectionChanged, shared with the confirmation message and
	 * performAction.
	 */
	private IStructuredSelection fSelection;
	
	public void selectionChanged(IAction action, ISelection selection) {
		// The cast assumes the workbench always delivers a structured selection to this delegate.
		fSelection = (IStructuredSelection)selection;
		boolean containsBuildResult = false;
		// The loop stops at the first qualifying release. For example, a selection of [a folder, a
		// release built from a build result] enables the action.
		for (Iterator iterator = fSelection.toList().iterator(); iterator.hasNext();) {
			Object objectCandidate = iterator.next();
			if (!(objectCandidate instanceof IDeliverable)) {
				continue;
			}
			IDeliverable release = (IDeliverable)objectCandidate;
			IItemHandle artifact = release.getArtifact();
			if (artifact instanceof IBuildResultHandle) {
				containsBuildResult = true;
				break;
			}
		}
		action.setEnabled(containsBuildResult);
	}

	protected String getConfirmationMessage() {
		// The size counts every selected object, not only the qualifying releases, so one release
		// plus one other item gets the plural text.
		if (fSelection.size() == 1) {
			return Messages.AssociateReleaseToBuildSnapshotActionDelegate_ConfirmationMessage;
		} else {
			return Messages.AssociateReleaseToBuildSnapshotActionDelegate_ConfirmationMessagePlural;
		}
	}

	protected int getConfirmationDialogImageType() {
		return MessageDialog.CONFIRM;
	}

	protected String getJobLabel() {
		return Messages.AssociateReleaseToBuildSnapshotActionDelegate_JobLabel;
	}

	protected void performAction(IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		
		if (fSelection == null || fSelection.isEmpty()) {
			return;
		}
		// Keyed by release, so a release selected twice is processed once.
		Map<IDeliverable, IBuildResultHandle> releasesWithBuilds = new HashMap<IDeliverable, IBuildResultHandle>();
		for (Iterator iterator = fSelection.toList().iterator(); iterator.hasNext();) {
			Object candidate = iterator.next();
			if (!(candidate instanceof IDeliverable)) {
				continue;
			}
			IDeliverable release = (IDeliverable)candidate;
			IItemHandle artifact = release.getArtifact();
			if (artifact instanceof IBuildResultHandle) {
				releasesWithBuilds.put(release, (IBuildResultHandle)artifact);
			}
		}
		// Returns early when no selected release points at a build result.
		if (releasesWithBuilds.isEmpty()) {
			return;
		}
		
		// Reserves two work units per release for the contribution lookup and the association
		// steps.
		SubMonitor subMonitor = SubMonitor.convert(progressMonitor, releasesWithBuilds.size() * 2);
		for (Iterator iterator = releasesWithBuilds.entrySet().iterator(); iterator.hasNext();) {
			// Each release is handled inside its own try, so an exception for one release is
			// discarded and the loop moves on to the next.
			try {
				Entry<IDeliverable, IBuildResultHandle> entry = (Entry<IDeliverable, IBuildResultHandle>) iterator.next();
				// The repository is taken from the build result handle's origin, so each release
				// is processed against the repository its build came from.
				ITeamRepository repo = (ITeamRepository)entry.getValue().getOrigin();
				ITeamBuildClient buildClient = ClientFactory.getTeamBuildClient(repo);
				IBuildResultContribution[] contributions = buildClient.getBuildResultContributions(
						entry.getValue(),
						"buildSnapshot", subMonitor.newChild(1));
				// Only the first snapshot contribution is used. A build with no snapshot leaves
				// its release unchanged.
				if (contributions.length > 0) {
					IBaselineSetHandle snapshotHandle = (IBaselineSetHandle)contributions[0].getExtendedContribution();
					// The release and then the build result are both attached to the same snapshot
					// handle.
					SourceControlUtility.associateReleaseToSnapshot(repo, snapshotHandle, entry.getKey(), null, subMonitor.newChild(1));
					SourceControlUtility.associateBuildResultToSnapshot(repo, snapshotHandle, entry.getValue(), null, subMonitor.newChild(1));
				}
			} catch (Exception e) {
			}
		}
	}

}
