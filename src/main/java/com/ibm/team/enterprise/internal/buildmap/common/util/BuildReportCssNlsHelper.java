package com.ibm.team.enterprise.internal.buildmap.common.util;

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
 * Loads a report stylesheet and replaces ${key} placeholders with messages from the buildmap
 * messages bundle.
 */
public class BuildReportCssNlsHelper {

	private static final String UTF_8 = "UTF-8";

	/**
	 * The greedy first group makes each match find the last placeholder on the line.
	 */
	private static final String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)"; //$NON-NLS-1$

	private static final Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);

	private static final String ENTERPRISE_RESOURCES_BUILD_REPORT = "buildReport"; //$NON-NLS-1$

	/**
	 * Gets the content of the report stylesheet and translates the message
	 * patterns to proper translation strings via looking up the buildmap
	 * messages resource bundle.
	 * @param reportName
	 * @return InputStream input stream of the content after all of the messages are translated.
	 * @throws UnsupportedEncodingException 
	 * @throws IOException
	 */
	public InputStream getTranslatedContent(String reportName) throws UnsupportedEncodingException, IOException {
		// ** get the reports resource bundle
		ResourceBundle resourceBundle = ResourceBundle.getBundle(
				"com.ibm.team.enterprise.build.buildmap.common.nls." +  //$NON-NLS-1$
				"messages"); //$NON-NLS-1$

		InputStream is = null;

		// ** Depending on the report, select the correct stylesheet
		if (reportName.contains(ENTERPRISE_RESOURCES_BUILD_REPORT)) {
			is = getClass().getClassLoader().getResourceAsStream("/schema/buildReport.xsl"); //$NON-NLS-1$
		} else {
			is = getClass().getClassLoader().getResourceAsStream("/schema/buildComponents.xsl"); //$NON-NLS-1$
		}
		
		StringBuffer sb = null;
		if (is != null) {
			// Get the content of the stylesheet as a String.
			sb = new StringBuffer();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, UTF_8));
				String line = null;
				// readLine drops line terminators, so the translated lines are joined without
				// newlines.
				while((line = reader.readLine()) != null) {
					// Translate the line if the message translations are provided.
					sb.append(resourceBundle != null ? translate(line, resourceBundle) : line);
				}
			} finally {
				is.close();
				if (reader != null) {
					reader.close();
				}
			}
		}
		
		// If the stylesheet resource is missing, null is returned.
		return (sb == null) ? is : new ByteArrayInputStream(sb.toString().getBytes(UTF_8));
	}

	private String translate(String line, ResourceBundle resourceBundle) {
		Matcher matcher = null;
		String s = line;
		// One placeholder is replaced per pass. Replaced text is scanned again, so a message
		// containing ${...} is expanded in turn.
		while ((matcher = MSG_PATTERN.matcher(s)).find()) {
			String key = matcher.group(2);
			// The "${" and "}" are stripped, so "${title}" becomes "title". An unknown key is
			// inserted bare, which ends the matching for it.
			key = key.substring(2, key.length() - 1);
			try {
				key = resourceBundle.getString(key);
			} catch (Exception e) {
				// Ignore, and use the key
			}
			s = matcher.group(1) + key + matcher.group(3);
		}
		return s;
	}

}
