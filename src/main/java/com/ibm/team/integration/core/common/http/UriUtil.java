package com.ibm.team.integration.core.common.http;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds and compares the URIs of requests.
 */
public final class UriUtil {

	private UriUtil() {
	}

	/**
	 * @return the absolute URI of the request's web application: scheme, host, port (left out
	 *         when it is the scheme's default) and context path, e.g. "https://host:9443/app"
	 */
	public static String getAbsoluteContextUri(HttpServletRequest request) {
		String scheme = request.getScheme();
		int port = request.getServerPort();
		StringBuilder uri = new StringBuilder();
		uri.append(scheme).append("://").append(request.getServerName()); //$NON-NLS-1$
		boolean defaultPort = port <= 0 || ("http".equalsIgnoreCase(scheme) && port == 80) //$NON-NLS-1$
				|| ("https".equalsIgnoreCase(scheme) && port == 443); //$NON-NLS-1$
		if (!defaultPort) {
			uri.append(':').append(port);
		}
		String contextPath = request.getContextPath();
		if (contextPath != null) {
			uri.append(contextPath);
		}
		return uri.toString();
	}

	/**
	 * @return the absolute URI of the path in the request's web application: the context URI, a
	 *         slash and the path (without a leading slash of its own)
	 */
	public static String getAbsoluteContextUri(HttpServletRequest request, String path) {
		String contextUri = getAbsoluteContextUri(request);
		if (path == null || path.isEmpty()) {
			return contextUri;
		}
		return path.startsWith("/") ? contextUri + path : contextUri + '/' + path; //$NON-NLS-1$
	}

	/**
	 * Reads the parameters of a query string or fragment ("a=1&b=2&a=3").
	 *
	 * @param raw the query, without the leading "?" or "#"; null gives no parameters
	 * @param decode whether names and values are URL-decoded (UTF-8)
	 * @return the values of each parameter, in the order they come
	 */
	public static Map<String, String[]> parseQueryParameters(String raw, boolean decode) {
		Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) { //$NON-NLS-1$
				if (pair.isEmpty()) {
					continue;
				}
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1); //$NON-NLS-1$
				if (decode) {
					name = decode(name);
					value = decode(value);
				}
				List<String> list = values.get(name);
				if (list == null) {
					list = new ArrayList<String>(1);
					values.put(name, list);
				}
				list.add(value);
			}
		}
		Map<String, String[]> result = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, List<String>> entry : values.entrySet()) {
			result.put(entry.getKey(), entry.getValue().toArray(new String[entry.getValue().size()]));
		}
		return result;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Tells whether the URI lies at or under the prefix: the same scheme, host and port (compared
	 * without case, a missing port read as the scheme's default), and a path that is the prefix's
	 * path or goes on from it at a "/".
	 */
	public static boolean startsWith(URI uri, URI prefix) {
		if (!equalsIgnoreCase(uri.getScheme(), prefix.getScheme()) || !equalsIgnoreCase(uri.getHost(), prefix.getHost())
				|| port(uri) != port(prefix)) {
			return false;
		}
		String path = uri.getPath() == null ? "" : uri.getPath(); //$NON-NLS-1$
		String prefixPath = prefix.getPath() == null ? "" : prefix.getPath(); //$NON-NLS-1$
		if (prefixPath.endsWith("/")) { //$NON-NLS-1$
			return path.startsWith(prefixPath) || path.equals(prefixPath.substring(0, prefixPath.length() - 1));
		}
		return path.equals(prefixPath) || path.startsWith(prefixPath + '/');
	}

	private static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : b != null && a.toLowerCase(Locale.ENGLISH).equals(b.toLowerCase(Locale.ENGLISH));
	}

	private static int port(URI uri) {
		if (uri.getPort() >= 0) {
			return uri.getPort();
		}
		if ("http".equalsIgnoreCase(uri.getScheme())) { //$NON-NLS-1$
			return 80;
		}
		if ("https".equalsIgnoreCase(uri.getScheme())) { //$NON-NLS-1$
			return 443;
		}
		return -1;
	}
}
