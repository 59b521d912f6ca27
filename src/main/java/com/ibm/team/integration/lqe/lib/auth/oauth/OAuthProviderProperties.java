package com.ibm.team.integration.lqe.lib.auth.oauth;

/**
 * The three end points of an OAuth 1.0a provider, as the query engine reads them from the
 * provider's root services or from a data source's authentication properties: those of the
 * application framework's {@link com.ibm.team.jfs.app.oauth.OAuthProviderProperties}.
 */
public class OAuthProviderProperties extends com.ibm.team.jfs.app.oauth.OAuthProviderProperties {

	public OAuthProviderProperties(String requestTokenURL, String userAuthorizationURL, String accessTokenURL) {
		super(requestTokenURL, userAuthorizationURL, accessTokenURL);
	}
}
