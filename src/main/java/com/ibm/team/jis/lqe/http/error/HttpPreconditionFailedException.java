/*
 * Exception carrying HTTP status 412, with either a localised default message from Messages or a
 * caller-supplied message.
 */
package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 412 - Precondition Failed
 */
public class HttpPreconditionFailedException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  /**
   * The message comes from the server string under this key, looked up on every construction.
   */
  public HttpPreconditionFailedException() {
    super(HttpStatus.SC_PRECONDITION_FAILED, Messages.getServerString("http.error.HttpPreconditionFailedException")); //$NON-NLS-1$
  }

  public HttpPreconditionFailedException(String message) {
    super(HttpStatus.SC_PRECONDITION_FAILED, message);
  }

}
