package com.ibm.team.jfs.app.http.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * Static helpers that work on URI strings, for the application framework. The work is done by
 * the URI helpers of the repository transport and of the query engine, which this class joins
 * under the name its callers use.
 */
public class UriUtil {

	private UriUtil() {
		// static methods only
	}

	/** @see com.ibm.team.repository.common.transport.UriUtil#normalize(String, boolean) */
	public static String normalize(String uri, boolean decode) throws URISyntaxException {
		return com.ibm.team.repository.common.transport.UriUtil.normalize(uri, decode);
	}

	/** @see com.ibm.team.jis.lqe.util.UriUtil#normalize(String) */
	public static String normalize(String uri) throws URISyntaxException {
		return com.ibm.team.jis.lqe.util.UriUtil.normalize(uri);
	}

	/** @return the text trimmed, without the slash it ends with */
	public static String trimTrailingSlash(String uri) {
		return com.ibm.team.jis.lqe.util.UriUtil.trimTrailingSlash(uri);
	}

	/** @return the text without the slash it starts with */
	public static String trimLeadingSlash(String uri) {
		return com.ibm.team.jis.lqe.util.UriUtil.trimLeadingSlash(uri);
	}

	/** @return the text trimmed, without the slash it starts with and the one it ends with */
	public static String trimSlashes(String uri) {
		return com.ibm.team.jis.lqe.util.UriUtil.trimSlashes(uri);
	}

	/** @return the text encoded for a URI (UTF-8; a space becomes %20) */
	public static String encode(String str) {
		return com.ibm.team.jis.lqe.util.UriUtil.encode(str);
	}

	/** @return the text of a URI part decoded (UTF-8) */
	public static String decode(String str) {
		return com.ibm.team.jis.lqe.util.UriUtil.decode(str);
	}

	/** @see com.ibm.team.jis.lqe.util.UriUtil#toRelativeUri(String) */
	public static URI toRelativeUri(String str) throws URISyntaxException {
		return com.ibm.team.jis.lqe.util.UriUtil.toRelativeUri(str);
	}

	/** @see com.ibm.team.jis.lqe.util.UriUtil#toRelativeUri(String, boolean) */
	public static String toRelativeUri(String str, boolean decode) throws URISyntaxException {
		return com.ibm.team.jis.lqe.util.UriUtil.toRelativeUri(str, decode);
	}

	/** @see com.ibm.team.jis.lqe.util.UriUtil#fromComponents(String, String, int, String, String, String) */
	public static URI fromComponents(String scheme, String hostname, int port, String path, String query,
			String fragment) throws URISyntaxException {
		return com.ibm.team.jis.lqe.util.UriUtil.fromComponents(scheme, hostname, port, path, query, fragment);
	}

	/** @return the values of each parameter of a query string (without '?') */
	public static Map<String, String[]> parseQueryParameters(String query) {
		return com.ibm.team.jis.lqe.util.UriUtil.parseQueryParameters(query);
	}

	/** @return whether the URI has a query */
	public static boolean hasQuery(String uri) {
		return com.ibm.team.jis.lqe.util.UriUtil.hasQuery(uri);
	}

	/** @return the query string of the parameters, each name and value encoded */
	public static String queryString(Map<String, String[]> parmMap) {
		return com.ibm.team.jis.lqe.util.UriUtil.queryString(parmMap);
	}

	/** @return the query string of the parameters less those named in exclude */
	public static String queryString(Map<String, String[]> parmMap, String[] exclude) {
		return com.ibm.team.jis.lqe.util.UriUtil.queryString(parmMap, exclude);
	}

	/** @return the context root of the application the URI is in, such as "/jazz" */
	public static String getAppContext(URI uri) {
		return com.ibm.team.jis.lqe.util.UriUtil.getAppContext(uri);
	}

	/** @return whether the text is an absolute URI */
	public static boolean isAbsoluteUri(String string) {
		return com.ibm.team.jis.lqe.util.UriUtil.isAbsoluteUri(string);
	}

	/**
	 * @return whether the path of the URI starts with the path of the prefix, whole segments
	 *         compared
	 */
	public static boolean startsWithPath(URI uri, URI prefix) {
		return com.ibm.team.repository.common.transport.UriUtil.startsWithPath(uri, prefix);
	}

	/**
	 * Tells whether a URI lies at or below a prefix URI: the same scheme, host and port (default
	 * ports filled in, case ignored) and a path that starts with the prefix's path in whole
	 * segments.
	 *
	 * @param prefix the absolute prefix URI, such as an application's root
	 * @param uri the absolute URI to test
	 * @throws URISyntaxException if either is no URI
	 */
	public static boolean isStrictPathPrefix(String prefix, String uri) throws URISyntaxException {
		URI prefixUri = new URI(prefix);
		URI testedUri = new URI(uri);
		if (!prefixUri.isAbsolute() || !testedUri.isAbsolute()) {
			return false;
		}
		return com.ibm.team.jis.lqe.http.HostUtil.authorityEquivalent(prefixUri, testedUri)
				&& startsWithPath(testedUri, prefixUri);
	}
}
