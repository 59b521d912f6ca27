/*
 * Unauthorized failure for a bad signature; it extends OAuthUnauthorizedException, and its
 * constructors only forward the message and cause.
 */
package com.ibm.team.jis.lqe.oauth;

/**
 * Exception thrown when signature is invalid
 */
public class OAuthInvalidSignatureException extends OAuthUnauthorizedException
{
  private static final long serialVersionUID = -1837649047010298772L;

  public OAuthInvalidSignatureException()
  {
    super();
  }

  public OAuthInvalidSignatureException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public OAuthInvalidSignatureException(String message)
  {
    super(message);
  }
}
