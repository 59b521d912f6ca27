/*
 * Exception carrying HTTP status 501, with either a localised default message or one the caller
 * supplies.
 */
package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 501 - Not Implemented
 */
public class HttpNotImplementedException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  /**
   * The default message is looked up by key in Messages each time a no-argument instance is
   * created.
   */
  public HttpNotImplementedException() {
    super(HttpStatus.SC_NOT_IMPLEMENTED, Messages.getServerString("http.error.HttpNotImplementedException")); //$NON-NLS-1$
  }

  public HttpNotImplementedException(String message) {
    super(HttpStatus.SC_NOT_IMPLEMENTED, message);
  }

}
