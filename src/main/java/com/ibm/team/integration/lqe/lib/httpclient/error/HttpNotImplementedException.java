/*
 * Represents an HTTP 501 response. Both constructors fix the status code at 501, and neither takes
 * a cause.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 501 error. 
 *
 */
public class HttpNotImplementedException extends HttpResponseException {
  
  private static final long serialVersionUID = 1L;

  public HttpNotImplementedException() {
    super(501, "Not implemented"); //$NON-NLS-1$
  }
  
  /**
   * The caller's message replaces the default text, and the status code stays 501.
   */
  public HttpNotImplementedException(String message) {
    super(501, message);
  }
}
