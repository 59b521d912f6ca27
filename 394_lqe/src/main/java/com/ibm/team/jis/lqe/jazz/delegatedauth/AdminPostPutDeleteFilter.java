/*
 * Blocks write requests (POST, PUT, DELETE) from callers without an admin role once the
 * application state is ready for business, and answers them with 403 and a localized plain-text
 * message. Every other method, and every request in any other state, passes down the chain
 * unchanged. The roles are read from the DelegatedAuthPrincipal that an earlier filter must
 * already have installed as the request's user principal.
 */
package com.ibm.team.jis.lqe.jazz.delegatedauth;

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

public class AdminPostPutDeleteFilter implements Filter {

    private FilterConfig filterConfig;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {

        // The app state attribute holds an enum constant, so an identity comparison is enough; in
        // configuration or any other state, no role check is made.
        if (filterConfig.getServletContext().getAttribute("lqe.appState") != Constants.AppState.READY_FOR_BUSINESS
                || !(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
            chain.doFilter(request, response);
            return;
        }

        // Only members of the JazzAdmins role may POST/PUT/DELETE in LQE

        String method = ((HttpServletRequest) request).getMethod();
        // The match ignores case, so "post" is treated the same as "POST".
        if (method.equalsIgnoreCase(HttpConstants.HttpMethod.POST.name())
                || method.equalsIgnoreCase(HttpConstants.HttpMethod.PUT.name())
                || method.equalsIgnoreCase(HttpConstants.HttpMethod.DELETE.name())) {
            Principal p = ((HttpServletRequest) request).getUserPrincipal();
            // Any other kind of principal, or no principal at all, falls through to the 403 below.
            if (p != null && p instanceof DelegatedAuthPrincipal) {
                for (String role : ((DelegatedAuthPrincipal) p).getRoles()) {
                    // The match is exact and case-sensitive; the first matching role forwards the
                    // request and ends the search.
                    if (role.equals("JazzAdmins")) {
                        chain.doFilter(request, response);
                        return;
                    }
                }
            }

            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.setContentType("text/plain");
            response.getWriter().write(
                    Messages.getClientString("WebUIServlet.adminAccessForbidden", (HttpServletRequest) request)); //$NON-NLS-1$
            // Flushing commits the 403 response, and the chain is not invoked.
            response.flushBuffer();
            return;
        }

        chain.doFilter(request, response);
    }

    public void destroy() {
    }

}
