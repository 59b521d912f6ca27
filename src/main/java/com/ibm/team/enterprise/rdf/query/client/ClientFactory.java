package com.ibm.team.enterprise.rdf.query.client;

import com.ibm.team.repository.client.ITeamRepository;

/**
 * Entry point to get a client library interface for making calls to the server
 * 
 * @noextend This class is not intended to be subclassed by clients.
 */
public class ClientFactory {

	static {
		new ClientFactory();
	}
	
	/**
	 * The private constructor leaves the static methods as the only way to use this class.
	 */
	private ClientFactory() {
	}
	
	/**
	 * Gets the dependency query client
	 * We want to get the implementation of our IDependencyQueryClient interface
	 * @param teamRepository
	 * @return IDependencyQueryClient implementation
	 * @throws IllegalArgumentException
	 */
	public static IDependencyQueryClient getDependencyQueryClient(ITeamRepository teamRepository) throws IllegalArgumentException {
		// The cast holds only if the library registered for IDependencyQueryClient implements it.
		// A null teamRepository throws NullPointerException here.
		return (IDependencyQueryClient)teamRepository.getClientLibrary(IDependencyQueryClient.class);
	}
	
}
