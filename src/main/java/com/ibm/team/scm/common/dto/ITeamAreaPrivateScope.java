package com.ibm.team.scm.common.dto;

import com.ibm.team.process.common.ITeamAreaHandle;

/**
 * A read scope that lets only the members of a team area read.
 */
public interface ITeamAreaPrivateScope extends IReadScope {

	/**
	 * @return the team area whose members may read
	 */
	ITeamAreaHandle getTeamArea();
}
