package net.galbenia.ajax.internal.util;

import com.google.common.net.UrlEscapers;

/**
 * Helpers for building URIs.
 */
public class URIUtil {

	private URIUtil() {
	}

	/**
	 * Encodes a text as one path segment of a URI: every character that may not stand in a
	 * segment as it is, '/' and '%' among them, is percent-encoded from its UTF-8 bytes.
	 *
	 * @param segment the text
	 * @return the encoded segment
	 */
	public static String encodeSegment(String segment) {
		return UrlEscapers.urlPathSegmentEscaper().escape(segment);
	}
}
