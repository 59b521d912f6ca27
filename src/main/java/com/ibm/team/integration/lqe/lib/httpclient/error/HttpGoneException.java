/*
 * Represents an HTTP 410 response. Each constructor fixes the status code at 410 and differs only
 * in the message and optional cause.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 410 error.
 * 
 */
public class HttpGoneException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpGoneException() {
    super(410, "Gone"); //$NON-NLS-1$
  }

  public HttpGoneException(String message) {
    super(410, message);
  }
  
  /**
   * The cause is set through initCause after the superclass constructor runs.
   */
  public HttpGoneException(String message, Throwable t) {
    super(410, message);
    this.initCause(t);
  }
}
