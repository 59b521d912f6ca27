/*
 * Lets requests through only while the application state is configuration mode, and marks each one
 * with the attribute that makes DelegatedAuthFilter skip authentication. In any other state it
 * answers 403, adding a localized explanation only for the registration servlet path.
 */
package com.ibm.team.jis.lqe.jazz.delegatedauth;

import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigModeOnlyFilter implements Filter {

    private FilterConfig filterConfig;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;

    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        if (filterConfig.getServletContext().getAttribute("lqe.appState") == Constants.AppState.CONFIGURATION_MODE) {
            // DelegatedAuthFilter checks this exact attribute name and value, so both must stay
            // the same in the two filters.
            request.setAttribute("com.ibm.team.jis.lqe.disableDelegatedAuth", Boolean.TRUE);
            chain.doFilter(request, response);
        } else {
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
            // Other paths get the 403 with an empty body.
            if (((HttpServletRequest) request).getServletPath().equals("/jts-registration")) {
                response.getWriter().print(Messages.getClientString("ConfigModeOnlyFilter.jtsRegistrationDisabled",
                        (HttpServletRequest) request));
            }
        }
    }

    public void destroy() {

    }

}
