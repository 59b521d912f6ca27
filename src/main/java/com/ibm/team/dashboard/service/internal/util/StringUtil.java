/*
 * Helpers for text: reading a stream into a string, escaping for regex and SPARQL literals, and
 * filling in ${name} placeholders from a map.
 */
package com.ibm.team.dashboard.service.internal.util;

import com.ibm.team.dashboard.service.internal.jfs.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	/**
	 * Group 1 is the variable name and the optional group 2 is a parameter given after a colon, as
	 * in ${name:param}.
	 */
	private static final Pattern PATTERN_VAR = Pattern.compile("\\$\\{([^}:]+)(?:\\:([^}]+))?\\}");
	private static final Pattern PATTERN_SPARQL_LITERAL = Pattern.compile("[\t\n\r\b\f\"\'\\\\]"); //$NON-NLS-1$
	private static final String PARAM_VAR = "${0}"; //$NON-NLS-1$
	
	/**
	 * Gives the backslash escape for each character that PATTERN_SPARQL_LITERAL can match.
	 */
	private static Map<String, String> REPLACEMENT_MAP = Collections.synchronizedMap(new HashMap<String, String>());
	
	static {
		REPLACEMENT_MAP.put("\t", "\\t"); //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("\n", "\\n"); //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("\r", "\\r"); //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("\b", "\\b"); //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("\f", "\\f"); //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("\'", "\\\'"); //$NON-NLS-1$ //$NON-NLS-2$
		REPLACEMENT_MAP.put("\\", "\\\\"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static String readString(InputStream in, String encoding) throws IOException {
		byte[] bytes = ResourceUtil.readBytes(in);
		return new String(bytes, encoding);
	}

	public static String regexEscape(String str) {
		// Puts a backslash before each regex metacharacter ($0 is the whole match), so "a.b"
		// becomes "a\.b".
		return str.replaceAll("[.\\?*+{}()|^$]|\\[|\\]", "\\\\$0");
	}

	public static String sparqlEscape(String str) {
		StringBuffer buf = new StringBuffer();
		Matcher matcher = PATTERN_SPARQL_LITERAL.matcher(str);
		while (matcher.find()) {
			String value = REPLACEMENT_MAP.get(matcher.group(0));
			// quoteReplacement is needed because the escapes hold backslashes, which
			// appendReplacement would otherwise read as special.
			matcher.appendReplacement(buf, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(buf);
		return buf.toString();
	}

	public static String substitute(String content, Map<String, String> variables) {
		StringBuffer buf = new StringBuffer();
		Matcher matcher = PATTERN_VAR.matcher(content);
		while (matcher.find()) {
			String value = variables.get(matcher.group(1));
			// An unknown variable gets no replacement, so its placeholder text is copied through
			// unchanged by the next append. With user="Hi ${0}!", the text "${user:Bob}" becomes
			// "Hi Bob!".
			if (value != null) {
				String param = matcher.group(2);
				if (param != null) {
					value = value.replace(PARAM_VAR, param);
				}
				matcher.appendReplacement(buf, Matcher.quoteReplacement(value));
			}
		}
		matcher.appendTail(buf);
		return buf.toString();
	}
	
}
