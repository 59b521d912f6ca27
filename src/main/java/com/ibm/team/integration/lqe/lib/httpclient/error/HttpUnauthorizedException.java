/*
 * Represents an HTTP 401 response as an HttpResponseException. Every constructor fixes the status
 * code at 401, and the message and optional cause vary.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 401 error.
 * 
 */
public class HttpUnauthorizedException extends HttpResponseException {

  private static final long serialVersionUID = 1L;
  
  public HttpUnauthorizedException() {
    super(401, "Unauthorized"); //$NON-NLS-1$
  }

  public HttpUnauthorizedException(String message) {
    super(401, message);
  }
  
  /**
   * The cause is attached with initCause, since the superclass constructor takes only a status and
   * a message.
   */
  public HttpUnauthorizedException(String message, Throwable cause) {
    super(401, message);
    initCause(cause);
  }

}
