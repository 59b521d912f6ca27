/*
 * During upgrade mode, redirects requests for the application root to the upgrade admin page and
 * refuses every other request with 503 unless an earlier filter marked it as exempt. In any other
 * state it passes requests on unchanged. A request is exempt when either
 * "com.ibm.team.jis.lqe.disableInboundAuth" or "com.ibm.team.jis.lqe.upgradeOnly" is Boolean.TRUE.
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

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;

public class UpgradeModeBlockerFilter implements Filter {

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
		if (Constants.AppState.UPGRADE_MODE == appState) {
			HttpServletRequest req = (HttpServletRequest)request;
			HttpServletResponse res = (HttpServletResponse)response;
            String original = req.getRequestURL().toString();
            int contextRoot = req.getContextPath().length();
            // The path is taken from the full request URL and the context path's length is cut off
            // the front; for example, path "/lqe/" with context path "/lqe" (length 4) gives "/".
            String  servletPath = URI.create(original).getPath().substring(contextRoot);
            // Both "" and "/" count as the root, as with "/lqe" and "/lqe/" under context "/lqe";
            // these requests are redirected rather than refused.
            if (servletPath == null || servletPath.equals("") || servletPath.equals("/")) { //$NON-NLS-1$ //$NON-NLS-2$
				// send user to the upgrade page
                res.sendRedirect(new StringBuilder(String.valueOf(HttpRequestUtil.getAppRootUrl(req))).append("/web/admin/upgrade").toString());
				return;
			}

			Object authDisabled = request.getAttribute("com.ibm.team.jis.lqe.disableInboundAuth");
			// Any value other than Boolean.TRUE, including null or a non-Boolean, counts as not
			// set, and the same holds for the upgrade-only check below.
			if (authDisabled == null || !(authDisabled instanceof Boolean) || !((Boolean)authDisabled).booleanValue()) {
				Object allow = request.getAttribute("com.ibm.team.jis.lqe.upgradeOnly");
				if (allow == null || !(allow instanceof Boolean) || !((Boolean)allow).booleanValue()) {
				    ((HttpServletResponse)response).setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
	                response.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString()); //$NON-NLS-1$
	                response.getWriter().write(MessageFormat.format(Messages.getClientString("UpgradeModeBlockerFilter.unavailable", (HttpServletRequest)request), "Lifecycle Query Engine")); //$NON-NLS-1$
	                // Flushing commits the 503 status and message before returning without calling
	                // the chain.
	                response.flushBuffer();
	                return;
				}
			}
		}
		chain.doFilter(request, response);
	}
	
	public void destroy() {
		// do nothing
	}
}
