package com.ibm.team.foundation.rcp.ui.internal.util;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.eclipse.swt.SWT;

/**
 * Helpers of the rich client for putting text on the clipboard.
 */
public class Utils {

	private Utils() {
		// static helpers only
	}

	/**
	 * Prepares HTML for the clipboard's HTML transfer. On Windows the transfer goes through the
	 * default charset, so each character that charset cannot encode becomes a numeric character
	 * reference (for example '&#8364;'); elsewhere, or when the charset encodes the whole text, the
	 * text is returned as it is.
	 */
	public static String escapeForHTMLTransfer(String string) {
		if (string == null || string.length() == 0 || !"win32".equals(SWT.getPlatform())) //$NON-NLS-1$
			return string;
		final Charset defaultCharset = Charset.defaultCharset();
		if (!defaultCharset.canEncode())
			return string;
		final CharsetEncoder encoder = defaultCharset.newEncoder();
		if (encoder.canEncode(string))
			return string;
		final StringBuilder builder = new StringBuilder(string.length() + 16);
		for (char ch : string.toCharArray()) {
			if (encoder.canEncode(ch)) {
				builder.append(ch);
			} else {
				builder.append("&#").append((int) ch).append(';'); //$NON-NLS-1$
			}
		}
		return builder.toString();
	}
}
