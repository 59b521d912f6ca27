package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 410 - Gone
 */
public class HttpGoneException  extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new {@link HttpGoneException}
   */
  public HttpGoneException() {
    super(HttpStatus.SC_GONE, Messages.getServerString("http.error.HttpGoneException")); //$NON-NLS-1$
  }

  /**
   * Creates a new {@link HttpGoneException}
   * 
   * @param message status message to include.
   */
  public HttpGoneException(String message) {
    super(HttpStatus.SC_GONE, message);
  }
  
  /**
   * Creates a new {@link HttpGoneException}.
   * 
   * @param message error message to use.
   * @param t cause of the error.
   */
  public HttpGoneException(String message, Throwable t) {
	  super(HttpStatus.SC_GONE, message);
	  initCause(t);
  }

}
