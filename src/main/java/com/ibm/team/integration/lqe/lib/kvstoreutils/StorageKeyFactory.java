package com.ibm.team.integration.lqe.lib.kvstoreutils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicHeaderValueFormatter;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.BasicNameValuePair;

/**
 * A simple utility class to encode and decode the key of a stored item into and
 * out of a header string.
 */
public class StorageKeyFactory {

	/**
	 * HTTP separator characters. Refusing them in the type and in param names keeps those names
	 * parseable back out of the key.
	 */
	private final static String FORBIDDEN_CHARS = "()<>@,;:\\\"/[]?={}";
	/**
	 * Values are written quoted, so separators are allowed in them; only the quote and the
	 * backslash are refused.
	 */
	private final static String FORBIDDEN_CHARS_VALUE = "\\\"";

	/**
	 * Simple utility class to format a key in a standard header-like way so
	 * that{@code params} can be completely rebuilt. This has the added benefit
	 * of each header storing the type of data it represents, and having the
	 * items in the location name independent.
	 *
	 * @param type
	 *            , or name of the data we're storing
	 * @param params
	 *            , a map with names/values, or {@code null} for none
	 * @return String formatted in the header parameter convention
	 * @throws IllegalArgumentException
	 *             if {@code type} was not supplied, if {@code type} or any of
	 *             {@code params} keys contain any of the following characters:
	 *             (,),&lt;,&gt;,@,, ,;,:,\,",/,[,],?,=,{,} or if any of
	 *             {@code params} values contain \ or "
	 *             <p>
	 *             formatted via a
	 *             {@link org.apache.http.message.BasicHeaderValueFormatter}
	 */
	public static String createStorageKey(String type, LinkedHashMap<String, String> params) {
		if (type == null)
			throw new IllegalArgumentException("The 'type' paramenter must not be null");

		if (StringUtils.containsAny(type, FORBIDDEN_CHARS))
			throw new IllegalArgumentException(MessageFormat.format("{0}: {1}",
					"The 'name' parameter must not contain any of the following characters", FORBIDDEN_CHARS));

		// With no params, the key is just the type.
		if (params == null)
			params = new LinkedHashMap<String, String>();

		List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			if (StringUtils.containsAny(key, FORBIDDEN_CHARS))
				throw new IllegalArgumentException(
						MessageFormat.format("{0}: {1}",
								"The 'params' parameter must not contain any key that contains the following characters",
								FORBIDDEN_CHARS));
			if (StringUtils.containsAny(params.get(key), FORBIDDEN_CHARS_VALUE)) {
				throw new IllegalArgumentException(
						MessageFormat.format("{0}: {1}",
								"The 'params' parameter must not contain any value that contains the following characters",
								FORBIDDEN_CHARS_VALUE));
			}
			// Parameter order follows the LinkedHashMap's insertion order. Maps with the same
			// entries in a different order give different keys. For example, type metric with
			// nodeId=n1 gives metric; nodeId="n1".
			nvPairs.add(new BasicNameValuePair(key, params.get(key)));
		}

		return BasicHeaderValueFormatter.formatHeaderElement(
				new BasicHeaderElement(type, null, nvPairs.toArray(new NameValuePair[nvPairs.size()])), true,
				BasicHeaderValueFormatter.DEFAULT);
	}

	/**
	 * @param key
	 *            , the key to get the type from;
	 * @return the type embedded in the key, or {@code null} if no type was
	 *         provided;
	 */
	public static String getTypeFromKey(String key) {
		HeaderElement h = BasicHeaderValueParser.parseHeaderElement(key, BasicHeaderValueParser.DEFAULT);
		return h == null ? null : h.getName();
	}

	/**
	 *
	 * @param key
	 *            , a key value to pull the param from;
	 * @param param
	 *            , the name of the param from the element that we want the
	 *            value for;
	 * @return the value represented by the name, or {@code null} if the param
	 *         was not supplied
	 */
	public static String getParamFromKey(String key, String param) {
		HeaderElement h = BasicHeaderValueParser.parseHeaderElement(key, BasicHeaderValueParser.DEFAULT);
		if (h == null)
			return null;

		// Returns only the first parameter with this name if a key repeats it.
		NameValuePair nvp = h.getParameterByName(param);

		return (nvp == null) ? null : nvp.getValue();
	}

	/**
	 * Splits on ';' and keeps only segments with exactly one '=', stripping quotes from names and
	 * values. The type segment is dropped, and so is any value containing '=' or ';'. For example,
	 * metric; nodeId="n1" gives {nodeId=n1}.
	 */
	public static LinkedHashMap<String, String> rebuildParams(String params) {
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();

		StringTokenizer tokens = new StringTokenizer(params, ";");

		while (tokens.hasMoreTokens()) {
			String t = tokens.nextToken();
			String[] pair = t.split("=");

			if (pair.length == 2) {
				String key = pair[0].trim().replaceAll("\"", "");
				String val = pair[1].trim().replaceAll("\"", "");

				result.put(key, val);
			}
		}
		return result;
	}
}
