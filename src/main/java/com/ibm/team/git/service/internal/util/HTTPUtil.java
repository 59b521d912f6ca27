package com.ibm.team.git.service.internal.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query string and URL-safe Base64 helpers of the Git service.
 */
public class HTTPUtil {

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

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

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
