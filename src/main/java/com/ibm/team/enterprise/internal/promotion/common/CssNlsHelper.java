/*
 * Replaces ${key} placeholders in a UTF-8 stylesheet stream with strings from the ResourceBundle
 * given at construction, and returns the result as a new stream. getTranslatedContent reads the
 * input line by line, runs each line through translate when a bundle is set, and closes the input
 * stream. A null input is returned as null.
 */
package com.ibm.team.enterprise.internal.promotion.common;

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
 * Translate the NLS variable within the stylesheet
 */
public class CssNlsHelper {
	
	// Locale encoding
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	
	// Locale pattern to be replaced
	private static final String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)"; //$NON-NLS-1$
	private static final Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);
	
	private ResourceBundle resourceBundle;
	
	public CssNlsHelper(ResourceBundle rb) {
		resourceBundle = rb;
	}

	public InputStream getTranslatedContent(InputStream is) throws UnsupportedEncodingException, IOException {
		StringBuffer sb = null;
		
		if (is != null) {
			sb = new StringBuffer();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, UTF_8));
				String line;
				// readLine drops line terminators and nothing is appended in their place, so the
				// output is the input lines joined with no separators.
				while ((line = reader.readLine()) != null) {
					sb.append((resourceBundle != null) ? translate(line) : line);
				}
			} finally {
				is.close();
			}
		}
		
		return (sb == null) ? is : new ByteArrayInputStream(sb.toString().getBytes(UTF_8));
	}
	
	/*
	 * Handle only the NLS variable in stylesheet
	 */
	private String translate(final String line) {
		String newLine = line;
		
		// Each pass handles one placeholder, and the greedy first group makes it the last one on
		// the line. For 'a ${x} b ${y}', ${y} is handled first. A key missing from the bundle is
		// written back as the bare key without ${ }.
		for(;;) {
			Matcher matcher = MSG_PATTERN.matcher(newLine);
			if (matcher.find()) {
				String key  = matcher.group(2);
				String prefix = matcher.group(1);
				String postfix = matcher.group(3);
				
				key = key.substring(2, key.length() - 1);
				try {
					key = resourceBundle.getString(key);
				} catch (Exception e) {
					// do nothing and move to the next variable
				}
				newLine = new StringBuilder(prefix).append(key).append(postfix).toString();
			} else {
				break;
			}
		}
		
		return newLine;
	}
}
