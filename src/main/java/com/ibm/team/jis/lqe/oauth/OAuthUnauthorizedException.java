/*
 * Base type for the invalid consumer key, signature and token exceptions; it extends
 * HttpUnauthorizedException and only forwards its constructor arguments.
 */
package com.ibm.team.jis.lqe.oauth;

import com.ibm.team.jis.lqe.http.error.HttpUnauthorizedException;

public class OAuthUnauthorizedException extends HttpUnauthorizedException
{
  private static final long serialVersionUID = -393603580226205468L;

  public OAuthUnauthorizedException()
  {
    super();
  }

  public OAuthUnauthorizedException(String message)
  {
    super(message);
  }

  public OAuthUnauthorizedException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
