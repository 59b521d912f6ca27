package com.ibm.team.vvc.shared.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Contains methods for constructing/appending/parsing URLs.
 *
 */
public final class UrlUtils {

	/**
	 * Utility method to simplify appending URL parameter(s). Caution: Does NOT
	 * parse the string to determine if this parameter already exists!!!
	 *
	 * @param encode
	 *            if true, the value is URL-encoded according to UTF-8
	 */
	public static String appendParamToUrl(String originalUrl, String paramName, String paramValue, boolean encode) {
		// If any argument is null, originalUrl is returned unchanged, and that may itself be null.
		if (originalUrl == null || paramName == null || paramValue == null)
			return originalUrl;

		try {
			if (encode) {
				// Only the value is form-encoded, so a space becomes '+'; paramName is never
				// encoded.
				paramValue = URLEncoder.encode(paramValue, "UTF-8"); //$NON-NLS-1$
			}

			StringBuilder buffer = new StringBuilder(originalUrl);
			// A URL ending in '?' gets no separator: "a?" gives "a?x=1", while "a?b=2" gives
			// "a?b=2&x=1".
			int queryStartIndex = originalUrl.lastIndexOf('?');
			if (queryStartIndex < 0)
				buffer.append('?');
			else if (queryStartIndex != originalUrl.length() - 1)
				// there was already at least ONE parameter
				buffer.append('&');

			buffer.append(paramName).append('=').append(paramValue);
			return buffer.toString();
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to be reached.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Append a URL segment to a base URL
	 */
	public static String appendSegmentToUrl(String base, String segment) {
		if (base == null || segment == null)
			return base;

		StringBuilder buffer = new StringBuilder();
		// if query args are present, insert before ?
		int qArgsPos = base.indexOf('?');
		final int insertSegmentPos;
		final String qArgs;
		if (qArgsPos < 0) {
			buffer.append(base);
			insertSegmentPos = base.length();
			qArgs = null;
		} else {
			buffer.append(base, 0, qArgsPos);
			insertSegmentPos = qArgsPos;
			qArgs = base.substring(qArgsPos);
		}
		// A slash is added only when the base lacks one. For example "a/b?q=1" plus "c" gives
		// "a/b/c?q=1", and an empty base gives "/c". A segment that starts with '/' still doubles
		// it.
		if (insertSegmentPos == 0 || buffer.charAt(insertSegmentPos - 1) != '/')
			buffer.append('/');
		buffer.append(segment);
		if (qArgs != null)
			buffer.append(qArgs);

		return buffer.toString();
	}

	/**
	 * Returns a prefix portion of an absolute URI based on its authority
	 * component (if present); otherwise, simply returns the supplied URI.
	 *
	 * For example, given "https://host.example/collab/p/build/artifacts/pom.xml" this method would return "https://host.example/collab/".
	 *
	 * Given "urn:toe:jfs:123-456-789" the method would simply return the original URI.
	 */
	public static String getPrefix(String uri) {
		int pos = -1, nextPos = -1;
		if ((pos = uri.indexOf("://")) != -1 && (pos = uri.indexOf('/', pos + 4)) != -1  && (nextPos = uri.indexOf('/', pos + 1)) != -1)
				return uri.substring(0, nextPos + 1);
			else
				return uri;
	}

}
