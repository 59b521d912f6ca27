package com.ibm.team.repository.common.transport;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for URIs: encoding and decoding of their parts, normal forms, query strings.
 */
public class UriUtil {

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

	private UriUtil() {
		// static methods only
	}

	/**
	 * @return the text encoded for a URL query (form encoding in UTF-8)
	 */
	public static String encode(String text) {
		try {
			return URLEncoder.encode(text, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the text of a URL query part decoded (form encoding in UTF-8: "%xx" escapes, and
	 *         '+' for a space)
	 */
	public static String decode(String text) {
		try {
			return URLDecoder.decode(text, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives the normal form of an absolute hierarchical URI: scheme and host in lower case, the
	 * port always given (80 for http and 443 for https when none is), "/" for an empty path, the
	 * query kept unless it is empty, and the fragment left out.
	 *
	 * @param decode whether the escapes of path and query are decoded (form decoding)
	 * @throws IllegalArgumentException if the URI is null, empty, opaque or relative
	 * @throws URISyntaxException if the text is no URI
	 */
	public static String normalize(String uri, boolean decode) throws URISyntaxException {
		if (uri == null || uri.length() == 0) {
			throw new IllegalArgumentException("The URI must not be null or empty"); //$NON-NLS-1$
		}
		URI parsed = new URI(uri);
		if (parsed.isOpaque() || !parsed.isAbsolute() || parsed.getHost() == null) {
			throw new IllegalArgumentException("The URI must be absolute and hierarchical: " + uri); //$NON-NLS-1$
		}
		String scheme = parsed.getScheme().toLowerCase(Locale.ENGLISH);
		int port = parsed.getPort();
		if (port == -1) {
			if ("http".equals(scheme)) { //$NON-NLS-1$
				port = 80;
			} else if ("https".equals(scheme)) { //$NON-NLS-1$
				port = 443;
			}
		}
		StringBuilder b = new StringBuilder();
		b.append(scheme).append("://").append(parsed.getHost().toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
		if (port != -1) {
			b.append(':').append(port);
		}
		String path = parsed.getRawPath();
		if (path == null || path.length() == 0) {
			path = "/"; //$NON-NLS-1$
		}
		b.append(decode ? decode(path) : path);
		String query = parsed.getRawQuery();
		if (query != null && query.length() > 0) {
			b.append('?').append(decode ? decode(query) : query);
		}
		return b.toString();
	}

	/**
	 * @return the text without the slashes it ends with
	 */
	public static String trimTrailingSlash(String text) {
		return HttpUtil.trimTrailingSlash(text);
	}

	/**
	 * @return the text without the slashes it starts and ends with
	 */
	public static String trimSlashes(String text) {
		return HttpUtil.trimLeadingSlash(HttpUtil.trimTrailingSlash(text));
	}

	/**
	 * Reads a query string (without '?'): parameters separated by '&amp;', each a name, '=' and a
	 * value; a parameter without '=' has the empty value. Values are left encoded.
	 *
	 * @return the values of each name, in the order given (empty for a null or empty string)
	 */
	public static Map<String, String[]> parseQueryParameters(String query) {
		Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
		if (query != null) {
			for (String parameter : query.split("&")) { //$NON-NLS-1$
				if (parameter.length() == 0) {
					continue;
				}
				int equals = parameter.indexOf('=');
				String name = equals == -1 ? parameter : parameter.substring(0, equals);
				String value = equals == -1 ? "" : parameter.substring(equals + 1); //$NON-NLS-1$
				List<String> list = values.get(name);
				if (list == null) {
					list = new ArrayList<String>();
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

	/**
	 * @return the query string of the parameters: each value of each name as name=value, both
	 *         encoded, separated by '&amp;'
	 */
	public static String queryString(Map<String, String[]> parameters) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String[]> entry : parameters.entrySet()) {
			String[] values = entry.getValue();
			if (values == null) {
				continue;
			}
			for (String value : values) {
				if (b.length() > 0) {
					b.append('&');
				}
				b.append(encode(entry.getKey())).append('=').append(value == null ? "" : encode(value)); //$NON-NLS-1$
			}
		}
		return b.toString();
	}

	/**
	 * Makes a URI of parts that are already escaped; they are taken as they are.
	 *
	 * @param scheme the scheme, or null for a relative URI
	 * @param host the host, or null
	 * @param port the port, or -1 for none
	 * @param rawPath the escaped path, or null ("/" when there is a host)
	 * @param rawQuery the escaped query, or null
	 * @param rawFragment the escaped fragment, or null
	 */
	public static URI fromComponents(String scheme, String host, int port, String rawPath, String rawQuery, String rawFragment) throws URISyntaxException {
		StringBuilder b = new StringBuilder();
		if (scheme != null) {
			b.append(scheme).append(':');
		}
		if (host != null) {
			b.append("//").append(host); //$NON-NLS-1$
			if (port != -1) {
				b.append(':').append(port);
			}
			if (rawPath == null || rawPath.length() == 0) {
				rawPath = "/"; //$NON-NLS-1$
			}
		}
		if (rawPath != null) {
			b.append(rawPath);
		}
		if (rawQuery != null) {
			b.append('?').append(rawQuery);
		}
		if (rawFragment != null) {
			b.append('#').append(rawFragment);
		}
		return new URI(b.toString());
	}

	/**
	 * @param rawPath an escaped path
	 * @return the relative URI of the path, its escapes kept
	 */
	public static URI toRelativeUri(String rawPath) throws URISyntaxException {
		return fromComponents(null, null, -1, rawPath, null, null);
	}

	/**
	 * @param rawPath an escaped path
	 * @param decode whether its escapes are decoded
	 * @return the path, decoded or as it is
	 */
	public static String toRelativeUri(String rawPath, boolean decode) throws URISyntaxException {
		URI uri = toRelativeUri(rawPath);
		return decode ? uri.getPath() : uri.getRawPath();
	}

	/**
	 * @return whether the path of the URI starts with the path of the prefix, whole segments
	 *         compared
	 */
	public static boolean startsWithPath(URI uri, URI prefix) {
		String path = trimTrailingSlash(uri.getPath() == null ? "" : uri.getPath()); //$NON-NLS-1$
		String start = trimTrailingSlash(prefix.getPath() == null ? "" : prefix.getPath()); //$NON-NLS-1$
		return path.equals(start) || path.startsWith(start + '/');
	}

	/**
	 * @return the context of the application the URI is in: the first segment of its path with a
	 *         leading slash (such as "/jazz"), or "" if the path has none
	 */
	public static String getAppContext(URI uri) {
		String path = trimSlashes(uri.getPath() == null ? "" : uri.getPath()); //$NON-NLS-1$
		if (path.length() == 0) {
			return ""; //$NON-NLS-1$
		}
		int slash = path.indexOf('/');
		return '/' + (slash == -1 ? path : path.substring(0, slash));
	}
}
