/*
 * Represents an HTTP 409 response. Each constructor fixes the status code at 409, and only the
 * message and the optional cause vary.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 409 error.
 * 
 */
public class HttpConflictException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpConflictException() {
    super(409, "Conflict"); //$NON-NLS-1$
  }

  public HttpConflictException(String message) {
    super(409, message);
  }
  
  /**
   * The cause is attached with initCause because the superclass constructor has no cause
   * parameter.
   */
  public HttpConflictException(String message, Throwable t) {
    super(409, message);
    this.initCause(t);
  }
}
