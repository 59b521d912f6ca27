package com.ibm.team.foundation.common.internal.text;

/**
 * Helpers for reading HTML as text.
 */
public final class HTML2TextReader {

	private HTML2TextReader() {
	}

	/**
	 * Returns the name of a tag, given the text between its angle brackets: "/p" and "p"
	 * give "p", "br/" gives "br", <code>a href="x"</code> gives "a". Names are given in
	 * lower case.
	 */
	public static String tagName(String tag) {
		int start = 0;
		while (start < tag.length() && (tag.charAt(start) == '/' || Character.isWhitespace(tag.charAt(start)))) {
			start++;
		}
		int end = start;
		while (end < tag.length() && (Character.isLetterOrDigit(tag.charAt(end)) || tag.charAt(end) == ':' || tag.charAt(end) == '-')) {
			end++;
		}
		return tag.substring(start, end).toLowerCase();
	}
}
