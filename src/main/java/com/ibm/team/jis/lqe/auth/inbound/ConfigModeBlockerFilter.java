package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.net.URI;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ConfigModeBlockerFilter is a servlet filter used to block access when the webui otherwise is in config mode e.g.
 * when the configuration settings are not complete or there are other errors that warrant the configuration mode access
 * temporarily.
 * 
 */
public class ConfigModeBlockerFilter implements Filter {

    private FilterConfig filterConfig;

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    /**
     * {@inheritDoc}
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        // Acts only in CONFIGURATION_MODE; in every other state requests pass straight on.
        if (filterConfig.getServletContext().getAttribute("lqe.appState") == Constants.AppState.CONFIGURATION_MODE) {
            // Casts are unchecked, so a non-HTTP request in config mode throws ClassCastException.
            HttpServletRequest req = (HttpServletRequest) request;
            HttpServletResponse res = (HttpServletResponse) response;
            // Derive the path below the context root from the request URL.
            String path = URI.create(req.getRequestURL().toString()).getPath().substring(req.getContextPath().length());
            // The context root itself, with or without a trailing slash, redirects to the config
            // page: for context path "/lqe", both "/lqe" and "/lqe/" leave "" or "/".
            if (path == null || path.equals("") || path.equals("/")) { //$NON-NLS-1$ //$NON-NLS-2$ 
                res.sendRedirect(HttpRequestUtil.getAppRootUrl(req) + "/web/admin/config");
                return;
            } else {
                // Other paths get 403 unless the request carries disableInboundAuth as
                // Boolean.TRUE, which ConfigModeOnlyFilter sets, so that filter has to run earlier
                // for paths meant to stay open.
                Object authDisabled = request.getAttribute("com.ibm.team.jis.lqe.disableInboundAuth");
                if (authDisabled == null || !(authDisabled instanceof Boolean) || (Boolean) authDisabled == false) {
                    ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
                    return;
                }
            }
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
        // NOP
    }
}
