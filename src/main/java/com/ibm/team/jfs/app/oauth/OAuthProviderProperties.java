package com.ibm.team.jfs.app.oauth;

/**
 * The three URLs of an OAuth 1.0a provider: where a consumer gets a request token, where the user
 * authorizes it, and where the consumer exchanges it for an access token.
 */
public class OAuthProviderProperties {

	public final String requestTokenURL;
	public final String userAuthorizationURL;
	public final String accessTokenURL;

	public OAuthProviderProperties(String requestTokenURL, String userAuthorizationURL, String accessTokenURL) {
		this.requestTokenURL = requestTokenURL;
		this.userAuthorizationURL = userAuthorizationURL;
		this.accessTokenURL = accessTokenURL;
	}
}
