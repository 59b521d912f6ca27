package com.ibm.team.build.extensions.common.util;

/**
 * Checks of numbers given as text.
 */
public class Numerics {

	private Numerics() {
	}

	/**
	 * @return whether the text is a whole number: an optional sign, then one or more digits
	 */
	public static boolean isInteger(final String text) {
		if ((text == null) || (text.length() == 0)) {
			return false;
		}
		final int start = ((text.charAt(0) == '+') || (text.charAt(0) == '-')) ? 1 : 0;
		return isDigits(text, start);
	}

	/**
	 * @return whether the text is one or more digits
	 */
	public static boolean isNumeric(final String text) {
		return (text != null) && isDigits(text, 0);
	}

	private static boolean isDigits(final String text, final int start) {
		if (start >= text.length()) {
			return false;
		}
		for (int i = start; i < text.length(); i++) {
			final char c = text.charAt(i);
			if ((c < '0') || (c > '9')) {
				return false;
			}
		}
		return true;
	}
}
