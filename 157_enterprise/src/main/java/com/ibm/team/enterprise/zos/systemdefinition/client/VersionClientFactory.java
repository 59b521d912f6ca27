/*
 * Looks up the repository's client library for IVersionDefinitionClient and casts it; the private
 * constructor leaves this static lookup as the only way to use the class.
 */
package com.ibm.team.enterprise.zos.systemdefinition.client;

import com.ibm.team.repository.client.ITeamRepository;

public class VersionClientFactory {

    static {
        new VersionClientFactory();
    }

    private VersionClientFactory() {
    }

    public static IVersionDefinitionClient getVersionDefinitionClient(ITeamRepository teamRepository) {
        return (IVersionDefinitionClient) teamRepository.getClientLibrary(IVersionDefinitionClient.class);
    }
}
