package com.ibm.team.jis.lqe.oauth;

/**
 * The URLs of an OAuth provider: where a request token is asked for, where the user authorizes it
 * and where it is exchanged for an access token.
 */
public class OAuthProviderProperties extends com.ibm.team.jfs.app.oauth.OAuthProviderProperties
{
  public OAuthProviderProperties(String requestTokenURL, String userAuthorizationURL, String accessTokenURL)
  {
    super(requestTokenURL, userAuthorizationURL, accessTokenURL);
  }
}
