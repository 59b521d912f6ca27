package com.ibm.team.repository.common.util;

/**
 * Writes keys and values of properties files as {@link java.util.Properties#store} writes them.
 */
public final class PropertiesUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

	private PropertiesUtil() {
		// static helpers only
	}

	/**
	 * @return the line ("key=value", without line separator) that a properties file holds for
	 *         the property
	 */
	public static String getPropertiesString(String key, String value) {
		return formatPropertiesString(key, true) + '=' + formatPropertiesString(value, false);
	}

	/**
	 * Escapes the text as a key or value of a properties file: '\\', tab, form feed, line
	 * breaks and '=', ':', '#', '!' with a backslash; characters outside printable ASCII as
	 * <code>\\uXXXX</code>; spaces too in a key, but in a value only a leading one.
	 *
	 * @param isKey whether the text is a key
	 * @return the escaped text; <code>null</code> for <code>null</code>
	 */
	public static String formatPropertiesString(String text, boolean isKey) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length() * 2);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 61 && c < 127) {
				if (c == '\\') {
					out.append('\\').append('\\');
				} else {
					out.append(c);
				}
				continue;
			}
			switch (c) {
			case ' ':
				if (i == 0 || isKey) {
					out.append('\\');
				}
				out.append(' ');
				break;
			case '\t':
				out.append('\\').append('t');
				break;
			case '\n':
				out.append('\\').append('n');
				break;
			case '\r':
				out.append('\\').append('r');
				break;
			case '\f':
				out.append('\\').append('f');
				break;
			case '=':
			case ':':
			case '#':
			case '!':
				out.append('\\').append(c);
				break;
			default:
				if (c < 0x0020 || c > 0x007e) {
					out.append('\\').append('u').append(HEX[(c >> 12) & 0xF]).append(HEX[(c >> 8) & 0xF])
							.append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}
}
