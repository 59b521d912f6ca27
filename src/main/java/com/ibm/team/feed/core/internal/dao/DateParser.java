package com.ibm.team.feed.core.internal.dao;

import java.util.Date;

/**
 * Reads the dates that news feeds carry: the RFC 822 dates of RSS (<code>pubDate</code>, e.g.
 * <code>Sat, 07 Sep 2002 09:42:31 GMT</code>) and the W3C / ISO 8601 dates of Atom and Dublin
 * Core (<code>published</code>, <code>updated</code>, <code>dc:date</code>, e.g.
 * <code>2002-09-07T09:42:31+02:00</code> or just <code>2002-09-07</code>). The feed library's
 * date parser does the reading.
 */
public class DateParser {

	private DateParser() {
	}

	/**
	 * @param value the text of a date element of a feed
	 * @return the date, or <code>null</code> when the value is null or in none of the known forms
	 */
	public static Date parseDate(String value) {
		if (value == null) {
			return null;
		}
		String text = value.trim();
		if (text.length() == 0) {
			return null;
		}
		return com.sun.syndication.io.impl.DateParser.parseDate(text);
	}

}
