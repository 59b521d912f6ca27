package com.ibm.team.integration.core.common.http;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.ibm.team.jis.lqe.http.HostUtil;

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
	 * Reads the parameters of a query string or fragment ("a=1&b=2&a=3"), as
	 * {@link com.ibm.team.jis.lqe.util.UriUtil#parseQueryParameters(String)} does.
	 *
	 * @param raw the query, without the leading "?" or "#"; null gives no parameters
	 * @param decode whether names and values are URL-decoded (UTF-8)
	 * @return the values of each parameter
	 */
	public static Map<String, String[]> parseQueryParameters(String raw, boolean decode) {
		Map<String, String[]> parsed = com.ibm.team.jis.lqe.util.UriUtil.parseQueryParameters(raw);
		if (!decode) {
			return parsed;
		}
		Map<String, String[]> result = new LinkedHashMap<String, String[]>();
		for (Map.Entry<String, String[]> entry : parsed.entrySet()) {
			String name = decode(entry.getKey());
			List<String> values = new ArrayList<String>();
			String[] earlier = result.get(name);
			if (earlier != null) {
				values.addAll(Arrays.asList(earlier));
			}
			for (String value : entry.getValue()) {
				values.add(decode(value));
			}
			result.put(name, values.toArray(new String[values.size()]));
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
	 * Tells whether the URI lies at or under the prefix (both absolute): the same scheme, host
	 * and port (see {@link HostUtil#authorityEquivalent(URI, URI)}) and a path that is the
	 * prefix's path or goes on from it at a "/".
	 */
	public static boolean startsWith(URI uri, URI prefix) {
		return uri.isAbsolute() && prefix.isAbsolute() && HostUtil.authorityEquivalent(uri, prefix)
				&& com.ibm.team.repository.common.transport.UriUtil.startsWithPath(uri, prefix);
	}
}
