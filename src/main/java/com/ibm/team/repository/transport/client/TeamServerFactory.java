package com.ibm.team.repository.transport.client;

import com.ibm.team.repository.common.transport.ITeamServer;

/**
 * Makes the team servers of repository URLs.
 */
public final class TeamServerFactory {

	public static final TeamServerFactory INSTANCE = new TeamServerFactory();

	private TeamServerFactory() {
		// the one instance
	}

	/**
	 * A server at the URL whose certificate must pass the standard checks of the JRE.
	 */
	public ITeamServer newTeamServerFromURL(String repositoryURL) {
		return new RemoteTeamServer(repositoryURL);
	}
}
