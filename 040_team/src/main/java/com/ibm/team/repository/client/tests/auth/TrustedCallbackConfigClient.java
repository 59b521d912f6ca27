/*
 * Sets the server's trusted OAuth authorized-callback list by joining the given URIs into one
 * comma-separated value. It then sends that value as a single config update through the inherited
 * updateConfig call.
 */
package com.ibm.team.repository.client.tests.auth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.net.URISyntaxException;

public class TrustedCallbackConfigClient extends BaseRepositoryClient {
	
	public TrustedCallbackConfigClient(ITeamRawRestServiceClient client, String serverRootUri) {
		super(client, serverRootUri);
	}
	
	public void setAuthorizedCallbacksWhiteList(String[] uris) throws URISyntaxException, IOException, TeamRepositoryException {
		StringBuffer buf = new StringBuffer();
		boolean first = true;
		// Commas go only between entries: for {"a", "b"} the flag skips the separator before "a",
		// so the value sent is "a,b" with no trailing comma.
		for (String uri : uris) {
			if (!first) {
				buf.append(',');
			}
			buf.append(uri);
			first = false;
		}
		updateConfig(new ConfigUpdate[] {
				new ConfigUpdate("oauth.trustedAuthorizedCallbacks", buf.toString(), "com.ibm.team.repository.service.internal.oauth.TrustedCallbackService")
		});
	}
}
