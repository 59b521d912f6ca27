/*
 * Serves a GET that takes a redirect parameter. It checks that the value parses as a URI and lies
 * under the server's public URI root, then restarts the delegated OAuth login. The login is given
 * a wrapped request whose URL is the redirect value and whose query string is null, so the login
 * callback is exactly the checked URL.
 */
package com.ibm.team.repository.service.internal.compatibility.auth;

import com.ibm.team.jfs.app.util.LogUtil;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class DelegatedLoginHelper extends TeamRawService implements IDelegatedLoginHelper {
   
  private static final LogUtil _logger = new LogUtil(DelegatedLoginHelper.class); 
  
  @Override
  public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
    final String url = request.getParameter("redirect");
    _logger.debug("Entering redirect (url='%s')", url);
    if (! isTrustedCallbackUrl(url, response)) {
      return;
    }
    IDelegatedAuthHandlerService handler = (IDelegatedAuthHandlerService) getService(IDelegatedAuthHandlerService.class);
    HttpServletRequestWrapper wrappedRequest = new HttpServletRequestWrapper(request) {
        public StringBuffer getRequestURL() {
            return new StringBuffer(url);
        }
        public String getQueryString() {
            return null;
        }
    };
    handler.handleRedirectedLogin(wrappedRequest, response);
  }
    
  /**
   * A false result means the request stops here. A missing parameter answers 400 and a URL outside
   * the public root answers 403, both written by this method. A value that fails to parse as a URI
   * is only logged before false is returned.
   */
  private boolean isTrustedCallbackUrl(final String url, final HttpServletResponse response) throws IOException {
      if(url == null) {
        _logger.debug("Requested redirect url is missing");
        sendError(response, HttpServletResponse.SC_BAD_REQUEST, "Requested redirect url is missing");
        return false;
      }
      try {
        new URI(url);
      } catch (URISyntaxException e) {
        _logger.info("The specified URL \"%s\" is not a syntactically valid URL: \"%s\"", url, e.getMessage());
        return false;
      }
      String publicURI = getService(IServerDescriptionService.class).getPublicUriRoot();
      if (!isWithinPublicUri(url, publicURI)) {
        _logger.debug("Requested redirect url is not trusted (url='%s')", url);
        sendError(response,HttpServletResponse.SC_FORBIDDEN, "Requested redirect url is not trusted");
        return false;
      }
      return true;
  }
  
  
  /**
   * Matches by string prefix, bounded by a path, query or fragment separator. Example: with root R
   * not ending in '/', "R", "R/web" and "R?x" pass but "Rx" fails. With a root ending in '/', any
   * string starting with it passes. A null root always fails.
   */
  private static boolean isWithinPublicUri(String url, String publicURI) {
    if (publicURI == null || !url.startsWith(publicURI)) {
      return false;
    }
    if (url.length() == publicURI.length() || publicURI.endsWith("/")) {
      return true;
    }
    char next = url.charAt(publicURI.length());
    return next == '/' || next == '?' || next == '#';
  }

  private void sendError(HttpServletResponse response, int errorCode, String msg) throws IOException {
    response.setCharacterEncoding("UTF-8");
    response.setContentType("text/html;UTF-8");
    response.sendError(errorCode, msg);
  }

  @Override
  protected void activate() {
      super.activate();
  }
}
