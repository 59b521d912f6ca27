package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Once the application is ready for business, disallows access unless the user is an administrator (JazzAdmins).
 */
public class AdminFilter implements Filter {

	private FilterConfig filterConfig;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// Until the app state is READY_FOR_BUSINESS, every request passes with no admin check.
		// That includes an unset state. The state is compared by reference.
		if (filterConfig.getServletContext().getAttribute("lqe.appState") != Constants.AppState.READY_FOR_BUSINESS) {
			chain.doFilter(request, response);
			return;
		}
		// Non-HTTP traffic is never checked for admin rights.
		if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse)) {
			// not something we can process so just continue with the filter chain
			chain.doFilter(request, response);
			return;
		}
		Principal p = ((HttpServletRequest) request).getUserPrincipal();
		// Unauthenticated users and non-admins both get a 403 with a plain-text message. The chain
		// is not continued.
		if (p == null || !AuthConfigHelper.isAdmin(p)) {
			((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
			response.setContentType("text/plain");
			response.getWriter().write(Messages.getClientString("WebUIServlet.adminAccessForbidden", (HttpServletRequest) request));
			// Commits the 403 so the response is sent even though the chain stops here.
			response.flushBuffer();
			return;
		}
		// user is admin, continue with normal filter chain
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
		// do nothing
	}

}
