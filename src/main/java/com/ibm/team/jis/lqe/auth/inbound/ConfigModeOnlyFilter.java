package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ConfigModeOnlyFilter is a servlet filter used only to allow access when the webui otherwise is in config mode
 * e.g. when something has gone wrong and we need to switch into config mode temporarily. It allows the webui to be run
 * with no authentication at all.
 * 
 */
public class ConfigModeOnlyFilter implements Filter {

    private FilterConfig filterConfig;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    /**
     * {@inheritDoc}
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        // In config mode the request is marked so that InboundAuthFilter and
        // ConfigModeBlockerFilter let it through with no authentication.
        if (filterConfig.getServletContext().getAttribute("lqe.appState") == Constants.AppState.CONFIGURATION_MODE) {
            request.setAttribute("com.ibm.team.jis.lqe.disableInboundAuth", Boolean.TRUE);
            chain.doFilter(request, response);
        } else {
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
            // Provide some error text if the user is trying to do JTS registration.
            if (((HttpServletRequest) request).getServletPath().equals("/jts-registration")) {
                // Outside config mode the chain stops with 403; only the /jts-registration servlet
                // path gets an explanatory body, with the product name filled into the message.
                response.getWriter().print(
                        MessageFormat.format(
                                Messages.getClientString("ConfigModeOnlyFilter.jtsRegistrationDisabled",
                                        (HttpServletRequest) request), "Lifecycle Query Engine")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
    }

    public void destroy() {
        // NOP
    }
}
