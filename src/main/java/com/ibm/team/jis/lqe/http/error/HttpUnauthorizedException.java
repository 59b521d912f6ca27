package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 401 - Unauthorized
 */
public class HttpUnauthorizedException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new {@link HttpUnauthorizedException}.
   */
  public HttpUnauthorizedException() {
    super(HttpStatus.SC_UNAUTHORIZED, Messages.getServerString("http.error.HttpUnauthorizedException")); //$NON-NLS-1$
  }

  /**
   * Creates a new {@link HttpUnauthorizedException}.
   * 
   * @param message the status message
   */
  public HttpUnauthorizedException(String message) {
    super(HttpStatus.SC_UNAUTHORIZED, message);
  }
  
  /**
   * Creates a new {@link HttpUnauthorizedException}.
   * 
   * @param message the message
   * @param cause {@link Throwable} cause of the error.
   */
  public HttpUnauthorizedException(String message, Throwable cause) {
	  super(HttpStatus.SC_UNAUTHORIZED, message);
	  initCause(cause);
  }
}
