/*
 * Requires admin rights only for POST, PUT and DELETE requests, and only once the servlet
 * context's lqe.appState attribute is READY_FOR_BUSINESS; other methods, other states and non-HTTP
 * requests pass straight to the chain. Like AdminFilter it reads the principal already on the
 * request, so it must run after inbound authentication has set one.
 */
package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.http.HttpConstants;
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
 * Filter that requires the requestor to be an admin to issue POST/PUT/DELETE requests when the application is ready
 * for business.
 * 
 */
public class AdminPostPutDeleteFilter implements Filter {

    /**
     * Kept from init so doFilter can read the application state from the servlet context on each
     * request.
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
            // Before the application is ready, writes are allowed without an admin check.
            chain.doFilter(request, response);
        } else if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse)) {

            String method = ((HttpServletRequest) request).getMethod();
            // Method names are compared case-insensitively with the enum constant names, so "post"
            // and "POST" both need admin rights.
            if (method.equalsIgnoreCase(HttpConstants.HttpMethod.POST.name())
                    || method.equalsIgnoreCase(HttpConstants.HttpMethod.PUT.name())
                    || method.equalsIgnoreCase(HttpConstants.HttpMethod.DELETE.name())) {

                Principal p = ((HttpServletRequest) request).getUserPrincipal();

                // Only an IExtendedPrincipal whose isAdmin is true may write; a plain or missing
                // principal is refused.
                if (p != null && (p instanceof IExtendedPrincipal) && ((IExtendedPrincipal) p).isAdmin()) {
                    chain.doFilter(request, response);
                } else {
                    ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
                    // Status 403 is already set; a localized plain-text message is written and
                    // committed, and the chain is not called.
                    response.setContentType("text/plain");
                    response.getWriter()
                            .write(Messages
                                    .getClientString("WebUIServlet.adminAccessForbidden", (HttpServletRequest) request));
                    response.flushBuffer();
                }
            } else {
                // GET, HEAD and any other method pass here with no admin check.
                chain.doFilter(request, response);
            }
        } else {
            // A non-HTTP request has no principal or method to check, so it is passed on.
            chain.doFilter(request, response);
        }
    }

    public void destroy() {
        // NOP
    }
}
