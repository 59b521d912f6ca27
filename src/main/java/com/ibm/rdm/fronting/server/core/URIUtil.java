package com.ibm.rdm.fronting.server.core;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Parsing of the URIs and URLs that the server's services are given.
 */
public class URIUtil {

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

	private URIUtil() {
	}

	/**
	 * Splits a URI (absolute, or a reference such as a path) into its parts. The text need not be
	 * a well-formed URI: it is split at the first "#", the first "?", the scheme's ":" and, after
	 * "//", the first "/".
	 */
	public static ParsedURI parse(String uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
		}
		String rest = uri;
		String fragment = null;
		int hash = rest.indexOf('#');
		if (hash >= 0) {
			fragment = rest.substring(hash + 1);
			rest = rest.substring(0, hash);
		}
		String query = null;
		int question = rest.indexOf('?');
		if (question >= 0) {
			query = rest.substring(question + 1);
			rest = rest.substring(0, question);
		}
		String scheme = null;
		String authority = null;
		int colon = rest.indexOf(':');
		if (colon > 0 && isScheme(rest.substring(0, colon))) {
			scheme = rest.substring(0, colon);
			rest = rest.substring(colon + 1);
			if (rest.startsWith("//")) { //$NON-NLS-1$
				int pathStart = rest.indexOf('/', 2);
				authority = pathStart < 0 ? rest.substring(2) : rest.substring(2, pathStart);
				rest = pathStart < 0 ? "" : rest.substring(pathStart); //$NON-NLS-1$
			}
		}
		return new ParsedURI(scheme, authority, rest, query, null, fragment);
	}

	private static boolean isScheme(String s) {
		if (!Character.isLetter(s.charAt(0))) {
			return false;
		}
		for (int i = 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A URI split into its scheme, authority, path, query and fragment. It is not changed once
	 * made: the methods that change a part give a new one.
	 */
	public static class ParsedURI {

		/** the scheme (such as <code>https</code>), or null for a reference without a server */
		public final String scheme;

		/** the authority (such as <code>host:9443</code>), or null when the URI has none */
		private final String authority;

		/** the path as written */
		public final String path;

		/** the query as written, without "?", or null when the URI has none */
		public final String query;

		/** the fragment as written, without "#", or null when the URI has none */
		public final String fragment;

		/** the decoded query parameters, made from the query when first asked */
		private ListMultimap<String, String> params;

		ParsedURI(String scheme, String authority, String path, String query, ListMultimap<String, String> params, String fragment) {
			this.scheme = scheme;
			this.authority = authority;
			this.path = path;
			this.params = params;
			this.query = query != null ? query : queryText(params);
			this.fragment = fragment;
		}

		private ListMultimap<String, String> params() {
			if (params == null) {
				params = ArrayListMultimap.create();
				if (query != null && query.length() > 0) {
					for (String pair : query.split("&")) { //$NON-NLS-1$
						if (pair.length() == 0) {
							continue;
						}
						int eq = pair.indexOf('=');
						String name = eq >= 0 ? pair.substring(0, eq) : pair;
						String value = eq >= 0 ? pair.substring(eq + 1) : ""; //$NON-NLS-1$
						params.put(decode(name), decode(value));
					}
				}
			}
			return params;
		}

		private static String queryText(ListMultimap<String, String> params) {
			if (params == null || params.isEmpty()) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entries()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue() == null ? "" : entry.getValue())); //$NON-NLS-1$
			}
			return sb.toString();
		}

		/**
		 * @return the server part, scheme and authority (e.g. <code>https://host:9443</code>), or
		 *         <code>null</code> for a reference without one
		 */
		public String toServer() {
			return authority == null ? null : scheme + "://" + authority; //$NON-NLS-1$
		}

		/**
		 * @return the first segment of the path with its leading "/" (e.g. <code>/rm</code>), or
		 *         the empty string when the path has none
		 */
		public String toContextRoot() {
			String p = path.startsWith("/") ? path.substring(1) : path; //$NON-NLS-1$
			int slash = p.indexOf('/');
			String first = slash >= 0 ? p.substring(0, slash) : p;
			return first.length() == 0 ? "" : "/" + first; //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * @return the path as a path object
		 */
		public IPath toPath() {
			return new Path(path);
		}

		/**
		 * @return the last segment of the path (a trailing "/" is passed over)
		 */
		public String toLastSegment() {
			String p = path;
			while (p.endsWith("/")) { //$NON-NLS-1$
				p = p.substring(0, p.length() - 1);
			}
			return p.substring(p.lastIndexOf('/') + 1);
		}

		/**
		 * @return the query as it stands in the URI, without "?", or <code>null</code>
		 */
		public String getQuery() {
			return query;
		}

		/**
		 * @return the decoded value of the first query parameter of that name, or
		 *         <code>null</code>
		 */
		public String getFirstParamValue(String name) {
			java.util.List<String> values = params().get(name);
			return values.isEmpty() ? null : values.get(0);
		}

		/**
		 * @return a copy of the decoded query parameters, in their order
		 */
		public ListMultimap<String, String> getAllParams() {
			return ArrayListMultimap.create(params());
		}

		/**
		 * @return this URI with those query parameters in place of its own
		 */
		public ParsedURI setParams(ListMultimap<String, String> newParams) {
			return new ParsedURI(scheme, authority, path, null, ArrayListMultimap.<String, String> create(newParams), fragment);
		}

		/**
		 * @return this URI with one more query parameter
		 */
		public ParsedURI addParam(String name, String value) {
			ListMultimap<String, String> newParams = getAllParams();
			newParams.put(name, value);
			return new ParsedURI(scheme, authority, path, null, newParams, fragment);
		}

		/**
		 * @return this URI with another path
		 */
		public ParsedURI setPath(String newPath) {
			return new ParsedURI(scheme, authority, newPath, query, params, fragment);
		}

		/**
		 * @return this URI with a segment (or segments) added at the end of its path
		 */
		public ParsedURI appendPath(String segment) {
			String newPath;
			if (path.endsWith("/") && segment.startsWith("/")) { //$NON-NLS-1$ //$NON-NLS-2$
				newPath = path + segment.substring(1);
			} else if (path.endsWith("/") || segment.startsWith("/") || segment.length() == 0) { //$NON-NLS-1$ //$NON-NLS-2$
				newPath = path + segment;
			} else {
				newPath = path + "/" + segment; //$NON-NLS-1$
			}
			return new ParsedURI(scheme, authority, newPath, query, params, fragment);
		}

		/**
		 * @return this URI without its fragment
		 */
		public ParsedURI stripFragment() {
			return new ParsedURI(scheme, authority, path, query, params, null);
		}

		/**
		 * @return this URI without its query
		 */
		public ParsedURI stripQuery() {
			return new ParsedURI(scheme, authority, path, null, null, fragment);
		}

		/**
		 * @return this URI without its query and fragment
		 */
		public ParsedURI getBaseUri() {
			return new ParsedURI(scheme, authority, path, null, null, null);
		}

		/**
		 * Resolves a reference (such as a path) against this URI, as a browser resolves a link.
		 */
		public ParsedURI resolve(ParsedURI reference) {
			return parse(toURI2().resolve(reference.toURI2()).toString());
		}

		/**
		 * @return this URI as a java.net.URI; characters that a URI may not hold are encoded
		 */
		public URI toURI2() {
			return URI.create(toURIEncodedString());
		}

		/**
		 * @return the URI with the characters that a URI may not hold (spaces, non-ASCII, ...)
		 *         encoded; "%" escapes already in it are kept
		 */
		public String toURIEncodedString() {
			return escape(toString());
		}

		/**
		 * @return the URI with its "%" escapes decoded
		 */
		public String toDecodedString() {
			return percentDecode(toString());
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			if (scheme != null) {
				sb.append(scheme).append(':');
			}
			if (authority != null) {
				sb.append("//").append(authority); //$NON-NLS-1$
			}
			sb.append(path);
			if (query != null) {
				sb.append('?').append(query);
			}
			if (fragment != null) {
				sb.append('#').append(fragment);
			}
			return sb.toString();
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ParsedURI && toString().equals(obj.toString());
		}

		@Override
		public int hashCode() {
			return toString().hashCode();
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			// a "%" that starts no escape stands for itself
			return s;
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final String URI_CHARS = "-._~:/?#[]@!$&'()*+,;=%"; //$NON-NLS-1$

	/**
	 * Percent-encodes (as UTF-8) every character that may not stand in a URI.
	 */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || URI_CHARS.indexOf(c) >= 0) {
				if (c == '%' && !isEscape(s, i)) {
					sb.append("%25"); //$NON-NLS-1$
				} else {
					sb.append(c);
				}
				continue;
			}
			int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
			for (byte b : s.substring(i, end).getBytes(Charset.forName(UTF8))) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
			}
			i = end - 1;
		}
		return sb.toString();
	}

	private static boolean isEscape(String s, int i) {
		return i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0;
	}

	/**
	 * Decodes the "%" escapes (as UTF-8); "+" is kept.
	 */
	private static String percentDecode(String s) {
		if (s.indexOf('%') < 0) {
			return s;
		}
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && isEscape(s, i)) {
				bytes.write((Character.digit(s.charAt(i + 1), 16) << 4) + Character.digit(s.charAt(i + 2), 16));
				i += 2;
				continue;
			}
			if (bytes.size() > 0) {
				sb.append(new String(bytes.toByteArray(), Charset.forName(UTF8)));
				bytes.reset();
			}
			sb.append(c);
		}
		if (bytes.size() > 0) {
			sb.append(new String(bytes.toByteArray(), Charset.forName(UTF8)));
		}
		return sb.toString();
	}
}
