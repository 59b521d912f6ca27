package com.ibm.team.enterprise.systemdefinition.client;

import com.ibm.team.repository.client.ITeamRepository;

/**
 * Entry point to get the system definition client libraries of a team repository.
 * 
 * @noextend This class is not intended to be subclassed by clients.
 */
public class ClientFactory {

	/**
	 * The private constructor leaves the static methods as the only way to use this class.
	 */
	private ClientFactory() {
	}

	/**
	 * Gets the system definition model client of the given repository.
	 * 
	 * @param teamRepository
	 * @return the client library registered for ISystemDefinitionModelClient
	 */
	public static ISystemDefinitionModelClient getSystemDefinitionModelClient(ITeamRepository teamRepository) {
		return (ISystemDefinitionModelClient) teamRepository.getClientLibrary(ISystemDefinitionModelClient.class);
	}
}
