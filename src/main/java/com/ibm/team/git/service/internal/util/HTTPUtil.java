package com.ibm.team.git.service.internal.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query string, Accept header and URL-safe Base64 helpers of the Git service.
 */
public class HTTPUtil {

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$
	private static final String HTML_MEDIA_TYPE = "text/html"; //$NON-NLS-1$
	private static final String COMPACT_MEDIA_TYPE = "application/x-oslc-compact+xml"; //$NON-NLS-1$

	/**
	 * Reads a query string (without '?'): parameters separated by '&amp;', each a name, '=' and a
	 * value; a parameter without '=' has the empty value. Names and values are decoded.
	 *
	 * @return the values of each name, in the order given; empty for a null or empty query
	 */
	public static Map<String, List<String>> getQueryMap(String query) {
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		if (query == null) {
			return map;
		}
		for (String parameter : query.split("&")) { //$NON-NLS-1$
			if (parameter.length() == 0) {
				continue;
			}
			int equals = parameter.indexOf('=');
			String name = decode(equals == -1 ? parameter : parameter.substring(0, equals));
			String value = equals == -1 ? "" : decode(parameter.substring(equals + 1)); //$NON-NLS-1$
			List<String> values = map.get(name);
			if (values == null) {
				values = new ArrayList<String>();
				map.put(name, values);
			}
			values.add(value);
		}
		return map;
	}

	/**
	 * Turns standard Base64 text into its URL-safe form (RFC 4648, section 5): '+' becomes '-',
	 * '/' becomes '_', and the '=' padding is dropped, so the text needs no escaping in a URL.
	 */
	public static String base64UrlEncode(String base64) {
		if (base64 == null) {
			return null;
		}
		int end = base64.length();
		while (end > 0 && base64.charAt(end - 1) == '=') {
			end--;
		}
		return base64.substring(0, end).replace('+', '-').replace('/', '_');
	}

	/**
	 * Undoes {@link #base64UrlEncode(String)}: '-' becomes '+', '_' becomes '/', and the '='
	 * padding is put back so that the length is a multiple of four.
	 */
	public static String base64UrlDecode(String base64Url) {
		if (base64Url == null) {
			return null;
		}
		StringBuilder b = new StringBuilder(base64Url.replace('-', '+').replace('_', '/'));
		while (b.length() % 4 != 0) {
			b.append('=');
		}
		return b.toString();
	}

	/**
	 * @param accept the Accept header of a request, or null
	 * @return whether the request accepts HTML (text/html), so that a page is answered
	 */
	public static boolean isHTMLRequest(String accept) {
		return accepts(accept, HTML_MEDIA_TYPE);
	}

	/**
	 * @param accept the Accept header of a request, or null
	 * @return whether the request asks for the OSLC compact rendering of a resource
	 *         (application/x-oslc-compact+xml), with which a link's preview is shown
	 */
	public static boolean isPreviewRequest(String accept) {
		return accepts(accept, COMPACT_MEDIA_TYPE);
	}

	/**
	 * Whether one of the media ranges of an Accept header (separated by ',', each with its
	 * parameters after ';') names the media type, ignoring case.
	 */
	private static boolean accepts(String accept, String mediaType) {
		if (accept == null) {
			return false;
		}
		for (String range : accept.split(",")) { //$NON-NLS-1$
			int semicolon = range.indexOf(';');
			String type = (semicolon == -1 ? range : range.substring(0, semicolon)).trim();
			if (type.equalsIgnoreCase(mediaType)) {
				return true;
			}
		}
		return false;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
