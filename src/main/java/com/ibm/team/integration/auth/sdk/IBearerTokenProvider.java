package com.ibm.team.integration.auth.sdk;

/**
 * Provides bearer tokens to outbound clients.
 */
public interface IBearerTokenProvider {	
	/**
	 * Provides a bearer token to an outbound client.
	 * 
	 * @param forceResetToken Indicates whether to force re-acquisition of a token, in cases where an outbound REST call may have failed
	 * 			because of the current token.
	 * 			
	 * @return The bearer token string
	 * @throws BearerException 
	 */
	public String provideBearerToken(final boolean forceResetToken) throws BearerException;

	
}
