package com.ibm.team.integration.reporting.common.serverrename;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The URL prefixes of a server rename: each source URL prefix (key) with the target URL prefix
 * (value) that takes its place.
 */
public class UrlPrefixMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	/**
	 * Replaces each occurrence of a source prefix in the text with its target prefix. Where
	 * several source prefixes start at the same place, the longest one is replaced. The text is
	 * read once from left to right, so a target put in is not replaced again.
	 * 
	 * @param text the text to update, may be null
	 * @return the updated text (the text itself when it holds no source prefix), or null if the
	 *         text is null
	 */
	public String replaceUrls(String text) {
		if (text == null) {
			return null;
		}
		List<String> sources = new ArrayList<String>();
		for (String source : keySet()) {
			if (source != null && source.length() > 0) {
				sources.add(source);
			}
		}
		if (sources.isEmpty()) {
			return text;
		}
		// longest first, so that the first match at a place is the longest one
		Collections.sort(sources, new Comparator<String>() {
			public int compare(String s1, String s2) {
				return s2.length() - s1.length();
			}
		});

		StringBuilder result = null;
		int copiedTo = 0;
		int i = 0;
		while (i < text.length()) {
			String match = null;
			for (String source : sources) {
				if (text.startsWith(source, i)) {
					match = source;
					break;
				}
			}
			if (match == null) {
				i++;
				continue;
			}
			if (result == null) {
				result = new StringBuilder(text.length());
			}
			result.append(text, copiedTo, i).append(get(match));
			i += match.length();
			copiedTo = i;
		}
		if (result == null) {
			return text;
		}
		result.append(text, copiedTo, text.length());
		return result.toString();
	}
}
