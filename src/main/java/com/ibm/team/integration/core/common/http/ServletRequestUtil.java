package com.ibm.team.integration.core.common.http;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the headers of servlet requests.
 */
public final class ServletRequestUtil {

	private static final String ANY_TYPE = "*/*"; //$NON-NLS-1$

	private ServletRequestUtil() {
	}

	/**
	 * Tells whether the request's Accept header lets the response be of the media type: the type
	 * itself, its "type/*" range or "*&#47;*" is listed without a quality of 0.
	 *
	 * @param request the request
	 * @param mimeType the media type of the response, e.g. "application/json"
	 * @param defaultAccept the Accept value to go by when the request has no Accept header; with
	 *            null, a request without the header accepts every type
	 */
	public static boolean isMimeTypeAcceptable(HttpServletRequest request, String mimeType, String defaultAccept) {
		String accept = request.getHeader("Accept"); //$NON-NLS-1$
		if (accept == null || accept.trim().length() == 0) {
			accept = defaultAccept != null ? defaultAccept : ANY_TYPE;
		}
		String wanted = mimeType.trim().toLowerCase(Locale.ENGLISH);
		int slash = wanted.indexOf('/');
		String wantedRange = slash < 0 ? wanted : wanted.substring(0, slash) + "/*"; //$NON-NLS-1$
		for (String item : accept.split(",")) { //$NON-NLS-1$
			String[] parts = item.split(";"); //$NON-NLS-1$
			String range = parts[0].trim().toLowerCase(Locale.ENGLISH);
			if (!range.equals(wanted) && !range.equals(wantedRange) && !range.equals(ANY_TYPE)) {
				continue;
			}
			if (!hasZeroQuality(parts)) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasZeroQuality(String[] parts) {
		for (int i = 1; i < parts.length; i++) {
			String parameter = parts[i].trim();
			if (parameter.startsWith("q=") || parameter.startsWith("Q=")) { //$NON-NLS-1$ //$NON-NLS-2$
				try {
					return Double.parseDouble(parameter.substring(2).trim()) <= 0;
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}
		return false;
	}
}
