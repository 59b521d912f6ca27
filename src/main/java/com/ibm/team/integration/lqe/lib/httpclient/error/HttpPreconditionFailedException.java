/*
 * Represents an HTTP 412 response. Both constructors fix the status code at 412, and neither
 * accepts a cause.
 */
package com.ibm.team.integration.lqe.lib.httpclient.error;

import org.apache.http.client.HttpResponseException;

/**
 * A 412 exception. 
 * 
 */
public class HttpPreconditionFailedException extends HttpResponseException {

  private static final long serialVersionUID = 1L;

  public HttpPreconditionFailedException() {
    super(412, "Precondition failed"); //$NON-NLS-1$
  }
  
  /**
   * A caller-supplied message replaces the default text, and the status stays 412.
   */
  public HttpPreconditionFailedException(String message) {
    super(412, message);
  }
}
