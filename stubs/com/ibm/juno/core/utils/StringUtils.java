// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * String helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** The string split at each unescaped delimiter, each piece trimmed; a backslash escapes the delimiter. */
	public static String[] split(String s, char c) {
		List<String> l = new ArrayList<String>();
		if (s == null)
			return new String[0];
		if (s.trim().isEmpty())
			return new String[0];
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char x = s.charAt(i);
			if (x == '\\' && i + 1 < s.length() && s.charAt(i + 1) == c) {
				sb.append(c);
				i++;
			} else if (x == c) {
				l.add(sb.toString().trim());
				sb.setLength(0);
			} else
				sb.append(x);
		}
		l.add(sb.toString().trim());
		return l.toArray(new String[l.size()]);
	}

	public static String join(Object[] tokens, char d) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokens.length; i++)
			sb.append(i == 0 ? "" : String.valueOf(d)).append(tokens[i]);
		return sb.toString();
	}

	public static String join(Collection<?> tokens, String d) {
		return join(tokens, d, new StringBuilder()).toString();
	}

	public static StringBuilder join(Collection<?> tokens, String d, StringBuilder sb) {
		int i = 0;
		for (Object t : tokens) {
			if (i++ > 0)
				sb.append(d);
			sb.append(t);
		}
		return sb;
	}
}
