package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Provide a method to change proxy whitelist config.
 */
public class ProxyWhitelistConfigClient extends BaseRepositoryClient {

	public ProxyWhitelistConfigClient(ITeamRawRestServiceClient client, String serverRootUri) {
		super(client, serverRootUri);
	}

	/**
	 * Update the auth configuration properties to set the proxy whitelist.
	 * 
	 * @param uris
	 *            the whitelisted URIs, stored as a comma separated list
	 * @throws TeamRepositoryException
	 */
	public void setWhiteList(String[] uris) throws URISyntaxException,
			IOException, TeamRepositoryException {
		// Joins the URIs with commas and no spaces. For example, {"a", "b", "c"} becomes "a,b,c".
		// An empty array gives an empty string, and that empty string is still sent as the value.
		StringBuffer buf= new StringBuffer();
		boolean first= true;
		for (String uri : uris) {
			if (!first) {
				buf.append(',');
			}
			buf.append(uri);
			first= false;
		}
		// The whitelist is a single property on the auth configuration properties class. Its value
		// replaces the previous list as a whole.
		updateConfig(new ConfigUpdate[] { new ConfigUpdate("whitelist",
				buf.toString(), 
				"com.ibm.team.repository.internal.service.auth.impl.AuthConfigurationProperties")
			});

	}
}
