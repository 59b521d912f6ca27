package com.ibm.team.repository.transport.client;

import com.ibm.team.repository.common.transport.ICertificateValidator;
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

	/**
	 * A server at the URL whose certificate, when it does not pass the standard checks of the JRE,
	 * is trusted as the validator decides.
	 */
	public ITeamServer newTeamServerFromURL(String repositoryURL, ICertificateValidator certificateValidator) {
		return new RemoteTeamServer(repositoryURL, certificateValidator);
	}
}
