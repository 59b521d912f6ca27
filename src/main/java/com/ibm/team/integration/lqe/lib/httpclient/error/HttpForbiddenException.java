/*
 * Represents an HTTP 403 response as an HttpResponseException. Every constructor passes 403 as the
 * status code, and callers choose only the message and cause.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * <p>
 * A 403 exception.
 * </p>
 * 
 */
public class HttpForbiddenException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpForbiddenException() {
    super(403, "Forbidden"); //$NON-NLS-1$
  }

  public HttpForbiddenException(String message) {
    super(403, message);
  }
  
  /**
   * initCause attaches the cause, since the superclass constructor accepts only a status code and
   * a message.
   */
  public HttpForbiddenException(String message, Throwable t) {
    super(403, message);
    this.initCause(t);
  }
}
