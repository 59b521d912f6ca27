/*
 * Unauthorized failure for an invalid consumer key; handlers of OAuthUnauthorizedException also
 * catch it, and each constructor just passes its arguments up.
 */
package com.ibm.team.jis.lqe.oauth;

/**
 * Exception thrown when consumer key is invalid
 */
public class OAuthInvalidConsumerKeyException extends OAuthUnauthorizedException
{
  private static final long serialVersionUID = 5927568334951585012L;

  public OAuthInvalidConsumerKeyException()
  {
    super();
  }

  public OAuthInvalidConsumerKeyException(String message)
  {
    super(message);
  }

  public OAuthInvalidConsumerKeyException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
