package com.ibm.team.enterprise.common.common.parser.jcl;

import java.util.List;
import java.util.Map;

/**
 * Variant of StringUtil specifically for JCL processing.
 *
 */
public class JclStringUtil {

	/**
	 * A null argument yields "'null'", and embedded quotes are not doubled, so stripSingleQuotes
	 * does not always undo this.
	 */
	public static String addSingleQuotes(String string) {
		StringBuilder sb = new StringBuilder();
		sb.append("'");
		sb.append(string);
		sb.append("'");
		return sb.toString();
	}

	/*
	 * Strip leading and trailing spaces.
	 */
	public static String strip(String string) {
		return stripBoth(string, ' ');
	}

	/*
	 * Strip leading and trailing chars.
	 */
	public static String strip(String string, char ch) {
		return stripBoth(string, ch);
	}

	/**
	 * side is matched case-insensitively: L strips leading, T trailing and B both ends.
	 */
	public static String strip(String string, char ch, char side) {
		switch (String.valueOf(side).toUpperCase()) {
		default:
			new IllegalArgumentException();
			// fall through to...
		case "B":
			return stripBoth(string, ch);
		case "L":
			return stripLeading(string, ch);
		case "T":
			return stripTrailing(string, ch);
		}
	}

	/*
	 * Strip parenthesis when these are the first and last chars of the string.
	 */
	public static String stripParenthesis(String string) {
		// Only the outermost pair is removed; "()" gives "".
		if (string.startsWith("(") && string.endsWith(")")) {
			return string.substring(1, (string.length() - 1));
		}
		return string;
	}

	/*
	 * Strip the quotes around each quoted part of the string, keeping doubled quotes as single quotes.
	 */
	public static String stripInnerQuotes(String string) {
		// Example: "'A''B' 'C'" becomes "A'B C"; a doubled quote is shielded first so the lazy
		// match does not end on it.
		if (string.contains("'")) {
			String quotes = "``"; // 2 back quotes - a substitute for '' within the string
			string = string.replace("''", quotes) // remove two consecutive quotes - not allowed for comparison below
					.replaceAll("'(.*?)'", "$1") // find all quoted strings and extract them from the match
					.replace(quotes, "'"); // put back the original quotes
		}
		return string;
	}

	/*
	 * Strip single quotes when these are the first and last chars of the string.
	 */
	public static String stripSingleQuotes(String string) {
		if (string.startsWith("'") && string.endsWith("'")) {
			// Example: "'it''s'" becomes "it's".
			return string.substring(1, (string.length() - 1)).replace("''", "'");
		}
		return string;
	}

	/*
	 * Strip parenthesis and single quotes when wrapping the input string.
	 */
	public static String stripSpecial(String string) {
		// Example: "('A','B')" becomes "'A,B'": the list loses its parentheses and inner quotes
		// and is quoted once as a whole.
		if (string.startsWith("('")) {
			return addSingleQuotes(stripInnerQuotes(stripParenthesis(string)));
		} else if (string.startsWith("(")) {
			return stripParenthesis(string);
		} else if (string.startsWith("'")) {
			return stripSingleQuotes(string);
		}
		return string;
	}

	/*
	 * Strip parenthesis and single quotes when wrapping the input strings of a list.
	 */
	public static List<String> stripList(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			String param = list.get(i);
			String stripped = stripSpecial(param);
			// The list is written only when an element changes, so it must support set() only in
			// that case.
			if (!param.equals(stripped)) {
				list.set(i, stripped);
			}
		}
		return list;
	}

	/*
	 * Strip parenthesis and single quotes when wrapping the input strings of a map.
	 */
	public static Map<String, String> stripMap(Map<String, String> map) {
		// Replacing the value of an existing key is not a structural change, so iterating entrySet
		// stays valid; null and empty values are skipped.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (isSpecial(entry.getValue())) {
				map.put(entry.getKey(), stripSpecial(entry.getValue()));
			}
		}
		return map;
	}

	/*
	 * Returns true if parenthesis or start & end with single quote, false otherwise.
	 */
	public static boolean isSpecial(String string) {
		return ((string != null) && !(string.isEmpty()) && (isParenthesis(string) || isQuoted(string)));
	}

	/*
	 * Returns true if contained in single quotes.
	 */
	private static boolean isQuoted(String string) {
		if (string.startsWith("'") && string.endsWith("'")) {
			return true;
		}
		return false;
	}

	/*
	 * Returns true if contained in parenthesis and only one set of parenthesis is found.
	 */
	private static boolean isParenthesis(String string) {
		// The lookahead rejects a second "(" after the first ")": "(A,B)" and "(A(B))" match,
		// "(A)(B)" does not.
		return string.matches("^\\((?![^\\(]+\\).*\\().*\\)$");
	}

	private static String stripBoth(String string, char ch) {
		return stripTrailing(stripLeading(string, ch), ch);
	}

	/**
	 * An empty string, or one made only of ch, gives "".
	 */
	private static String stripLeading(String string, char ch) {
		char[] oldChar = string.toCharArray();
		int i = -1;
		do {
			i++;
		} while (i < oldChar.length && oldChar[i] == ch);
		return new String(oldChar, i, (oldChar.length - i));
	}

	private static String stripTrailing(String string, char ch) {
		char[] oldChar = string.toCharArray();
		int i = oldChar.length;
		do {
			i--;
		} while (i >= 0 && oldChar[i] == ch);
		return new String(oldChar, 0, (i + 1));
	}
}
