/*
 * Opens a new-stream editor seeded with the snapshot that the base class fetched for the selected
 * build result, and supplies the warning text shown when that build recorded no snapshot.
 */
package com.ibm.team.build.internal.ui.scm;

import com.ibm.team.filesystem.ui.views.TeamPlaceEditorInput;
import com.ibm.team.filesystem.ui.views.TeamPlacePart2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IBaselineSet;

import org.eclipse.ui.IWorkbenchPage;

public class NewStreamActionDelegate extends NewTeamEditorOnSnapshotActionDelegate {

	@Override
	protected void openEditor(IBaselineSet baselineSet, ITeamRepository teamRepository, IWorkbenchPage page) {
		TeamPlacePart2.open(page,
				TeamPlaceEditorInput.newStream().setRepository(teamRepository).setOriginalSnapshot(baselineSet));
	}

	@Override
	protected String getNoSnapshotMessage() {
		return Messages.NewStreamAction_NO_SNAPSHOT;
	}

}
