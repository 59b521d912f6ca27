package com.ibm.team.jfs.internal.http;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The media types the storage and query services read and write, and the checks of a media
 * type against an Accept header or an accepts policy (a comma-separated list of media ranges).
 */
public final class ContentTypes {

	public static final String CT_ANY_ANY = "*/*"; //$NON-NLS-1$
	public static final String CT_APP_ATOM = "application/atom+xml"; //$NON-NLS-1$
	public static final String CT_APP_ATOM_FEED = "application/atom+xml;type=feed"; //$NON-NLS-1$
	public static final String CT_APP_ATOM_ENTRY = "application/atom+xml;type=entry"; //$NON-NLS-1$
	public static final String CT_APP_RDF_XML = "application/rdf+xml"; //$NON-NLS-1$
	public static final String CT_APP_XML = "application/xml"; //$NON-NLS-1$
	public static final String CT_TEXT_XML = "text/xml"; //$NON-NLS-1$
	public static final String CT_APP_JSON = "application/json"; //$NON-NLS-1$
	public static final String CT_TEXT_JSON = "text/json"; //$NON-NLS-1$
	public static final String CT_TEXT_PLAIN = "text/plain"; //$NON-NLS-1$
	public static final String CT_APP_SPARQL_RESULTS = "application/sparql-results+xml"; //$NON-NLS-1$
	public static final String CT_APP_TURTLE = "application/x-turtle"; //$NON-NLS-1$
	public static final String CT_TEXT_TURTLE = "text/turtle"; //$NON-NLS-1$
	public static final String CT_APP_NTRIPLES = "application/n-triples"; //$NON-NLS-1$
	public static final String CT_APP_OCTET_STREAM = "application/octet-stream"; //$NON-NLS-1$

	private ContentTypes() {
	}

	/**
	 * Lenient match: whether any media range of <code>accepts</code> covers the media type
	 * <code>contentType</code>, a "*" on either side matching any type or subtype; parameters
	 * are not compared.
	 *
	 * @param contentType a media type, such as a resource's or a request's Content-Type
	 * @param accepts a comma-separated list of media ranges, such as an Accept header
	 * @return false when either is null or not well-formed
	 */
	public static boolean isContentTypeMatch(String contentType, String accepts) {
		return isCovered(contentType, accepts, false);
	}

	/**
	 * Strict match: whether a media range of <code>accepts</code> names the very type and
	 * subtype of <code>contentType</code> (no "*"), each parameter of that range having the
	 * same value in <code>contentType</code>.
	 *
	 * @param contentType a media type, such as a request's Content-Type
	 * @param accepts a comma-separated list of media ranges
	 * @return false when either is null or not well-formed
	 */
	public static boolean isStrictContentTypeMatch(String contentType, String accepts) {
		return isCovered(contentType, accepts, true);
	}

	private static boolean isCovered(String contentType, String accepts, boolean strict) {
		ContentType type = ContentType.parse(contentType);
		if (type == null) {
			return false;
		}
		for (ContentType range : parseList(accepts)) {
			if (strict ? range.coversStrictly(type) : range.coversLeniently(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return whether <code>contentType</code> is a well-formed media type: a type and a subtype
	 *         made of token characters, separated by "/", and optional ";name=value" parameters
	 *         whose values are tokens or quoted strings (RFC 2045)
	 */
	public static boolean validateContentType(String contentType) {
		return ContentType.parse(contentType) != null;
	}

	/** @return the well-formed ranges of a comma-separated list (commas inside quotes kept) */
	static List<ContentType> parseList(String accepts) {
		List<ContentType> ranges = new ArrayList<ContentType>();
		if (accepts == null) {
			return ranges;
		}
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i <= accepts.length(); i++) {
			char c = i < accepts.length() ? accepts.charAt(i) : ',';
			if (c == '"' && (i == 0 || accepts.charAt(i - 1) != '\\')) {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				ContentType range = ContentType.parse(accepts.substring(start, i));
				if (range != null) {
					ranges.add(range);
				}
				start = i + 1;
			}
		}
		return ranges;
	}

	static boolean sameParameters(Map<String, String> wanted, Map<String, String> given) {
		for (Map.Entry<String, String> parameter : wanted.entrySet()) {
			if ("q".equals(parameter.getKey())) { //$NON-NLS-1$
				continue;
			}
			String value = given.get(parameter.getKey());
			if (value == null || !value.toLowerCase(Locale.ENGLISH).equals(parameter.getValue().toLowerCase(Locale.ENGLISH))) {
				return false;
			}
		}
		return true;
	}
}
