/*
 * Switches a repository service setting on or off through the configuration-update support of the
 * inherited base client. Each call sends one update for the generic item query flag.
 */
package com.ibm.team.repository.client.tests.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.net.URISyntaxException;

/*
 * For updating the configuration of the RepositoryCrudService.
 */
public class RepositoryCrudConfigClient extends BaseRepositoryClient {

	public RepositoryCrudConfigClient(ITeamRawRestServiceClient client, String serverRootUri) {
		// The raw REST client and server root URI are handed unchanged to the base class, which
		// performs the update calls.
		super(client, serverRootUri);
	}
	
    public void enableItemQueries(boolean val) throws URISyntaxException, IOException, TeamRepositoryException {
        // Sends the flag as the string "true" or "false", scoped to the RepositoryCrudService
        // component by its class name.
        updateConfig(new ConfigUpdate[] {
                new ConfigUpdate("allowGenericRestItemQueries", Boolean.toString(val), "com.ibm.team.repository.service.internal.RepositoryCrudService")
        });
    }
}
