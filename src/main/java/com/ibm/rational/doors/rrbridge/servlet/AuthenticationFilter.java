package com.ibm.rational.doors.rrbridge.servlet;

import com.ibm.rational.doors.rrbridge.IConstants;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.wink.client.RestClient;

/**
 * This class is an authentication filter for incoming requests. It attempts to
 * locate a DWA REST client that may already have been associated with the session. If the
 * DWA REST client exists within the session, then it's assumed that it was created through a
 * login.  The control is simply passed on the filter chain if the DWA REST client exists.
 * If the DWA REST client does not exist, the user is directed to the Login page so that an
 * authentication can be performed and a DWA REST client created.  Requests for the security
 * check itself are forwarded to the j_security_check servlet.
 */
public class AuthenticationFilter implements Filter, IConstants
{
  /**
   * The <code>logger</code> is used to log and debug error and status messages.  The
   * message format comes from the {link com.ibm.rational.doors.rrbridge.logging.Message}
   * enum.  This variable is instantiated in the constructor and never modified.
   */
  private final Logger logger;
  
  private String contextPath;

  /**
   * Constructor for the filter.
   * 
   * Under the hood, the logger is initialized by using the {@link LoggerFactory} and by using
   * this class as the specific class being logged.
   */
  public AuthenticationFilter()
  {
    this(LoggerFactory.getInstance().getLogger(AuthenticationFilter.class));
  }
  
  /**
   * Constructor for the filter.
   * 
   * @param logger
   */
  AuthenticationFilter(Logger logger)
  {
    this.logger = logger;
  }

  /**
   * Does nothing.
   */
  public void destroy()
  {
  }

  /**
   * The <code>doFilter</code> method checks for the DWA REST client within the session and either
   * lets control pass on to the next item in the filter chain, or redirects the user
   * to the Login page to get a DWA REST client.
   */
  public void doFilter(ServletRequest request,
                       ServletResponse response,
                       FilterChain chain)
  throws IOException, ServletException
  {
    try
    {
      logger.traceEntry();
    
      final HttpServletRequest httpRequest = (HttpServletRequest)request;
      final HttpServletResponse httpResponse = (HttpServletResponse)response;
      
      // Check to see if a dwa rest client exists in the session
      final HttpSession httpSession = httpRequest.getSession(true);
      final RestClient restClient = (RestClient)httpSession.getAttribute("dwa_rest_client");
      
      // Dump the entire request and its headers if debug logging is enabled
      StringBuffer requestUrl = new StringBuffer(httpRequest.getRequestURL());
      if (!request.getParameterMap().isEmpty())
      {
        requestUrl.append("?");
        requestUrl.append(httpRequest.getQueryString());
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("Processing request URL " + requestUrl);
        logger.debug("From host  " + request.getRemoteHost());

        Enumeration<String> headerNames = httpRequest.getHeaderNames();
        while (headerNames.hasMoreElements()) 
        {
          String headerName = headerNames.nextElement();
          logger.debug(headerName + ":" + httpRequest.getHeader(headerName));
        }
      }      
      
      // If trying to login, continue
      if (requestUrl.toString().endsWith("/j_security_check"))
      {
        if (logger.isDebugEnabled())
        {
          logger.debug("Forwarding request to j_security_check servlet");
        }
        request.getRequestDispatcher("/j_security_check")
               .forward(request, response);
      }
      else if (restClient == null)
      {
        // Store the url originally requested to return to it after login
        httpSession.setAttribute("requestUrl", requestUrl.toString());
        
        // If a dwa rest client doesn't exist, redirect to the Login page
        String loginJsp = contextPath + "/" + "login.jsp";
        if (logger.isDebugEnabled())
        {
          logger.debug("Session does not contain a DWA client.  Redirecting to " + loginJsp);        
        }
        httpResponse.sendRedirect(loginJsp);
      }
      else
      {
        if (logger.isDebugEnabled())
        {
          logger.debug("Session contains a DWA client. Releasing control of filter.");
        }
        
        try
        {
          chain.doFilter(request, response);
        }
        catch (IllegalStateException ise) 
        {
          logger.error(ise);
          httpResponse.reset();
          httpResponse.setContentType("text/html");
          httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,ise.getMessage());        
        }
      }
    }
    finally
    {
      logger.traceExit();
    }
  }
  
  /**
   * Initialises the servlet filter.
   */
  public void init(FilterConfig fConfig) throws ServletException
  {
    try
    {
      logger.traceEntry();

      contextPath = fConfig.getServletContext().getContextPath();
    }
    finally
    {
      logger.traceExit();
    }
  }
  
  public String getContextPath()
  {
    return contextPath;
  }
}
