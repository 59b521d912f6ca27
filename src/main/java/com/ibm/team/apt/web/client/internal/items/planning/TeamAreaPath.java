/*
 * Wraps a TeamAreaPathDTO and exposes its path string unchanged, read from the DTO on each call.
 */
package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.team.apt.api.common.planning.ITeamAreaPath;
import com.ibm.team.apt.web.client.internal.dto.TeamAreaPathDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class TeamAreaPath extends UIItem<TeamAreaPathDTO> implements ITeamAreaPath {

	public TeamAreaPath(TeamAreaPathDTO source) {
		super(source);
	}

	public String getPath() {
		return fSource.path;
	}
}
