/*
 * Restricts every request to administrators once the servlet context's lqe.appState attribute is
 * READY_FOR_BUSINESS; in any other state the request passes through unchanged. It reads the
 * principal already attached to the HTTP request, so it must run after a filter has put an
 * authenticated principal on the request.
 */
package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter that requires the requestor to be an admin when the application is ready for business.
 * 
 */
public class AdminFilter implements Filter {

    /**
     * Kept from init so doFilter can read the current application state from the servlet context
     * on each request.
     */
    private FilterConfig filterConfig;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    /**
     * {@inheritDoc}
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        /* At this point, the authN/authZ already happened and the User is retrieved successfully */
        if (filterConfig.getServletContext().getAttribute("lqe.appState") != Constants.AppState.READY_FOR_BUSINESS) {
            // Before the application is ready, for example in configuration mode, no admin rights
            // are required.
            chain.doFilter(request, response);
        } else if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse)) {
            Principal p = ((HttpServletRequest) request).getUserPrincipal();
            // Only an IExtendedPrincipal can report admin rights; a plain Principal or a missing
            // principal is refused.
            if (p != null && (p instanceof IExtendedPrincipal) && ((IExtendedPrincipal) p).isAdmin()) {
                chain.doFilter(request, response);
            } else {
                ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
                // The 403 status is set just above; the body is a localized plain-text message,
                // flushBuffer commits it, and the chain is never called.
                response.setContentType("text/plain");
                response.getWriter().write(
                        Messages.getClientString("WebUIServlet.adminAccessForbidden", (HttpServletRequest) request));
                response.flushBuffer();
            }
        } else {
            // A non-HTTP request has no user principal to check here, so it is passed on.
            chain.doFilter(request, response);
        }
    }

    public void destroy() {
        // NOP
    }
}
