/*
 * Editor category for a team area, published through ITeamAreaEditorCategory. Like
 * TeamAreaCategory it answers true to isTeamAreaCategory, casts the stored process area to
 * ITeamArea and returns the same localized name.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.ITeamAreaEditorCategory;

public class TeamAreaEditorCategory extends ProcessAreaEditorCategory implements ITeamAreaEditorCategory {

	public TeamAreaEditorCategory(ITeamArea teamArea) {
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
