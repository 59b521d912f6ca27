/*
 * Routes web UI requests to JSP pages under /WEB-INF, chosen from the request's path info. GET
 * first checks the application state stored in the servlet context. In configuration mode only
 * /admin/config is served and every other GET is redirected there. Otherwise an empty or root path
 * redirects admins to the admin home page and everyone else to the query page. All remaining GETs
 * and every POST go through handleJspRequest, which normalizes the path, answers 403 to
 * delegated-auth users without the admin role on admin paths, and forwards to the matching JSP.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.jazz.delegatedauth.IDelegatedAuthPrincipal;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.Principal;
import java.text.MessageFormat;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebUIServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * The path fills {0}, so "/query" forwards to /WEB-INF/web/query.jsp.
	 */
	private static final String JSP_PATTERN = "/WEB-INF/web{0}.jsp"; //$NON-NLS-1$

	private static final String ADMIN_ONLY_PATHS[] = new String[] {
		"/admin" //$NON-NLS-1$
	};


	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String path = request.getPathInfo();
		ServletContext sc = getServletContext();

		// This is a reference comparison, so the context attribute must be the enum constant
		// itself.
		if (sc.getAttribute("lqe.appState") == Constants.AppState.CONFIGURATION_MODE) { //$NON-NLS-1$
			if (path != null && path.equals("/admin/config")) { //$NON-NLS-1$
				handleJspRequest(path, request, response);
			} else {
				// in config mode, redirect any page requests to config UI
				response.sendRedirect(MessageFormat.format("{0}/web/admin/config", HttpRequestUtil.getAppRootUrl(request))); //$NON-NLS-1$
			}
		} else {
			if (path == null || path.equals("/")) { //$NON-NLS-1$
				// Redirect users when they hit just /web/ to view either home (admins) or query (users)
				Principal p = request.getUserPrincipal();
				if (p instanceof IDelegatedAuthPrincipal && isAdmin((IDelegatedAuthPrincipal)p)) {
					response.sendRedirect(MessageFormat.format("{0}/web/admin/home", HttpRequestUtil.getAppRootUrl(request))); //$NON-NLS-1$
				} else {
					response.sendRedirect(MessageFormat.format("{0}/web/query", HttpRequestUtil.getAppRootUrl(request))); //$NON-NLS-1$
				}
			} else {
				handleJspRequest(path, request, response);
			}
		}
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		handleJspRequest(request.getPathInfo(), request, response);
	}

	private void handleJspRequest(String path, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Normalizing before the prefix check makes forms such as "//admin" or "/x/../admin" match
		// "/admin", and the checked form is the same path that is forwarded.
		path = normalizePath(path);
		// Check authorization for this URL
		for (String adminOnlyPath : ADMIN_ONLY_PATHS) {
			if (path.startsWith(adminOnlyPath)) {
				Principal p = request.getUserPrincipal();
				// Only principals of the delegated-auth type are checked for the role; any other
				// principal, or none, falls through to the forward.
				if (p instanceof IDelegatedAuthPrincipal && !isAdmin((IDelegatedAuthPrincipal)p)) {
					// Authenticated user is not authorized to access this path
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					response.setContentType("text/plain"); //$NON-NLS-1$
					response.getWriter().write(Messages.getClientString("WebUIServlet.adminAccessForbidden", request)); //$NON-NLS-1$
					// Flushing commits the 403 status and message before the early return.
					response.flushBuffer();
					return;
				}
				// Otherwise access to this path is allowed
				break;
			}
		}
		
		// Handle the request
		String destination = MessageFormat.format(JSP_PATTERN, path);
		RequestDispatcher rd = getServletContext().getRequestDispatcher(destination);
		rd.forward(request, response);
	}

	private static String normalizePath(String path) {
		// Collapses runs of slashes first, e.g. "/x//../admin" becomes "/x/../admin".
		String normalized = path.replaceAll("/{2,}", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// URI normalization drops "." and ".." segments, turning "/x/../admin" into "/admin";
			// its result is collapsed again in case doubled slashes remain.
			String resolved = new URI(null, null, normalized, null).normalize().getPath();
			if (resolved != null) {
				normalized = resolved.replaceAll("/{2,}", "/"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (URISyntaxException e) {
			// keep the path with repeated separators collapsed
		}
		return normalized;
	}

	private boolean isAdmin(IDelegatedAuthPrincipal p) {
		boolean isAdmin = false;
		if (p != null) {
			for (String role : p.getRoles()) {
				// The role name must match exactly, including case.
				if (role.equals("JazzAdmins")) { //$NON-NLS-1$
					isAdmin = true;
					break;
				}
			}
		}
		return isAdmin;
	}

	@Override
	protected String[] getAllowedMethods() {
		return new String[] {
			"GET", "POST" //$NON-NLS-1$ //$NON-NLS-2$
		};
	}
}
