package com.ibm.team.jfs.internal.http;

import java.text.ParseException;
import java.util.Date;

import com.ibm.team.jfs.app.http.util.DateUtil;

/**
 * The date forms of HTTP headers and of XML (Atom, RDF) content, handed on to {@link DateUtil}.
 */
public final class Formatter {

	private Formatter() {
	}

	/** @return the time as an HTTP date (RFC 822 form, GMT) */
	public static String toInternetString(Date date) {
		return DateUtil.formatTimeRFC822(date);
	}

	/**
	 * @param text an HTTP date in any of the forms RFC 2616 allows
	 * @throws ParseException if it is in none of them
	 */
	public static Date parseInternetString(String text) throws ParseException {
		Date date = text == null ? null : DateUtil.parseTimeRFC2616(text.trim());
		if (date == null) {
			throw new ParseException(String.valueOf(text), 0);
		}
		return date;
	}

	/** @return the time as an XML Schema dateTime (RFC 3339) */
	public static String toXmlString(Date date) {
		return DateUtil.formatTimeRFC3339(date);
	}

	/**
	 * @param text an XML Schema dateTime (RFC 3339)
	 * @throws ParseException if it is not one
	 */
	public static Date parseXmlString(String text) throws ParseException {
		if (text == null) {
			throw new ParseException("null", 0); //$NON-NLS-1$
		}
		return DateUtil.parseTimeRFC3339(text.trim());
	}
}
