package com.ibm.team.jis.lqe.http.error;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 500 - Internal Server Error
 */
public class HttpInternalServerErrorException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new {@link HttpInternalServerErrorException}.
   * 
   * @param message status message.
   */
  public HttpInternalServerErrorException(String message) {
    super(HttpStatus.SC_INTERNAL_SERVER_ERROR, message);
  }
  
  /**
   * Creates a new {@link HttpInternalServerErrorException}
   * 
   * @param message status message.
   * @param throwable originator.
   */
  public HttpInternalServerErrorException(String message, Throwable throwable) {
	  super(HttpStatus.SC_INTERNAL_SERVER_ERROR, message);
	  initCause(throwable);
  }

}
