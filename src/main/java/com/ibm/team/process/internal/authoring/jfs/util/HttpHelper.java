package com.ibm.team.process.internal.authoring.jfs.util;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;

/**
 * Provide some low level functions.
 */
public class HttpHelper {
	public static final String HEADER_ETAG = "ETag"; //$NON-NLS-1$
	public static final String HEADER_PATH = "Path"; //$NON-NLS-1$
	
	public static final String PARAMETER_UPDATE_TYPE = "updateType";
	public static final String PARAMETER_BYFORCE = "byForce";
	public static final String PARAMETER_LANGUAGE = "lang";
	public static final String PARAMETER_SEARCH_STRING = "searchString";
	public static final String UPDATE_TYPE_PARTIAL = "partial";
	
	/**
	 * The WebDAV "Locked" status, which HttpServletResponse has no constant for.
	 */
	public static final int SC_LOCKED = 423;

	/**
	 * @param request
	 * @return the user id if the user has been authenticated - otherwise, null.
	 */
	public static String getUserId(HttpServletRequest request) {
		Principal principal = request.getUserPrincipal();
		if (principal == null)
			return null;
		return principal.getName();
	}
	
	/**
	 * Peel off resource ID to the last segment (path is assumed to be terminated with resource ID).
	 * @param resourceUri
	 * @return the resource ID or null
	 */
	public static String getResourceId(String resourceUri) {
		// Query strings are not removed. For example, "a/b/c" gives "c", while "a/b/" and "abc"
		// give null.
		int lastIndex = resourceUri.lastIndexOf('/');
		if (lastIndex == -1 || lastIndex >= resourceUri.length() - 1)
			return null;
		return resourceUri.substring(lastIndex+1);
	}
}
