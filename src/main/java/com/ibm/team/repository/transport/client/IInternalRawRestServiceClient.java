package com.ibm.team.repository.transport.client;

/**
 * What the raw REST client of the transport offers beyond {@link ITeamRawRestServiceClient}.
 */
public interface IInternalRawRestServiceClient extends ITeamRawRestServiceClient {

	/**
	 * Sets the handler that authorizes the OAuth request tokens the server asks for when a request
	 * of this client goes to it; <code>null</code> for none.
	 */
	public void setOAuthHandler(IOAuthHandler oauthHandler);
}
