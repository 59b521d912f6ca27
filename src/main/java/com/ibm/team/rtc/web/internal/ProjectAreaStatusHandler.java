/*
 * Checks a request's extra path for '+' characters and, when one is found, answers with a
 * permanent redirect to the same path with each '+' replaced by %20, keeping the query string. It
 * returns true only after setting that redirect; an empty path, a bare slash or a path without '+'
 * returns false and leaves the response untouched.
 */
package com.ibm.team.rtc.web.internal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.resource.IResourceLoaderStatusHandler;

public class ProjectAreaStatusHandler implements IResourceLoaderStatusHandler {
private static final char SLASH = '/';
private static final char QUESTION_MARK = '?';
private static final String PLUS = "+";
private static final String redirectPath = "/web";
	
	public ProjectAreaStatusHandler() {
	}

	public boolean checkStatus(HttpServletRequest request, HttpServletResponse response) {
		String projectAreaName = request.getPathInfo();
		
		// No project area name: nothing to handle.
		if (projectAreaName == null || projectAreaName.equals("") || projectAreaName.equals("/")) { //$NON-NLS-1$
			return false;
		}
		
		if (projectAreaName.charAt(0) == SLASH)
			projectAreaName = projectAreaName.substring(1);
		
		// Example: path info /My+Area with query x=1 gives status 301 and a Location of context
		// path, servlet path and /My%20Area?x=1. The redirect is built from the original path
		// info, not the trimmed copy.
		if (projectAreaName.indexOf(PLUS) != -1) {
			response.setStatus(301);
			String redirectedURL = request.getContextPath() + request.getServletPath() + request.getPathInfo().replace(PLUS, "%20"); //$NON-NLS-1$
			if (request.getQueryString() != null)
				redirectedURL += QUESTION_MARK + request.getQueryString();
			response.setHeader("Location", redirectedURL); //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unused")
	private void redirect(HttpServletRequest request, HttpServletResponse response) throws Exception {
		response.sendRedirect(request.getContextPath() + redirectPath); //$NON-NLS-1$
	}
}
