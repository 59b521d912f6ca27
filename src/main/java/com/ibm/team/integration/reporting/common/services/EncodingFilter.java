/*
 * Sets a default character encoding on requests and responses that have none, taken from the
 * "encoding" filter init parameter. It also sets caching headers: static-looking content may be
 * cached privately, and everything else is marked not cacheable. The request is then passed down
 * the chain.
 */
package com.ibm.team.integration.reporting.common.services;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EncodingFilter implements Filter {
    protected String encoding;
    protected FilterConfig filterConfig;

    @Override
    public void destroy() {
    }

    /**
     * A request counts as static if its path ends with one of these suffixes or contains the
     * graphics folder.
     */
    private static String JAVASCRIPT_FILE = ".js"; //$NON-NLS-1$
    private static String CSS_FILE = ".css"; //$NON-NLS-1$
    private static String GRAPHIC_CONTENT = "/graphics/"; //$NON-NLS-1$

    private boolean isStaticContent(ServletRequest req)
    {
        // A request that is not HTTP is never treated as static.
        if (req instanceof HttpServletRequest)
        {
            HttpServletRequest hreq = (HttpServletRequest) req;
            // getRequestURI excludes the query string, so "/app/main.js?v=2" still ends with
            // ".js". "/app/graphics/logo.png" matches on "/graphics/".
            String uri = hreq.getRequestURI();

            if (uri.endsWith(JAVASCRIPT_FILE) || uri.endsWith(CSS_FILE))
                return true;

            if (uri.contains(GRAPHIC_CONTENT))
                return true;
        }

        return false;
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {

        // An encoding the client declared is kept. The request encoding only takes effect if it is
        // set before any parameters or body are read, which is why it happens before the chain.
        if (req.getCharacterEncoding() == null) {
            req.setCharacterEncoding(encoding);
        }

        if (resp.getCharacterEncoding() == null) {
            resp.setCharacterEncoding(encoding);
        }

        // Cache headers are only set on HTTP responses.
        if (resp instanceof HttpServletResponse)
        {
            HttpServletResponse httpResp = (HttpServletResponse)resp;

            if (isStaticContent(req))
            {
                // javascript/css/images may be cached privately
                httpResp.setHeader("Cache-Control", "private"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                // all other content should not be cached
                httpResp.setHeader("Cache-Control", "private, no-store, no-cache, must-revalidate"); //$NON-NLS-1$ //$NON-NLS-2$
                httpResp.setHeader("Pragma", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
            }

        }

        // The headers are set before the chain runs, so later filters or servlets can still
        // override them.
        chain.doFilter(req, resp);
    }

    @Override
    public void init(FilterConfig fConfig) throws ServletException {
        this.filterConfig = fConfig;
        // The encoding is read once at init and shared by all requests.
        this.encoding = filterConfig.getInitParameter("encoding"); //$NON-NLS-1$
    }

}
