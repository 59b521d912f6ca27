/*
 * Marks a bad request as OAuth-specific; as an HttpBadRequestException subtype, handlers for that
 * type catch it too.
 */
package com.ibm.team.jis.lqe.oauth;

import com.ibm.team.jis.lqe.http.error.HttpBadRequestException;

public class OAuthBadRequestException extends HttpBadRequestException
{
  private static final long serialVersionUID = 5037792722133303595L;

  public OAuthBadRequestException(String message)
  {
    super(message);
  }

  public OAuthBadRequestException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
