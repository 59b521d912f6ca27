package com.ibm.team.enterprise.buildmap.common.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* Helper class to inject nls strings into CSS formatted buildReport.xsl
 * (used for Report - Build Map nls)
 *
 */
public class BuildReportCssNlsHelper {
	
	// Utility Private Constant Used a Couple of Times
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	
	/* MSG_PATTERN_STRING = Reg Ex Pattern to Replace ${XYZ} Strings
	 * with String from Message Bundle
	 */
	private static final String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)"; //$NON-NLS-1$
	/**
	 * Group 1 is greedy, so each pass replaces the last placeholder on the line. Keys are limited
	 * to letters, digits and underscores.
	 */
	private static final Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);
	
	private static final String ENTERPRISE_RESOURCES_BUILD_REPORT = "buildReport";
	
	// Inject any Content in the Message Pattern
	public InputStream getTranslatedContent(String reportName) throws UnsupportedEncodingException, IOException {
		
		// Set Resource Bundle
		ResourceBundle resourceBundle = ResourceBundle.getBundle("com.ibm.team.enterprise.internal.buildmap.common.nls.messages");
		
		// Instantiate the appropriate .xsl Content
		InputStream is=null;
		// The match is a case-sensitive substring test: any name containing "buildReport" selects
		// the build report stylesheet. A null reportName throws NullPointerException.
		if (reportName.contains(ENTERPRISE_RESOURCES_BUILD_REPORT)) {
		is = getClass().getResourceAsStream("buildReport.xsl"); // build reports
		} else {
		is = getClass().getResourceAsStream("buildComponents.xsl"); // component reports
		}
		
		// sb stays null only when the chosen stylesheet is not found. In that case the null stream
		// is returned.
		StringBuffer sb = null;
		if (is != null) {
			sb = new StringBuffer();
			
			// Process each line
			try {
				// Lines are read as UTF-8 and joined without their line terminators.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(resourceBundle != null?translate(line, resourceBundle):line);
				}
			} finally {
				is.close();
			}
		}


		// Return Stream To Caller
		return sb == null ? is : new ByteArrayInputStream(sb.toString().getBytes(UTF_8));
	}

	/*
	 * Translates the given line, which contains (zero or more) NL_KEY place holders,
	 * into a line with the place holders replaced by translatable strings
	 */
	private String translate(String line, ResourceBundle resourceBundle) {
		String s = line;

		// Check for Match
		Matcher m = MSG_PATTERN.matcher(s);

		String key;
		while (m.find()) {
			key = m.group(2);
			// Removes "${" and "}". For example, "${TITLE}" becomes "TITLE".
			key = key.substring(2, key.length() - 1);
			try {
				// A missing key throws inside the bundle lookup. The bare key is kept, and it no
				// longer matches the pattern.
				key = resourceBundle.getString(key); // MsgId should not have any NL_PREFIX
			} catch (Exception ex) { // Keep the bare key when no translation is available
			}

			/* Set the Line and Continue in small chunks
			 * (makes able to use any Regular Expression Chars with placed
			 * boundaries
			 */
			s = m.group(1) + key + m.group(3);

			// Continue Finding Matches
			m = MSG_PATTERN.matcher(s);
		}
		// Replaced values are rescanned, so placeholders inside a translation are substituted as
		// well.
		return s;
	}
}
