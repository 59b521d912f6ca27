/*
 * Serves GET requests by forwarding them internally to the same path under /WEB-INF, answering 404
 * instead when the path contains a parent-directory segment.
 */
package com.ibm.team.rtc.web.internal;

import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RTCWebAppDispatchService extends TeamRawService implements IRTCWebAppDispatchService {
	
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			String requestURI = request.getRequestURI();
			String contextPath = request.getContextPath();
			// Uses the raw request URI minus the context path, so percent-escapes are still
			// encoded here and isWithinPrefix has to decode the ones it checks.
			String undecodedPathInfo = requestURI.substring(contextPath.length());

			if (!isWithinPrefix(undecodedPathInfo)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			request.getRequestDispatcher(PREFIX + undecodedPathInfo).forward(request, response);
		} catch (ServletException e) {
			// Wrapped because perform_GET may only throw IOException.
			throw new IOException(e);
		}
	}
	
	private static boolean isWithinPrefix(String path) {
		// Turns %2e into a dot and %2f, %5c or a backslash into a slash, case-insensitively, then
		// drops any ;parameter from each segment. Example: /a/%2E%2E;x/b gives segments a, ..;x
		// and b, and ..;x trims to .., so the check returns false.
		String normalized = path.replaceAll("(?i)%2e", ".").replaceAll("(?i)%2f|%5c|\\\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (String segment : normalized.split("/")) { //$NON-NLS-1$
			int semicolon = segment.indexOf(';');
			if (semicolon != -1) {
				segment = segment.substring(0, semicolon);
			}
			if (segment.equals("..")) { //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}
	
	private static final String PREFIX = "/WEB-INF"; //$NON-NLS-1$
}
