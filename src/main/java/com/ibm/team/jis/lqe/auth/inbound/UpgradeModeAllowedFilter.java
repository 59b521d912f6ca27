package com.ibm.team.jis.lqe.auth.inbound;

import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.security.Principal;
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
 * This filter checks to see if we are in upgrade mode. If we are in upgrade mode and the user is an admin, then forward the request up the filter chain and set a
 * special flag to allow access only to those APIs used exclusively for upgrades.
 */
public class UpgradeModeAllowedFilter implements Filter {

    private FilterConfig filterConfig;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        ServletContext context = filterConfig.getServletContext();
        // This is an identity comparison with the enum constant. Any other app state, or none,
        // goes straight to the chain at the end.
        if (context.getAttribute("lqe.appState") == Constants.AppState.UPGRADE_MODE) {
            Principal principal = ((HttpServletRequest) request).getUserPrincipal();
            // In upgrade mode only an admin IExtendedPrincipal gets through. A null principal or a
            // plain container principal is refused.
            if (principal != null && principal instanceof IExtendedPrincipal && ((IExtendedPrincipal) principal).isAdmin()) {
                // The flag is set before the chain runs, so a UpgradeModeBlockerFilter later in
                // the chain lets this request pass.
                request.setAttribute("com.ibm.team.jis.lqe.upgradeOnly", Boolean.TRUE);
                chain.doFilter(request, response);
                return;
            }
            ((HttpServletResponse) response).setStatus(HttpServletResponse.SC_FORBIDDEN);
            response.setContentType("text/plain");
            response.getWriter().write(
                    MessageFormat.format(Messages.getClientString("UpgradeModeBlockerFilter.forbidden", (HttpServletRequest) request), "Lifecycle Query Engine"));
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
