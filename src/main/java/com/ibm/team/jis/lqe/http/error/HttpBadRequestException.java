package com.ibm.team.jis.lqe.http.error;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 400 - Bad Request
 */
public class HttpBadRequestException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a generic {@link HttpBadRequestException http error}
   * 
   * @param message error message to use.
   */
  public HttpBadRequestException(String message) {
    super(HttpStatus.SC_BAD_REQUEST, message);
  }

  /**
   * Creates a generic {@link HttpBadRequestException http error}
   * 
   * @param message the error message
   * @param cause the cause of the exception.
   */
  public HttpBadRequestException(String message, Throwable cause) {
    super(HttpStatus.SC_BAD_REQUEST, message);
    initCause(cause);
  }

}
