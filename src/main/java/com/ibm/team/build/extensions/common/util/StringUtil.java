package com.ibm.team.build.extensions.common.util;

import java.util.Locale;

/**
 * Text helpers for reports, logs and dialog fields.
 */
public class StringUtil {

	private static final String	EMPTY	= ""; //$NON-NLS-1$

	private StringUtil() {
	}

	/**
	 * @return the text repeated count times; empty where count is not positive
	 */
	public static String copies(final String text, final int count) {
		if ((text == null) || (count <= 0)) {
			return EMPTY;
		}
		final StringBuilder sb = new StringBuilder(text.length() * count);
		for (int i = 0; i < count; i++) {
			sb.append(text);
		}
		return sb.toString();
	}

	/**
	 * @return the character repeated count times; empty where count is not positive
	 */
	public static String copies(final char character, final int count) {
		return copies(String.valueOf(character), count);
	}

	/**
	 * @return the text with its first character in upper case and the rest in lower case
	 */
	public static String toTitle(final String text) {
		if ((text == null) || (text.length() == 0)) {
			return text;
		}
		return text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1).toLowerCase(Locale.ROOT);
	}

	/**
	 * @return the text without any white space (blanks, tabs, line ends), as a list typed over
	 *         several lines is kept
	 */
	public static String toCondensed(final String text) {
		if (text == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if (!Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @return the text of the object, or an empty text for null
	 */
	public static String valueOf(final Object value) {
		return (value == null) ? EMPTY : value.toString();
	}

	/**
	 * @return the text in upper case, or null for null
	 */
	public static String toUpper(final String text) {
		return (text == null) ? null : text.toUpperCase(Locale.ROOT);
	}

	/**
	 * @return the text without leading and trailing white space, or null for null
	 */
	public static String stripBoth(final String text) {
		return (text == null) ? null : text.trim();
	}

	/**
	 * @return the code of each character of the text as upper-case hexadecimal digits, two (or
	 *         more, above 0xFF) a character
	 */
	public static String toHex(final String text) {
		if (text == null) {
			return EMPTY;
		}
		final StringBuilder sb = new StringBuilder(text.length() * 2);
		for (int i = 0; i < text.length(); i++) {
			sb.append(String.format("%02X", Integer.valueOf(text.charAt(i)))); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
