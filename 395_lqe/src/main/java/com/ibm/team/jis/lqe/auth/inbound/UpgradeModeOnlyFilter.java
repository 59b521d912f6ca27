/*
 * Counterpart of UpgradeModeBlockerFilter: it lets requests through only while "lqe.appState"
 * holds the upgrade-mode state. In any other state it answers 403 Forbidden with a localized UTF-8
 * plain-text message and flushes the response, so nothing further in the chain runs.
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

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;

public class UpgradeModeOnlyFilter implements Filter {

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
		// The state is read on every request, so the filter opens and closes together with the
		// state change itself.
		if (Constants.AppState.UPGRADE_MODE != appState) {
            ((HttpServletResponse)response).setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString()); //$NON-NLS-1$
            response.getWriter().write(MessageFormat.format(Messages.getClientString("UpgradeModeOnlyFilter.unavailable", (HttpServletRequest)request), "Lifecycle Query Engine")); //$NON-NLS-1$
            // Flushing commits the status, headers and message before the early return.
            response.flushBuffer();
			return;
		}
		chain.doFilter(request, response);
	}
	
	public void destroy() {
		// do nothing
	}
}
