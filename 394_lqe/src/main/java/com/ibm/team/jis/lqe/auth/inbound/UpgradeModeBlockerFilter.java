/*
 * Gates every request while the servlet context attribute "lqe.appState" holds UPGRADE_MODE. A
 * request for the bare application root is redirected to the upgrade page. A request carrying a
 * true inbound-auth-disabled or upgrade-only request attribute continues down the chain. Any other
 * request gets a 503 with a localized plain-text message. Outside upgrade mode, requests pass
 * straight through. init must run before doFilter, because doFilter reads the stored filter
 * configuration.
 */
package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.net.URI;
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

public class UpgradeModeBlockerFilter implements Filter {

    private FilterConfig filterConfig;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        ServletContext context = filterConfig.getServletContext();
        // Enum constants are singletons, so an identity comparison is enough; a missing attribute
        // is null, never matches, and the request skips all checks.
        if (context.getAttribute("lqe.appState") == Constants.AppState.UPGRADE_MODE) {
            HttpServletRequest req = (HttpServletRequest) request;
            HttpServletResponse res = (HttpServletResponse) response;
            String requestUrl = req.getRequestURL().toString();
            int contextLen = req.getContextPath().length();
            String relativePath = URI.create(requestUrl).getPath().substring(contextLen);
            if (relativePath == null || relativePath.equals("") || relativePath.equals("/")) {
                // redirect to the upgrade page
                res.sendRedirect(HttpRequestUtil.getAppRootUrl(req) + "/web/admin/upgrade");
                // Returning here keeps the chain from running after the redirect has been
                // committed.
                return;
            }
            // requests with inbound auth disabled pass through
            Object allowOverride = request.getAttribute("com.ibm.team.jis.lqe.disableInboundAuth");
            // The empty statement lets a true Boolean fall through to the chain call; a false or
            // non-Boolean value counts as unset.
            if (allowOverride != null && allowOverride instanceof Boolean && (Boolean) allowOverride)
                ;
            else {
                // UpgradeModeAllowedFilter sets this attribute to TRUE for admin principals in
                // upgrade mode, so their requests get through here.
                Object only = request.getAttribute("com.ibm.team.jis.lqe.upgradeOnly");
                if (only != null && only instanceof Boolean && (Boolean) only)
                    ;
                else {
                    ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
                    response.setContentType("text/plain");
                    response.getWriter().write(
                            MessageFormat.format(Messages.getClientString("UpgradeModeBlockerFilter.unavailable", (HttpServletRequest) request),
                                    "Lifecycle Query Engine"));
                    // Flushing commits the 503 status and message before returning without
                    // invoking the chain.
                    response.flushBuffer();
                    return;
                }
            }
        }

        // Reached outside upgrade mode, or when one of the request attributes allowed the request.
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
        //do nothing
    }
}
