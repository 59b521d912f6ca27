// Stand-in for com.ibm.jzos.ZUtil of the z/OS Java toolkit (JZOS), which no registry serves.
package com.ibm.jzos;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Facts of the system the program runs on. Off z/OS the platform's encoding is this machine's
 * default, the user is the one running the program, and the system symbols are SYSNAME (the host's
 * name), SYSUID (the user) and any given as system properties {@code com.ibm.jzos.symbol.NAME}.
 */
public final class ZUtil {

	static final String SYMBOL_PROPERTY_PREFIX = "com.ibm.jzos.symbol."; //$NON-NLS-1$

	private static final Pattern SYMBOL = Pattern.compile("&([A-Za-z@#$][A-Za-z0-9@#$_]{0,7})(\\.?)"); //$NON-NLS-1$

	private ZUtil() {
	}

	/** The name of the encoding the system's data sets and files are written in. */
	public static String getDefaultPlatformEncoding() {
		return Charset.defaultCharset().name();
	}

	/** The user id the program runs under, in upper case as z/OS user ids are. */
	public static String getCurrentUser() {
		return System.getProperty("user.name", "").toUpperCase(Locale.US); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Replaces each system symbol (&NAME or &NAME. ; the period ends the name and is dropped) by its
	 * value. Unknown symbols stay as they are, as on z/OS.
	 */
	public static String substituteSystemSymbols(String text) {
		Matcher m = SYMBOL.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String value = symbol(m.group(1).toUpperCase(Locale.US));
			m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static String symbol(String name) {
		String value = System.getProperty(SYMBOL_PROPERTY_PREFIX + name);
		if (value != null) {
			return value;
		}
		if (name.equals("SYSUID")) { //$NON-NLS-1$
			return getCurrentUser();
		}
		if (name.equals("SYSNAME")) { //$NON-NLS-1$
			try {
				String host = InetAddress.getLocalHost().getHostName();
				int dot = host.indexOf('.');
				return (dot > 0 ? host.substring(0, dot) : host).toUpperCase(Locale.US);
			} catch (UnknownHostException e) {
				return null;
			}
		}
		return null;
	}
}
