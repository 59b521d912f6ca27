/*
 * Keeps the web UI on the matching admin page while the application is in a special state. When
 * the "lqe.appState" servlet context attribute is CONFIGURATION_MODE, any HTTP request whose
 * servlet path is not /web/admin/config is redirected there, relative to the application root URL.
 * UPGRADE_MODE does the same for /web/admin/upgrade. Any other state, and any non-HTTP request or
 * response, passes straight down the chain. The container must call init first, because doFilter
 * reads the context through the stored config.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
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

public class WebUIMaintenanceModeFilter implements Filter {
    private FilterConfig filterConfig;

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        this.filterConfig= filterConfig;
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException {
        if(request instanceof HttpServletRequest && response instanceof HttpServletResponse) {
            ServletContext sc= filterConfig.getServletContext();
            String servletPath= ((HttpServletRequest)request).getServletPath();

            // The state is compared by identity against the enum constant. A null servlet path
            // counts as "not the config page" and is redirected.
            if(sc.getAttribute("lqe.appState")==Constants.AppState.CONFIGURATION_MODE && //$NON-NLS-1$
               (servletPath==null || !servletPath.equals("/web/admin/config"))) //$NON-NLS-1$
            {
                ((HttpServletResponse)response).sendRedirect(MessageFormat.format("{0}/web/admin/config", //$NON-NLS-1$
                        HttpRequestUtil.getAppRootUrl((HttpServletRequest)request)));
                // Returning without calling the chain means the redirected request is never
                // handled by the rest of the application.
                return;
            } else if(sc.getAttribute("lqe.appState")==Constants.AppState.UPGRADE_MODE && //$NON-NLS-1$
                      (servletPath==null || !servletPath.equals("/web/admin/upgrade"))) //$NON-NLS-1$
            {
                ((HttpServletResponse)response).sendRedirect(MessageFormat.format("{0}/web/admin/upgrade", //$NON-NLS-1$
                        HttpRequestUtil.getAppRootUrl((HttpServletRequest)request)));
                return;
            }
        }

        // Reached when no redirect applies.
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {}
}
