package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 405 - Method Not Allowed
 */
public class HttpMethodNotAllowedException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpMethodNotAllowedException() {
    super(HttpStatus.SC_METHOD_NOT_ALLOWED, Messages.getServerString("http.error.HttpMethodNotAllowedException")); //$NON-NLS-1$
  }
  /**
   * Creates a new {@link HttpMethodNotAllowedException}
   * 
   * @param message message to include in the status.
   */
  public HttpMethodNotAllowedException(String message) {
    super(HttpStatus.SC_METHOD_NOT_ALLOWED, message);
  }
  
  /**
   * Creates a new {@link HttpMethodNotAllowedException}.
   * 
   * @param message the message to include in the status
   * @param t the originating exception.
   */
  public HttpMethodNotAllowedException(String message, Throwable t) {
	  super(HttpStatus.SC_METHOD_NOT_ALLOWED, message);
	  initCause(t);
  }

}
