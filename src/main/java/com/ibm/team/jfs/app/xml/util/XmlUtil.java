package com.ibm.team.jfs.app.xml.util;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Helpers for writing XML text.
 */
public class XmlUtil {

	private XmlUtil() {
		// static methods only
	}

	/**
	 * Escapes the text for XML 1.0 element content and attribute values: the five predefined
	 * entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;) are escaped and characters that XML 1.0
	 * does not allow are dropped.
	 *
	 * @return the escaped text, or null for null
	 */
	public static String xmlSafe(String text) {
		return StringEscapeUtils.escapeXml10(text);
	}
}
