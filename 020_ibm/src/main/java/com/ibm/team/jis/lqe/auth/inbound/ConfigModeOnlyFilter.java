package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.SCUtil;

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

/**
 * Specifies that a resource is only available when the application is in configuration mode and does everything needed to put it into
 * configuration mode, e.g. disabling auth & csrf checks.
 */
public class ConfigModeOnlyFilter implements Filter {

	private FilterConfig filterConfig;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		ServletContext sc = filterConfig.getServletContext();
		Object appState = sc.getAttribute("lqe.appState");
		// Any state other than CONFIGURATION_MODE, including an unset one, is answered with 403
		// and the chain stops. In configuration mode the two request attributes are set before
		// chain.doFilter, so everything later in the chain sees them.
		if (appState != Constants.AppState.CONFIGURATION_MODE) {
			// not in CONFIGURATION_MODE - reject the request and do not continue the filter chain
			((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString()); //$NON-NLS-1$
			// Only /jts-registration gets an explanatory body. Other paths get an empty 403.
			if (((HttpServletRequest) request).getServletPath().equals("/jts-registration")) {
				// add a more detailed error message to the page
				if (sc.getAttribute("lqe.jdbcDataSource") == null) {
					response.getWriter().print(
							MessageFormat.format(
									Messages.getClientString("InboundAuthFilter.noDataSource", (HttpServletRequest) request), SCUtil.getAppTitle(sc))); //$NON-NLS-1$
				} else {
					response.getWriter().print(
							MessageFormat.format(
									Messages.getClientString("ConfigModeOnlyFilter.jtsRegistrationDisabled", (HttpServletRequest) request), SCUtil.getAppTitle(sc))); //$NON-NLS-1$
				}
			}
		} else {
			// force inbound auth to be ignored
			request.setAttribute("com.ibm.team.jis.lqe.disableInboundAuth", Boolean.TRUE);
			// disable the CSRF check
			request.setAttribute("com.ibm.team.jis.lqe.disableCSRFCheck", Boolean.TRUE);

			// continue with normal filter chain but with modifications
			chain.doFilter(request, response);
		}
	}

	@Override
	public void destroy() {
		// do nothing
	}

}
