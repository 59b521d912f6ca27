package com.ibm.team.enterprise.build.client.dependencyset;

import com.ibm.team.enterprise.build.common.dependencyset.ValidationHelper;
import com.ibm.team.repository.client.ITeamRepository;

public class ClientFactory {

    static {
        new ClientFactory();
    }

    private ClientFactory() {
        // forbidden
    }

    /**
     * This method fetches dependency set client reference.
     *
     * @param teamRepository
     * @return the dependency set client
     * @throws IllegalArgumentException
     */
    public static IDependencySetClient getDependencySetClient(ITeamRepository teamRepository) throws IllegalArgumentException {
        ValidationHelper.validateNotNull("teamRepository", teamRepository);
        // The cast relies on the repository returning an IDependencySetClient for this key. A null
        // repository is rejected before the lookup.
        return (IDependencySetClient) teamRepository.getClientLibrary(IDependencySetClient.class);
    }

}
