/*
 * Represents an HTTP 406 response. Every constructor passes 406 to the superclass, so
 * getStatusCode always reports 406 whatever message is supplied.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 406 exception.
 * 
 */
public class HttpNotAcceptableException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpNotAcceptableException() {
    super(406, "Not acceptable"); //$NON-NLS-1$
  }

  public HttpNotAcceptableException(String message) {
    super(406, message);
  }

  /**
   * The cause is attached afterwards with initCause, since the superclass constructor cannot take
   * one.
   */
  public HttpNotAcceptableException(String message, Throwable cause) {
    super(406, message);
    initCause(cause);
  }
}
