/*
 * Editor category for a team area that reports itself as a team area category, exposes the stored
 * process area as an ITeamArea, and uses a fixed localized name.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.ITeamArea;

public class TeamAreaCategory extends ProcessAreaEditorCategory {

	public TeamAreaCategory(ITeamArea teamArea) {
		super(teamArea);
	}

	public boolean isTeamAreaCategory() {
		return true;
	}

	public ITeamArea getTeamArea() {
		return (ITeamArea) fProcessArea;
	}

	public String getName() {
		return Messages.TeamAreaCategory_0;
	}
}
