/*
 * Represents an HTTP 503 response. Both constructors fix the status code at 503, and neither takes
 * a cause.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 503 error.
 * 
 */
public class HttpServiceUnavailableException extends HttpResponseException {

  private static final long serialVersionUID = 1L;
  
  public HttpServiceUnavailableException() {
    super(503, "Service unavailable"); //$NON-NLS-1$
  }
  
  /**
   * The given message replaces the default text, and the status code stays 503.
   */
  public HttpServiceUnavailableException(String message) {
    super(503, message);
  }
}
