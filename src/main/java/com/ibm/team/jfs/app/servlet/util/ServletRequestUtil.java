package com.ibm.team.jfs.app.servlet.util;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import com.ibm.team.jfs.app.http.util.HttpParseUtil;

/**
 * Reads a servlet request's headers and negotiates its content: the work is done by
 * {@link HttpParseUtil}, which this class joins under the name its callers use.
 */
public final class ServletRequestUtil {

	private ServletRequestUtil() {
	}

	/**
	 * @return null when the request has no such header, otherwise its values comma-separated
	 * @see HttpParseUtil#getHeaderValue(String, HttpServletRequest)
	 */
	public static String getHeaderValue(String headerName, HttpServletRequest request) {
		return HttpParseUtil.getHeaderValue(headerName, request);
	}

	/**
	 * @return whether the request's Accept headers accept the media type (with those parameters)
	 * @see HttpParseUtil#isMimeTypeAcceptable(HttpServletRequest, String, Collection)
	 */
	public static boolean isMimeTypeAcceptable(HttpServletRequest request, String mimeType, Collection<String> parameters) {
		return HttpParseUtil.isMimeTypeAcceptable(request, mimeType, parameters);
	}

	/**
	 * @return whether the request's Content-Type is the media type (with those parameters)
	 * @see HttpParseUtil#isMimeTypeMatchesContentType(HttpServletRequest, String, Collection)
	 */
	public static boolean isMimeTypeMatchesContentType(HttpServletRequest request, String mimeType, Collection<String> parameters) {
		return HttpParseUtil.isMimeTypeMatchesContentType(request, mimeType, parameters);
	}

	/**
	 * @return whether the request's Accept-Charset headers accept the character set
	 * @see HttpParseUtil#isCharsetAcceptable(HttpServletRequest, String)
	 */
	public static boolean isCharsetAcceptable(HttpServletRequest request, String charset) {
		return HttpParseUtil.isCharsetAcceptable(request, charset);
	}
}
