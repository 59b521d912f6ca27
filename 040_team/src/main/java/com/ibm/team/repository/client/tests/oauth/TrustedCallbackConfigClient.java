package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Client to perform trusted callback configuration actions.
 */
public class TrustedCallbackConfigClient extends BaseRepositoryClient {

	public TrustedCallbackConfigClient(ITeamRawRestServiceClient client, String serverRootUri) {
		super(client, serverRootUri);
	}
	
	/**
	 * Updates the whitelist of trusted call back URIs.
	 * 
	 * @param uris A list of callback URIs to include in the whitelist.
	 * @throws URISyntaxException
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public void setAuthorizedCallbacksWhiteList(String[] uris) throws URISyntaxException, IOException, TeamRepositoryException {
		// Joins the URIs with commas and no trailing separator. For example {"a","b"} becomes
		// "a,b", and an empty array gives an empty value.
		StringBuffer buf = new StringBuffer();
		
		boolean first = true;
		for (String uri : uris) {
			if (!first) {
				buf.append(',');
			}
			buf.append(uri);
			first = false;
		}
		
		// Writes the joined list as one config property for the trusted callback service. It
		// replaces the whole value rather than adding to it.
		updateConfig(new ConfigUpdate[] {
				new ConfigUpdate("oauth.trustedAuthorizedCallbacks", buf.toString(), "com.ibm.team.repository.service.internal.oauth.TrustedCallbackService")
		});				
	}
}
