/*
 * Represents an HTTP 415 response as an HttpResponseException. Both constructors fix the status
 * code at 415.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

public class HttpUnsupportedMediaTypeException extends HttpResponseException {

  private static final long serialVersionUID = 1L;
  
  public HttpUnsupportedMediaTypeException() {
    super(415, "Unsupported media type"); //$NON-NLS-1$
  }
  
  /**
   * The given message replaces the default text, and the status code stays 415.
   */
  public HttpUnsupportedMediaTypeException(String message) {
    super(415, message);
  }
}
