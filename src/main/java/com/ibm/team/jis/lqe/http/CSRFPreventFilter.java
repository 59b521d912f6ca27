package com.ibm.team.jis.lqe.http;

import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**Checks a request for CSRF prevention headers; if the request passes the checks, it is allowed to continue.
 * If the request fails, an error response is sent back to the user with HTTP response 403 (Forbidden). The check
 * is disabled by specifying a request attribute "com.ibm.team.jis.lqe.disableCSRFCheck" and assigning it to TRUE.<br>
 * <br>
 * Also, requests with an "Authorization" header containing credentials with a scheme other than "Basic"
 * are allowed.<br>
 * <br>
 * Requests considered requiring a CSRF check are requests using HTTP methods:
 * <ul>
 * <li>POST</li>
 * <li>PUT</li>
 * <li>DELETE</li>
 * </ul>
 * Requests are checked for the "X-Jazz-CSRF-Prevent" header with the value "1". If
 * there is no such header, CSRF protection can still pass if there is no "Referer" header. If there is a "Referer"
 * header and it is from the same application (see {@link HostUtil#authorityEquivalent(URI, URI)}), then the request
 * also passes. If any of these steps fail, an error message is sent back to the user.*/
public class CSRFPreventFilter implements Filter {

  public void init(FilterConfig filterConfig) throws ServletException {
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
      chain.doFilter(request, response);
      return;
    }
    String httpMethod = ((HttpServletRequest)request).getMethod();
    if (httpMethod.equalsIgnoreCase(HttpConstants.HttpMethod.POST.name()) || // POST requests could potentially modify data
        httpMethod.equalsIgnoreCase(HttpConstants.HttpMethod.PUT.name()) || // PUT requests could potentially modify data
        httpMethod.equalsIgnoreCase(HttpConstants.HttpMethod.DELETE.name())) { // DELETE requests could potentially modify data
      // check for an Authorization header
      String auth = ((HttpServletRequest)request).getHeader("Authorization");
      if (auth != null && !auth.toLowerCase().startsWith("basic")) {
        // no need the filter if the Authorization header present with a special protocol instead of basic auth
        chain.doFilter(request, response);
        return;
      }

      if (Boolean.TRUE.equals(request.getAttribute("com.ibm.team.jis.lqe.disableCSRFCheck"))) {
        chain.doFilter(request, response);
        return;
      }
      String headerField = ((HttpServletRequest)request).getHeader("X-Jazz-CSRF-Prevent");
      if (headerField != null && headerField.equals("1")) {
        // client explicit approves CSRF prevention checks
        chain.doFilter(request, response);
        return;
      }
      String refer = ((HttpServletRequest)request).getHeader("Referer");
      // missing refer field is considered OK, which may be the case when external XML clients send a POST
      if (refer != null) {
        if (!isReferedFromSameApplication(refer, (HttpServletRequest)request)) {
          // this is a cross site referer request, which may be dangerous
          ((HttpServletResponse)response).setStatus(HttpServletResponse.SC_FORBIDDEN);
          response.setContentType("text/plain");
          response.getWriter().write(Messages.getClientString("CSRFPreventFilter.missingCSRFHeader", (HttpServletRequest)request));
          response.flushBuffer();
          return;
        }
      }
    }
    // not need to worry about other HTTP methods
    chain.doFilter(request, response);
  }

  private static boolean isReferedFromSameApplication(String refer, HttpServletRequest request) {
    URI referURI = null;
    URI reqURI = null;
    try {
      referURI = new URI(refer);
      reqURI = new URI(request.getRequestURL().toString());
    } catch (URISyntaxException e) {
      return false;
    }
    if (!HostUtil.authorityEquivalent(referURI, reqURI)) {
      return false;
    }
    return true;
  }

  public void destroy() {
  }
}
