package com.ibm.team.integration.core.common.http;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import com.ibm.team.jfs.app.http.util.HttpParseUtil;

/**
 * Reads the headers of servlet requests, through {@link HttpParseUtil}.
 */
public final class ServletRequestUtil {

	private ServletRequestUtil() {
	}

	/**
	 * @return whether the request's Accept headers accept the media type (with those parameters;
	 *         null asks for none)
	 * @see HttpParseUtil#isMimeTypeAcceptable(HttpServletRequest, String, Collection)
	 */
	public static boolean isMimeTypeAcceptable(HttpServletRequest request, String mimeType, Collection<String> parameters) {
		return HttpParseUtil.isMimeTypeAcceptable(request, mimeType, parameters);
	}
}
