/*
 * Servlet filter that sets a character encoding on the request and the response when either has
 * none, and sets caching headers based on the request URI. It can also replace the Accept-Language
 * header before passing the request down the chain. init must run first, because it reads the
 * encoding init parameter that doFilter applies. Static content is marked cacheable for a day, and
 * everything else gets no-store headers. The locale override is read from AppConfiguration on each
 * request; when it is non-null, the request is wrapped so that only getHeader("Accept-Language")
 * changes.
 */
package com.ibm.team.integration.reporting.common.services;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

public class EncodingFilter implements Filter
{
  protected String encoding;
  protected FilterConfig filterConfig;

  @Override
  public void destroy()
  {
  }
  private static String JAVASCRIPT_FILE = ".js";
  private static String CSS_FILE = ".css";
  private static String GRAPHIC_CONTENT = "/graphics/";
  /**
   * True when the URI ends in .js or .css or contains /graphics/ anywhere, so
   * /app/graphics/logo.png counts as static; a non-HTTP request is never static.
   */
  private boolean isStaticContent(ServletRequest req) {
      if (req instanceof HttpServletRequest) {
          HttpServletRequest hreq = (HttpServletRequest)req;
          String uri = hreq.getRequestURI();
          if ( uri.endsWith(JAVASCRIPT_FILE) || uri.endsWith(CSS_FILE)) {
              return true;
          }
          if ( uri.contains(GRAPHIC_CONTENT)) {
              return true;
          }
      }
      return false;
  }
  @Override
  public void doFilter(final ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException
  {
      ServletRequest next = req;

      // An encoding is filled in only when none is set, so a charset the client sent is kept; by
      // the servlet rules it applies only if no parameter has been read yet.
      if (req.getCharacterEncoding() == null)
      {
          req.setCharacterEncoding(encoding);
      }
      if( resp.getCharacterEncoding() == null)
      {
          resp.setCharacterEncoding(encoding);
      }
      if( resp instanceof HttpServletResponse) {
          HttpServletResponse httpResp = (HttpServletResponse)resp;

          if (isStaticContent(req)) {
              httpResp.setHeader("Cache-Control", "private, must-revalidate, max-age=86400"); // cache for 1 day.
          } else {
              httpResp.setHeader("Cache-Control", "private, no-store, no-cache, must-revalidate"); // do not cache.
              httpResp.setHeader("Pragma", "no-cache");
              if ( req instanceof HttpServletRequest) {
                  HttpServletRequest hreq = (HttpServletRequest)req;
                  String uri = hreq.getRequestURI();
                  // A non-static URI containing cache.manifest gets the text/cache-manifest
                  // content type on top of the no-cache headers.
                  if ( uri.contains("cache.manifest")) {
                      httpResp.setHeader("Content-Type", "text/cache-manifest");

                  }
              }
          }
      }

      final String overrideLocale = AppConfiguration.getInstance().getOverriddenLocale();

      if (overrideLocale != null)
      {
        // Only getHeader is overridden, so getHeaders, getLocale and getLocales on the wrapper
        // still report the client's own Accept-Language.
        next = new HttpServletRequestWrapper((HttpServletRequest) req)
        {
          @Override
          public String getHeader(String name)
          {

            if (name.equals("Accept-Language")) {return overrideLocale;}
            return super.getHeader(name);
          }
        };
      }
      chain.doFilter(next, resp);
  }


  @Override
  public void init(FilterConfig fConfig) throws ServletException
  {
    this.filterConfig = fConfig;
    this.encoding = filterConfig.getInitParameter("encoding");
  }

}
