/*
 * Loads one of two XSL stylesheets stored beside this class and replaces ${key} placeholders in it
 * with strings from the package's nls messages bundle. The result comes back as a new UTF-8
 * stream. The translation loop is the same as CssNlsHelper's, but the bundle is looked up on each
 * call instead of being passed in.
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
public class PromotionReportCssNlsHelper {
	
	// Locale encoding
	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	
	// Locale pattern to be replaced
	private static final String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)"; //$NON-NLS-1$
	private static final Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);
	private static final String ENTERPRISE_RESOURCES_PROMOTION_REPORT = "promotionReport";

	public InputStream getTranslatedContent(final String reportName) throws UnsupportedEncodingException, IOException {
		// Looked up again on every call, using the default locale.
		final ResourceBundle resourceBundle = ResourceBundle.getBundle("com.ibm.team.enterprise.internal.promotion.common.nls.messages");
		InputStream is = null;
		
		// The match is case-sensitive. 'promotionReport.html' selects promotionReport.xsl, while
		// any other name, including 'PromotionReport', selects promotionInfo.xsl. A null
		// reportName throws NullPointerException here.
		if (reportName.contains(ENTERPRISE_RESOURCES_PROMOTION_REPORT)) {
			is =	getClass().getResourceAsStream("promotionReport.xsl"); //$NON-NLS-1$
		} else {
			is =	getClass().getResourceAsStream("promotionInfo.xsl"); //$NON-NLS-1$
		}
		
		StringBuffer sb = null;
		
		if (is != null) {
			sb = new StringBuffer();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append((resourceBundle != null) ? translate(line, resourceBundle) : line);
				}
			} finally {
				is.close();
			}
		}
		
		// When the stylesheet resource is absent, getResourceAsStream gives null and this method
		// returns null.
		return (sb == null) ? is : new ByteArrayInputStream(sb.toString().getBytes(UTF_8));
	}
	
	/*
	 * Handle only the NLS variable in stylesheet
	 */
	private String translate(final String line, ResourceBundle resourceBundle) {
		String newLine = line;
		
		for(;;) {
			final Matcher matcher = MSG_PATTERN.matcher(newLine);
			if (matcher.find()) {
				String key  = matcher.group(2);
				final String prefix = matcher.group(1);
				final String postfix = matcher.group(3);
				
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
