/*
 * Represents an HTTP 400 response as an HttpResponseException whose status code is fixed at 400.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 400 error.
 * 
 */
public class HttpBadRequestException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpBadRequestException(String message) {
    super(400, message);
  }

  /**
   * The superclass constructor takes no cause, so it is attached afterwards with initCause.
   */
  public HttpBadRequestException(String message, Throwable cause) {
    super(400, message);
    initCause(cause);
  }
}
