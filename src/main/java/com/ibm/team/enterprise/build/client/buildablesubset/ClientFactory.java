/*
 * Gives static access to the buildable subset client: it validates the repository argument, then
 * looks up the library registered for IBuildableSubsetClient and casts it.
 */
package com.ibm.team.enterprise.build.client.buildablesubset;

import com.ibm.team.enterprise.internal.buildablesubset.common.helper.ValidationHelper;
import com.ibm.team.repository.client.ITeamRepository;

public class ClientFactory {

    static {
        new ClientFactory();
    }

    /**
     * The private constructor keeps outside code from creating instances.
     */
    private ClientFactory() {
        // forbidden
    }

    public static IBuildableSubsetClient getBuildableSubsetClient(ITeamRepository teamRepository) throws IllegalArgumentException {
        ValidationHelper.validateNotNull("teamRepository", teamRepository);
        return (IBuildableSubsetClient) teamRepository.getClientLibrary(IBuildableSubsetClient.class);
    }

}
