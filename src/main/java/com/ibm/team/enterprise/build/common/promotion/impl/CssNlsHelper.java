/*
 * Reads a text stream as UTF-8 and replaces each ${key} placeholder with its value from the
 * resource bundle given to the constructor. The result comes back as a new in-memory stream. Line
 * breaks are dropped, because readLine strips them and nothing adds them back. A null stream
 * yields null, and a null bundle copies the lines unchanged.
 */
package com.ibm.team.enterprise.build.common.promotion.impl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates ${key} placeholders in xsl content using a resource bundle.
 */
public class CssNlsHelper {

	private final static String UTF_8 = "UTF-8"; //$NON-NLS-1$
	/**
	 * Group 1 is greedy, so each match finds the last placeholder on the line; for example,
	 * "a${x}b${y}" matches ${y} first.
	 */
	private final static String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)"; //$NON-NLS-1.0$ 
	private final static  Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);
	private final ResourceBundle resourceBundle;
	
	public CssNlsHelper(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}

    public InputStream getTranslatedContent(InputStream is) throws UnsupportedEncodingException,
	                    IOException {
		StringBuffer sb = null;
		
		if (is != null) {
			sb = new StringBuffer();
			
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, UTF_8));
				for (String line = null; (line = reader.readLine()) != null;) {
					sb.append(resourceBundle != null ? translate(line) : line);
				}
			} finally {
				is.close();
				if (reader != null) {
					reader.close();
				}
			}
		}
		
		// sb is null only when the input is null, so null input returns null.
		return sb == null ? is : new ByteArrayInputStream(sb.toString().getBytes(UTF_8));
	}
	
	private String translate(String line) {
		String s = line;
		// Each pass rebuilds the line and matches again from the start, until no placeholder is
		// left.
		for (Matcher matcher = MSG_PATTERN.matcher(s); matcher.find(); matcher = MSG_PATTERN.matcher(s)) {
			String key = matcher.group(2);
			// This strips the leading "${" and the trailing "}": "${title}" gives "title".
			key = key.substring(2, key.length() - 1);
			try {
				key = resourceBundle.getString(key);
			} catch (Exception e) {
				// ignore
			}
			// If the bundle has no value for the key, the bare key name takes the place of the
			// placeholder.
			s = matcher.group(1) + key + matcher.group(3);
		}
		return s;
	}
}
