package com.ibm.team.repository.service.feed.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers of the feed item queries.
 */
public final class ItemQueryUtils {

	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$

	private ItemQueryUtils() {
		// static helpers only
	}

	/**
	 * Builds the key that the feed document of a query is cached under: the query's parameters as
	 * a query string, with the names in sorted order, the values of each name in the order given,
	 * and names and values URL-encoded. The same parameters give the same key, however their map
	 * orders them; different parameters give different keys.
	 * 
	 * @param queryParms the names of the query's parameters, each with its values; may be null
	 * @return the cache key (empty for no parameters)
	 */
	public static String buildCacheKey(Map<String, String[]> queryParms) {
		StringBuilder key = new StringBuilder();
		if (queryParms == null) {
			return key.toString();
		}
		Map<String, String[]> sorted = new TreeMap<String, String[]>();
		for (Map.Entry<String, String[]> entry : queryParms.entrySet()) {
			if (entry.getKey() != null) {
				sorted.put(entry.getKey(), entry.getValue());
			}
		}
		for (Map.Entry<String, String[]> entry : sorted.entrySet()) {
			String name = encode(entry.getKey());
			String[] values = entry.getValue();
			if (values == null || values.length == 0) {
				appendSeparator(key);
				key.append(name);
				continue;
			}
			for (String value : values) {
				appendSeparator(key);
				key.append(name);
				if (value != null) {
					key.append('=').append(encode(value));
				}
			}
		}
		return key.toString();
	}

	private static void appendSeparator(StringBuilder key) {
		if (key.length() > 0) {
			key.append('&');
		}
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, ENCODING);
		} catch (UnsupportedEncodingException e) {
			// every Java platform supports UTF-8
			throw new IllegalStateException(e);
		}
	}
}
