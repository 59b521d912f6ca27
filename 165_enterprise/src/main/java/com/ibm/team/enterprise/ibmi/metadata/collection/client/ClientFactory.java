package com.ibm.team.enterprise.ibmi.metadata.collection.client;

import com.ibm.team.enterprise.metadata.collection.common.helper.ValidationHelper;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Client factory for metadata collection client.
 * 
 * @noextend This class is not intended to be subclassed by clients.
 */
public class ClientFactory {

	static {
		// The class initializer creates the only instance, and the private constructor stops any
		// other code from creating or subclassing it.
		new ClientFactory();
	}

	private ClientFactory() {
	}

	/**
	 * Returns the metadata collection client.
	 * 
	 * @param repo	the repository connection
	 * @return the metadata collection client
	 */
	static public IIBMiMetadataCollectionClient getMetadataCollectionClient(ITeamRepository repo) throws IllegalArgumentException {
		ValidationHelper.validateNotNull("teamRepository", repo);						//$NON-NLS-1$
		// The cast assumes the library registered for this interface implements it. A mismatch
		// throws ClassCastException here.
		return (IIBMiMetadataCollectionClient)repo.getClientLibrary(IIBMiMetadataCollectionClient.class);
	}
}
