/*
 * Mutable holder for IOAuthCredentials. The properties and token given to the constructor can be
 * replaced through the setters, and each getter returns whatever value was set last, null
 * included.
 */
package com.ibm.team.jis.lqe.oauth;

/**
 * A simple OAuth credentials holder.
 */
public class OAuthCredentials implements IOAuthCredentials
{
  IOAuthProperties _consumer;
  OAuthAccessToken _token;

  public OAuthCredentials(IOAuthProperties consumer, OAuthAccessToken token)
  {
    this._consumer = consumer;
    this._token = token;
  }

  @Override
  public OAuthAccessToken getOAuthAccessToken()
  {
    return _token;
  }

  @Override
  public void setOAuthAccessToken(OAuthAccessToken token)
  {
    _token = token;
  }

  @Override
  public void setOAuthProperties(IOAuthProperties provider)
  {
    _consumer = provider;
  }

  @Override
  public IOAuthProperties getOAuthProperties()
  {
    return _consumer;
  }
}
