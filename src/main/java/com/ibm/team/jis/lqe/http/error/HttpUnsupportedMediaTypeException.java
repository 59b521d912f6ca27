package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 415 - Unsupported Media Type
 */
public class HttpUnsupportedMediaTypeException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new {@link HttpUnsupportedMediaTypeException}.
   */
  public HttpUnsupportedMediaTypeException() {
    super(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE, Messages.getServerString("http.error.HttpUnsupportedMediaTypeException")); //$NON-NLS-1$
  }
  
  /**
   * Creates a new {@link HttpUnsupportedMediaTypeException}
   * 
   * @param message status message to include.
   */
  public HttpUnsupportedMediaTypeException(String message) {
    super(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE, message);
  }
  

}
