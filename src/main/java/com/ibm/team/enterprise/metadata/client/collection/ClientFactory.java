package com.ibm.team.enterprise.metadata.client.collection;

import com.ibm.team.enterprise.metadata.collection.common.helper.ValidationHelper;
import com.ibm.team.repository.client.ITeamRepository;

public class ClientFactory {
	static {
		new ClientFactory();
	}

	private ClientFactory(){}

	/**
	 * A null repository throws IllegalArgumentException before the lookup; the cast relies on the
	 * library registered for this interface.
	 */
	public static IMetadataCollectionClient getMetadataCollectionClient(ITeamRepository teamRepository) throws IllegalArgumentException {
		ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
		return (IMetadataCollectionClient)teamRepository.getClientLibrary(IMetadataCollectionClient.class);
	}
}
