package com.ibm.team.jfs.internal.app.servlet.util;

import java.net.URI;

/**
 * Splits request URIs into the servlet context they address and the path within that context.
 * The context is the first segment of the URI's path, such as "/jazz" in
 * "https://host:9443/jazz/service/x".
 */
public class ServletUtil {

	private ServletUtil() {
		// static methods only
	}

	/**
	 * @param uri an absolute URI or a path starting with '/'
	 * @return the context path of the URI, such as "/jazz"; "" when the path is empty or "/"
	 */
	public static String getContext(String uri) {
		return getContext(URI.create(uri));
	}

	/**
	 * @return the context path of the URI, such as "/jazz"; "" when the path is empty or "/"
	 */
	public static String getContext(URI uri) {
		String path = uri.getRawPath();
		if (path == null || path.length() <= 1) {
			return ""; //$NON-NLS-1$
		}
		int end = path.indexOf('/', 1);
		return end == -1 ? path : path.substring(0, end);
	}

	/**
	 * @param uri an absolute URI or a path starting with '/'
	 * @param context the context path of the URI, such as "/jazz" (see {@link #getContext(String)})
	 * @param includeQuery whether the query of the URI is kept ("path?query")
	 * @return the path of the URI below the context, without the slash it starts with, still
	 *         encoded; "" when the URI addresses the context itself
	 * @throws IllegalArgumentException if the path of the URI is not within the context
	 */
	public static String getContextRelativePath(String uri, String context, boolean includeQuery) {
		URI parsed = URI.create(uri);
		String path = parsed.getRawPath() == null ? "" : parsed.getRawPath(); //$NON-NLS-1$
		if (!path.startsWith(context) || (path.length() > context.length() && path.charAt(context.length()) != '/')) {
			throw new IllegalArgumentException("The path " + path + " is not within the context " + context); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String relativePath = path.substring(context.length());
		if (relativePath.startsWith("/")) { //$NON-NLS-1$
			relativePath = relativePath.substring(1);
		}
		if (includeQuery && parsed.getRawQuery() != null) {
			relativePath = relativePath + '?' + parsed.getRawQuery();
		}
		return relativePath;
	}
}
