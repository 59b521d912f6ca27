/*
 * Exception carrying HTTP status 503. The message comes either from Messages under a fixed key or
 * from the caller.
 */
package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 503 - Service Unavailable
 */
public class HttpServiceUnavailableException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new {@link HttpServiceUnavailableException}
   */
  public HttpServiceUnavailableException() {
    // The localised text is fetched once per instance from the server message bundle.
    super(HttpStatus.SC_SERVICE_UNAVAILABLE, Messages.getServerString("http.error.HttpServiceUnavailableException")); //$NON-NLS-1$
  }

  /**
   * Creates a new {@link HttpServiceUnavailableException}
   */
  public HttpServiceUnavailableException(String message) {
    // The caller's message is passed unchanged as the status text.
    super(HttpStatus.SC_SERVICE_UNAVAILABLE, message);
  }

}
