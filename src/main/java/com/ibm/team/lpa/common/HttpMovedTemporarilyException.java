/*
 * Signals an HTTP 302 redirect as an exception, carrying the target URL so buildResponse can turn
 * it into a response.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.jfs.app.http.JfsHttpException;

import java.io.IOException;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;

public class HttpMovedTemporarilyException extends JfsHttpException
{
  private static final long serialVersionUID = 1L;

  protected final String _redirectUrl;
  
  public HttpMovedTemporarilyException(String redirectUrl)
  {
    super(HttpStatus.SC_MOVED_TEMPORARILY);
    _redirectUrl = redirectUrl;
  }
  
  /**
   * Sets the status line to HTTP/1.1 with the stored code, then adds the redirect URL as the
   * Location header.
   */
  public void buildResponse(HttpResponse response) throws IOException
  {
    response.setStatusLine(HttpVersion.HTTP_1_1, getStatusCode());
    response.addHeader(HttpHeaders.LOCATION, _redirectUrl);
  }
}
