/*
 * Holds an access token and its secret in final fields set once at construction.
 */
package com.ibm.team.jis.lqe.oauth;

/**
 * OAuth Access token.
 */
public class OAuthAccessToken
{
  public final String token;
  public final String secret;

  public OAuthAccessToken(String token, String secret)
  {
    this.token = token;
    this.secret = secret;
  }
}
