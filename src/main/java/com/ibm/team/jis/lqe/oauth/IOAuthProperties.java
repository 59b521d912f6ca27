package com.ibm.team.jis.lqe.oauth;

/**
 * OAuth Provider Properties.
 */
public interface IOAuthProperties
{
  /**
   * Get the OAuth key.
   * @return OAuth key.
   */
  String getKey();

  /**
   * Get the OAuth secret.
   * @return OAuth secret.
   */
  String getSecret();

  /**
   * Get the OAuth request token URL.
   * @return OAuth request token URL.
   */
  String getRequestTokenUrl();

  /**
   * Get the OAuth user authorization URL.
   * @return OAuth user authorization URL.
   */
  String getUserAuthorizationUrl();

  /**
   * Get the OAuth access token URL.
   * @return OAuth access token URL.
   */
  String getAccessTokenUrl();

  /**
   * Get the OAuth domains.
   * @return OAuth domains.
   */
  String getDomains();
  
}
