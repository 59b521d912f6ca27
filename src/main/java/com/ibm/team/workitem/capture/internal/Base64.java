package com.ibm.team.workitem.capture.internal;

import java.nio.charset.Charset;

/**
 * Reads the launch settings of the capture tool: the web client hands them over as system
 * properties, each value in Base64 (of its UTF-8 bytes).
 */
public class Base64 {

	private static final Charset UTF_8 = Charset.forName("UTF-8"); //$NON-NLS-1$

	/**
	 * @param name the name of a system property
	 * @return the decoded value of the property, or null when it is not set
	 * @throws IllegalArgumentException when the value is not in Base64
	 */
	public static String getDecodedSystemProperty(String name) {
		String value = System.getProperty(name);
		if (value == null)
			return null;
		return new String(java.util.Base64.getDecoder().decode(value.trim()), UTF_8);
	}
}
