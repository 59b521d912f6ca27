package com.ibm.team.jis.lqe.oauth;

/**
 * OAuth Credentials.
 */
public interface IOAuthCredentials extends ICredentials
{
  /**
   * Get the OAuth properties.
   * @return OAuth properties.
   */
  IOAuthProperties getOAuthProperties();

  /**
   * Set the OAuth properties.
   * @param properties The OAuth properties.
   */
  void setOAuthProperties(IOAuthProperties properties);

  /**
   * Get the OAuth Access Token.
   * @return OAuth access token.
   */
  public OAuthAccessToken getOAuthAccessToken();

  /**
   * Set the OAuth Access Token.
   * @param accessToken OAuth access token.
   */
  public void setOAuthAccessToken(OAuthAccessToken accessToken);

}
