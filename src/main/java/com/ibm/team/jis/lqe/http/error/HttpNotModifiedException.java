package com.ibm.team.jis.lqe.http.error;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.EnglishReasonPhraseCatalog;

public class HttpNotModifiedException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates an {@link HttpNotModifiedException}
   */
  public HttpNotModifiedException() {
    super(HttpStatus.SC_NOT_MODIFIED, EnglishReasonPhraseCatalog.INSTANCE.getReason(HttpStatus.SC_NOT_MODIFIED, null));
  }

  /**
   * Creates an {@link HttpNotModifiedException}
   * 
   * @param message the message to use in the status.
   */
  public HttpNotModifiedException(String message) {
    super(HttpStatus.SC_NOT_MODIFIED, message);
  }

}
