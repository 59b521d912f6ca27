/*
 * Unlike ConfigModeOnlyFilter, it never blocks and always passes the request on. Only during
 * configuration mode, or while initialization is in progress, does it set the attribute that makes
 * InboundAuthFilter skip authentication; in any other state the request is authenticated as usual
 * further down the chain.
 */
package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ConfigModeAllowedFilter implements Filter {

    private FilterConfig filterConfig;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException
    {
        ServletContext sc = filterConfig.getServletContext();
        Object appState = sc.getAttribute("lqe.appState");
        if (Constants.AppState.CONFIGURATION_MODE == appState || Constants.AppState.INIT_IN_PROGRESS == appState) {
            request.setAttribute("com.ibm.team.jis.lqe.disableInboundAuth",
                    Boolean.TRUE);
        }
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
        // do nothing
    }
}
