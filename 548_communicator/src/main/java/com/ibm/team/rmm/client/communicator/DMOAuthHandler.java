/*
 * Answers the repository's OAuth authorization requests. It asks the communicator for a separate
 * repository addressed by the authorize URL, then delegates to a TrustingOauthHandler built on
 * that repository's raw REST client. A malformed URL or a communicator failure is printed, and
 * null is returned.
 */
package com.ibm.team.rmm.client.communicator;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.transport.client.IOAuthHandler;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.OAuthHandler;
import com.ibm.team.repository.transport.client.TrustingOauthHandler;
import com.ibm.team.rmm.client.oauth.OAuthCommunicatorException;

import java.net.URI;
import java.net.URISyntaxException;

public class DMOAuthHandler extends OAuthHandler {

	private final DMCommunicator communicator;

	public DMOAuthHandler(final DMCommunicator communicator) {
		this.communicator = communicator;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.repository.transport.client.OAuthHandler#authorize(java.lang.String)
	 */
	@Override
	public IOAuthHandler.IResponse authorize(final String authorizeURL) {
		try {
			final URI uri = new URI(authorizeURL);
			// The clone logs in on its own when automatic login is enabled, using the
			// communicator's credentials and proxy.
			final ITeamRepository repo = communicator.cloneTeamRepoForNewHost(uri);
			final ITeamRawRestServiceClient client = repo.getRawRestServiceClient();
			return new TrustingOauthHandler(client).authorize(authorizeURL);

		} catch (OAuthCommunicatorException e) {
			e.printStackTrace();
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		return null;
	}


}
