/*
 * Opens a new-workspace editor seeded with the snapshot that the base class fetched for the
 * selected build result, and supplies the warning text shown when the build has no snapshot.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IBaselineSet;

import org.eclipse.ui.IWorkbenchPage;

public class NewWorkspaceActionDelegate  extends NewTeamEditorOnSnapshotActionDelegate  {

	@Override
	protected void openEditor(IBaselineSet baselineSet, ITeamRepository teamRepository, IWorkbenchPage page) {
		// The contributor logged in to the build's repository becomes the owner of the new
		// workspace.
		final ContributorWrapper contributor = new ContributorWrapper(teamRepository.loggedInContributor());
		TeamPlacePart2.open(page, TeamPlaceEditorInput.newWorkspace().setOwner(contributor).setRepository(teamRepository).setOriginalSnapshot(baselineSet));
	}

	@Override
	protected String getNoSnapshotMessage() {
		return Messages.NewWorkspaceAction_NO_SNAPSHOT;
	}

}
