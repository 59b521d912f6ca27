/*
 * Represents an HTTP 404 response as an HttpResponseException. Each constructor fixes the status
 * code at 404, and only the message and cause vary.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 404 error.
 * 
 */
public class HttpNotFoundException extends HttpResponseException {

  private static final long serialVersionUID = 1L;
  
  public HttpNotFoundException() {
    super(404, "Not found"); //$NON-NLS-1$
  }

  public HttpNotFoundException(String message) {
    super(404, message);
  }
  
  /**
   * The cause is set with initCause because the superclass constructor has no cause parameter.
   */
  public HttpNotFoundException(String message, Throwable t) {
    super(404, message);
    this.initCause(t);
  }
}
