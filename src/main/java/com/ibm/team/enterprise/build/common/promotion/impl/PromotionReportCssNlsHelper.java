/*
 * Loads one of two XSL stylesheets from this class's package and returns its content. Each ${key}
 * in it is replaced from the package's messages bundle. The stylesheet is picked by the report
 * name, read as UTF-8 line by line, and rebuilt into an in-memory stream without line breaks. A
 * stylesheet that is not found yields null.
 */
package com.ibm.team.enterprise.build.common.promotion.impl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Get the PromotionReport stylesheet content in the proper language.
 * This class was derived from CssNlsHelper.
 * Get Promotion Info and Promotion Report Xsl added 
 */
public class PromotionReportCssNlsHelper {

	private final static String UTF_8 = "UTF-8"; //$NON-NLS-1$
	private final static String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)"; //$NON-NLS-1.0$ //$NON-NLS-2$ //$NON-NLS-3$
	private final static  Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);
	private static final String ENTERPRISE_RESOURCES_PROMOTION_REPORT = "promotionReport"; //$NON-NLS-1$
	
	public InputStream getTranslatedContent(String reportName) throws UnsupportedEncodingException, IOException {
		// The bundle is looked up on every call. ResourceBundle.getBundle throws rather than
		// return null, so the null test further down always chooses translate.
		java.util.ResourceBundle resourceBundle = java.util.ResourceBundle.getBundle("com.ibm.team.enterprise.build.common.promotion.impl.messages");
	    InputStream is = null;
	    // Any name that contains "promotionReport" as a substring selects the report stylesheet;
	    // every other name selects the info stylesheet. A null name throws NullPointerException.
	    if (reportName.contains(ENTERPRISE_RESOURCES_PROMOTION_REPORT)){
	    	is = getClass().getResourceAsStream("promotionReport.xsl");
	    } else {
	    	is = getClass().getResourceAsStream("promotionInfo.xsl");
	    }

		StringBuffer sb = null;
		if (is != null) {
			sb = new StringBuffer();
			
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, UTF_8));
				for (String line = null; (line = reader.readLine()) != null;) {
					sb.append(resourceBundle != null ? translate(line, resourceBundle) : line);
				}
			} finally {
				// The resource stream is closed even when reading fails, and the exception still
				// propagates.
				is.close();
				if (reader != null) {
					reader.close();
				}
			}
		}
		
		// is is null here only when getResourceAsStream found no resource.
		return sb == null ? is : new ByteArrayInputStream(sb.toString().getBytes(UTF_8));
	}
	
	private String translate(String line, java.util.ResourceBundle resourceBundle) {
		String s = line;
		// The greedy first group makes each pass replace the last placeholder left on the line.
		// Matching restarts until no placeholder remains.
		for (Matcher matcher = MSG_PATTERN.matcher(s); matcher.find(); matcher = MSG_PATTERN.matcher(s)) {
			String key = matcher.group(2);
			// "${report_title}" becomes "report_title" once the two leading characters and the
			// final brace are removed.
			key = key.substring(2, key.length() - 1);
			try {
				key = resourceBundle.getString(key);
			} catch (Exception e) {
				// ignore
			}
			// A key the bundle lacks stays in place as the bare key name; for example, "${foo}"
			// becomes "foo".
			s = matcher.group(1) + key + matcher.group(3);
		}
		return s;
	}
}
