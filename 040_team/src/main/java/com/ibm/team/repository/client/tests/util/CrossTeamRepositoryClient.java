/*
 * Builds a client from an ITeamRepository, passing the base class the repository's raw REST
 * client, its URI and a target URI.
 */
package com.ibm.team.repository.client.tests.util;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.CrossRepositoryOAuthHandler;

public class CrossTeamRepositoryClient extends BaseRepositoryClient {

	private ITeamRepository repo;

	public CrossTeamRepositoryClient(ITeamRepository repository, String targetUri)
	{
		super(repository.getRawRestServiceClient(), repository.getRepositoryURI(),targetUri);

		this.repo = repository;
	}
	
	/**
	 * Registers a handler pairing this client with the given one on this client's repository only.
	 */
	public void setOAuthHandler(CrossTeamRepositoryClient client) {
		CrossRepositoryOAuthHandler handler = new CrossRepositoryOAuthHandler(this, client);
		repo.registerOAuthHandler(handler);
	}
	
}
