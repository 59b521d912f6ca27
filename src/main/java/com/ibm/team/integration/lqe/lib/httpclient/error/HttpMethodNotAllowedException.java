/*
 * Represents an HTTP 405 response as an HttpResponseException. Each constructor fixes the status
 * code at 405, and the message and optional cause vary.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 405 error.
 * 
 */
public class HttpMethodNotAllowedException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpMethodNotAllowedException() {
    super(405, "Method not allowed"); //$NON-NLS-1$
  }

  public HttpMethodNotAllowedException(String message) {
    super(405, message);
  }
  
  /**
   * initCause is used because the superclass constructor accepts only a status code and a message.
   */
  public HttpMethodNotAllowedException(String message, Throwable t) {
    super(405, message);
    this.initCause(t);
  }
}
