/*
 * Represents an HTTP 500 response. Both constructors require a message, and the status code is
 * always 500.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 500 exception.
 * 
 */
public class HttpInternalServerErrorException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpInternalServerErrorException(String message) {
    super(500, message);
  }

  /**
   * The superclass has no cause parameter, so the throwable is attached through initCause.
   */
  public HttpInternalServerErrorException(String message, Throwable throwable) {
    super(500, message);
    initCause(throwable);
  }
}
