/*
 * Turns a browser user-agent string into a short browser name and version number, logging strings
 * it cannot fully read at debug level.
 */
package com.ibm.team.repository.service.internal.util;

import org.apache.commons.logging.Log;

public class UserAgentParsingUtil {
	
	/**
	 * Each row holds a display name, a marker to look for, and the text that comes just before the
	 * version; rows are tried in order and the first marker present wins, so a string containing
	 * both "Chrome" and "Safari" is reported as Chrome.
	 */
	private static final String[][] KNOWN_AGENTS = {
		{"Internet Explorer", "MSIE", "MSIE "},
		{"Internet Explorer", "Trident", "rv:"},
		{"Chrome", "Chrome", "Chrome/"},
		{"Safari", "Safari", "Version/"},
		{"Firefox", "Firefox/", "Firefox/"}
	};

	public static String getBrowser(String userAgent, Log logger) {
		int index;
		for (String[] agent : KNOWN_AGENTS) {
			if (userAgent.indexOf(agent[1]) > -1) {
				String version;
				index = userAgent.indexOf(agent[2]);
				// For "Firefox/91.0" the prefix ends just before "91", and the digits stop at the
				// dot, giving "Firefox 91"; a missing prefix or no digits gives "Firefox
				// (unknown)".
				version  = index > -1 ? getNumberStartingAt(userAgent, index + agent[2].length()) : "";
				if (version != null && !version.equals("")) {
					return agent[0] + ' ' + version;
				}
				log("Unknown " + agent[0] + " user agent: " + userAgent, logger);
				return agent[0] + " (unknown)";
			}
		}
		log("Unknown user agent: " + userAgent, logger);
		return "Unknown";
	}
	
	private static String getNumberStartingAt(String st, int start) {
		for (int end = start; ; end++) {
			if (end > st.length()) {
				return null;
			}
			// the end of the string also ends the number
			if (end == st.length() || !Character.isDigit(st.charAt(end))) {
				// Returns null when no digit follows the start position.
				return end == start ? null : st.substring(start, end);
			}
		}
	}
	
	private static void log(String st, Log logger) {
		if (logger != null) {
			logger.debug(st);
		}
	}

}
