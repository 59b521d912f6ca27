/*
 * Rejects every request with 403 and a localized plain-text message unless the servlet context
 * attribute "lqe.appState" is UPGRADE_MODE. In upgrade mode, the request continues down the chain
 * unchanged.
 */
package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.nls.Messages;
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

/**
 * This filter is applied to API endpoints that should only be available in upgrade mode.
 */
public class UpgradeModeOnlyFilter implements Filter {

	private FilterConfig filterConfig;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        ServletContext context = filterConfig.getServletContext();
        // A missing state attribute is null and counts as not being in upgrade mode, so the
        // request is refused.
        if (context.getAttribute("lqe.appState") != Constants.AppState.UPGRADE_MODE) {
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.setContentType("text/plain");
            // The product name is passed as the message's single format argument.
            response.getWriter().write(
                    MessageFormat.format(Messages.getClientString("UpgradeModeOnlyFilter.unavailable", (HttpServletRequest) request), "Lifecycle Query Engine"));
            // Flushing commits the 403 status and body before returning without calling the chain.
            response.flushBuffer();
			return;
		}

		chain.doFilter(request, response);
	}

    @Override
    public void destroy() {
        //do nothing
    }
}
