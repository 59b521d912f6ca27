package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 406 - Not Acceptable
 */
public class HttpNotAcceptableException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpNotAcceptableException() {
    super(HttpStatus.SC_NOT_ACCEPTABLE, Messages.getServerString("http.error.HttpNotImplementedException")); //$NON-NLS-1$
  }

  /**
   * Creates a new {@link HttpNotAcceptableException}.
   * 
   * @param message the message to include in the status
   */
  public HttpNotAcceptableException(String message) {
    super(HttpStatus.SC_NOT_ACCEPTABLE, message);
  }

  /**
   * Creates a new {@code HttpNotAcceptableException}.
   * @param message
   * @param cause
   */
public HttpNotAcceptableException(String message, Throwable cause) {
	  super(HttpStatus.SC_NOT_ACCEPTABLE, message);
	  initCause(cause);
}

}
