/*
 * Unauthorized failure for a token that is invalid or expired; as an OAuthUnauthorizedException
 * subtype it is caught by that type's handlers.
 */
package com.ibm.team.jis.lqe.oauth;

/**
 * Exception thrown when authorization token is invalid or expired
 */
public class OAuthInvalidOrExpiredTokenException extends OAuthUnauthorizedException
{
  private static final long serialVersionUID = -8665530522175068275L;

  public OAuthInvalidOrExpiredTokenException()
  {
    super();
  }

  public OAuthInvalidOrExpiredTokenException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public OAuthInvalidOrExpiredTokenException(String message)
  {
    super(message);
  }
}
