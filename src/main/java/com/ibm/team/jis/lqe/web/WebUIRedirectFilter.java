/*
 * Sends visitors to a landing page once the application is running. When the "lqe.appState"
 * context attribute is READY_FOR_BUSINESS, every HTTP request passing this filter is redirected:
 * admins go to /web/admin/home and everyone else goes to /web/query, both relative to the
 * application root URL. In any other state, or for non-HTTP traffic, the request goes down the
 * chain unchanged.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.jis.lqe.auth.inbound.IExtendedPrincipal;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.security.Principal;
import java.text.MessageFormat;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebUIRedirectFilter implements Filter {
    private FilterConfig filterConfig;

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        this.filterConfig= filterConfig;
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
        if(request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            ServletContext sc= filterConfig.getServletContext();

            if(sc.getAttribute("lqe.appState")==Constants.AppState.READY_FOR_BUSINESS) { //$NON-NLS-1$
                Principal p= ((HttpServletRequest)request).getUserPrincipal();

                // Only an IExtendedPrincipal that reports admin gets the admin page. A missing
                // principal or any other principal type is treated as a regular user.
                if(p!=null && p instanceof IExtendedPrincipal && ((IExtendedPrincipal)p).isAdmin()) {
                    ((HttpServletResponse)response).sendRedirect(MessageFormat.format("{0}/web/admin/home", HttpRequestUtil.getAppRootUrl((HttpServletRequest)request))); //$NON-NLS-1$
                } else {
                    ((HttpServletResponse)response).sendRedirect(MessageFormat.format("{0}/web/query", HttpRequestUtil.getAppRootUrl((HttpServletRequest)request))); //$NON-NLS-1$
                }
                // In the ready state this filter never passes the request down the chain.
                return;
            }
        }

        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {}
}
