/*
 * Represents an HTTP 304 response as an HttpResponseException, so callers can catch it alongside
 * error statuses.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 304 exception.
 * 
 */
public class HttpNotModifiedException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpNotModifiedException(){
    super(304, "Not modified"); //$NON-NLS-1$
  }
  
  /**
   * Only the message is variable, and the status code stays 304.
   */
  public HttpNotModifiedException(String message) {
    super(304, message);
  }
}
