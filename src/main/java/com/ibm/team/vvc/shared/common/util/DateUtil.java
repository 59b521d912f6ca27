package com.ibm.team.vvc.shared.common.util;

import com.ibm.team.jfs.app.http.util.DateFormatterUtil;

import java.text.ParseException;
import java.util.Date;

/**
 * Converts dates to and from the lexical form of xsd:dateTime, e.g. 2014-03-05T17:20:01.250Z.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * Writes the date in UTC, with milliseconds.
	 */
	public static String xsdDateToString(Date date) {
		return DateFormatterUtil.formatTimeXSD(date);
	}

	/**
	 * Reads any xsd:dateTime form (with or without fractions and zone offset; without a zone it is
	 * taken as UTC). Text that is no xsd:dateTime throws IllegalArgumentException.
	 */
	public static Date xsdDateFromString(String date) {
		try {
			return new Date(DateFormatterUtil.parseTimeXSD(date).getTime());
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
