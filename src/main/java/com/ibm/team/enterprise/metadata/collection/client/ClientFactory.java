package com.ibm.team.enterprise.metadata.collection.client;

import com.ibm.team.enterprise.metadata.collection.common.helper.ValidationHelper;
import com.ibm.team.repository.client.ITeamRepository;

public class ClientFactory {

    static {
        new ClientFactory();
    }

    /**
     * Private, so the class is used only through its static method.
     */
    private ClientFactory()  { }

    /**
     * Obtain the metadata collection client object.
     * @param teamRepository -- the team repository to obtain the client library from.
     * @return an IMetadataCollectionClient object.
     * @throws IllegalArgumentException if the teamRepository argument fails validation.
     */
	public static IMetadataCollectionClient getMetadataCollectionClient(ITeamRepository teamRepository)
            throws IllegalArgumentException {
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
        // The cast relies on the repository returning the library registered for
        // IMetadataCollectionClient.
        return (IMetadataCollectionClient) teamRepository.getClientLibrary(IMetadataCollectionClient.class);
    }
}
