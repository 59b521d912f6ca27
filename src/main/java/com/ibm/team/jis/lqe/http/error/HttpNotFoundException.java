package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 404 - Not Found
 */
public class HttpNotFoundException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpNotFoundException() {
    super(HttpStatus.SC_NOT_FOUND, Messages.getServerString("http.error.HttpNotFoundException")); //$NON-NLS-1$
  }

  /**
   * Creates a new {@link HttpNotFoundException}
   * 
   * @param message status message.
   */
  public HttpNotFoundException(String message) {
    super(HttpStatus.SC_NOT_FOUND, message);
  }
  
  /**
   * Creates a new {@link HttpNotFoundException}
   * 
   * @param message the message to include in the status.
   * @param t the source {@link Throwable}
   */
public HttpNotFoundException(String message, Throwable t) {
	super(HttpStatus.SC_NOT_FOUND, message);
	initCause(t);
}

}
