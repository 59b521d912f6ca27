package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 403 - Forbidden
 */
public class HttpForbiddenException  extends HttpResponseException {
  
 private static final long serialVersionUID = 1L;

  /**
   * Creates a new {@link HttpForbiddenException}.
   */
public HttpForbiddenException() {
  super(HttpStatus.SC_FORBIDDEN, Messages.getServerString("http.error.HttpForbiddenException")); //$NON-NLS-1$
}
  
  /**
   * Creates a new {@link HttpForbiddenException}.
   * 
   * @param message addition status message data.
   */
public HttpForbiddenException(String message) {
    super(HttpStatus.SC_FORBIDDEN, message);
}

/**
 * Creates a new {@link HttpForbiddenException}.
 * 
 * @param message error message to use.
 * @param t originating cause.
 */
public HttpForbiddenException(String message, Throwable t) {
	super(HttpStatus.SC_FORBIDDEN, message);
	initCause(t);
}
}
