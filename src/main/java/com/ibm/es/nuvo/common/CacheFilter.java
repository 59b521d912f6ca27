package com.ibm.es.nuvo.common;

import com.ibm.es.nuvo.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates a filter that can add cache control directives to the HTTP
 * response header. Example parameter values for web.xml:
 * 
 * <pre>
 * &lt;init-param&gt;
 *   &lt;param-name&gt;Ignore-Types&lt;/param-name&gt;
 *   &lt;param-value&gt;js,css,jpg,jpeg,gif&lt;/param-value&gt;
 * &lt;/init-param&gt;
 * &lt;init-param&gt;
 *   &lt;param-name&gt;Cache-Control&lt;/param-name&gt;
 *   &lt;param-value&gt;no-cache&lt;/param-value&gt;
 * &lt;/init-param&gt;
 * </pre>
 */
public class CacheFilter implements Filter {
  private static final String copyright = "Example Corp Confidential OCO Source Materials 5724-R21 \u00a9 Copyright Example Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
  
  protected FilterConfig fc;

  /**
   * Process the incoming servlet request
   */
  public void doFilter(ServletRequest request, ServletResponse response,
      FilterChain chain) throws IOException, ServletException {
    // The casts assume an HTTP request and response.
    HttpServletResponse httpResponse = (HttpServletResponse) response;
    
    // See if we should test the request type
    String ignore = fc.getInitParameter("Ignore-Types");
    // Rebuilt from the init parameter on every request. Tokens are kept as written, so spaces
    // around commas stay in the type, and matching is case-sensitive.
    List<String> ignoreList = new ArrayList<String>();
    if (!StringUtils.empty(ignore)) {
      StringTokenizer st = new StringTokenizer(ignore, ",");
      while (st.hasMoreTokens())
        ignoreList.add(st.nextToken());
    }

    // See if we should add cache control
    String requestUrl = ((HttpServletRequest)request).getRequestURI();
    // The type is the text after the last dot, e.g. "/app/main.css" gives "css". No dot, or a dot
    // only at index 0, gives no type.
    int idx = requestUrl.lastIndexOf('.');
    String type = null;
    if (idx > 0)
      type = requestUrl.substring(idx + 1);
    String cacheControl = fc.getInitParameter("Cache-Control");
    // No header is added when Cache-Control is unset or empty. Otherwise it is added when there is
    // no type or the type is not ignored.
    if (!StringUtils.empty(cacheControl)) {
      if (StringUtils.empty(type) || !ignoreList.contains(type))
        httpResponse.addHeader("Cache-Control", cacheControl);
    }
    
    // Send the response down the chain
    chain.doFilter(request, response);
  }

  /**
   * Initialize the servlet filter
   */
  public void init(FilterConfig filterConfig) {
    this.fc = filterConfig;
  }

  /**
   * Destroy the servlet filter
   */
  public void destroy() {
    fc = null;
  }
} // end: CacheFilter
