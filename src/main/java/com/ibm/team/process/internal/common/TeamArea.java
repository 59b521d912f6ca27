package com.ibm.team.process.internal.common;

import java.util.List;

import com.ibm.team.process.common.ITeamArea;

/**
 * The team area item as the process component itself sees it.
 */
public interface TeamArea extends ProcessArea, ITeamArea {

	/**
	 * @return the handles of the members of the team area (a live list)
	 */
	public List getContributors();
}
