package com.ibm.team.feed.core.internal.dao;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the dates that news feeds carry: the RFC 822 dates of RSS (<code>pubDate</code>, e.g.
 * <code>Sat, 07 Sep 2002 09:42:31 GMT</code>) and the W3C / ISO 8601 dates of Atom and Dublin
 * Core (<code>published</code>, <code>updated</code>, <code>dc:date</code>, e.g.
 * <code>2002-09-07T09:42:31.5+02:00</code> or just <code>2002-09-07</code>).
 */
public class DateParser {

	private static final String[] RFC822_PATTERNS = {
		"EEE, d MMM yyyy HH:mm:ss z", //$NON-NLS-1$
		"EEE, d MMM yyyy HH:mm:ss Z", //$NON-NLS-1$
		"EEE, d MMM yyyy HH:mm z", //$NON-NLS-1$
		"EEE, d MMM yyyy HH:mm Z", //$NON-NLS-1$
		"d MMM yyyy HH:mm:ss z", //$NON-NLS-1$
		"d MMM yyyy HH:mm:ss Z", //$NON-NLS-1$
		"d MMM yyyy HH:mm z", //$NON-NLS-1$
		"d MMM yyyy HH:mm Z", //$NON-NLS-1$
		"EEE, d MMM yy HH:mm:ss z", //$NON-NLS-1$
		"EEE, d MMM yy HH:mm:ss Z", //$NON-NLS-1$
	};

	private static final String[] W3C_PATTERNS = {
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ", //$NON-NLS-1$
		"yyyy-MM-dd'T'HH:mm:ssZ", //$NON-NLS-1$
		"yyyy-MM-dd'T'HH:mmZ", //$NON-NLS-1$
		"yyyy-MM-dd", //$NON-NLS-1$
		"yyyy-MM", //$NON-NLS-1$
		"yyyy", //$NON-NLS-1$
	};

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
		if (Character.isDigit(text.charAt(0)) && text.length() >= 4 && text.indexOf('-') == 4 || text.matches("\\d{4}")) { //$NON-NLS-1$
			return parse(normalizeW3C(text), W3C_PATTERNS);
		}
		return parse(text, RFC822_PATTERNS);
	}

	/**
	 * Brings a W3C date into a form that SimpleDateFormat reads: a zone of Z or +hh:mm becomes
	 * +0000 or +hhmm, fractions of a second are cut to milliseconds; a date and time with no zone
	 * is taken as UTC.
	 */
	private static String normalizeW3C(String text) {
		String s = text.toUpperCase(Locale.ENGLISH);
		int t = s.indexOf('T');
		if (t < 0) {
			return s;
		}
		String date = s.substring(0, t);
		String time = s.substring(t + 1);
		String zone = "+0000"; //$NON-NLS-1$
		if (time.endsWith("Z")) { //$NON-NLS-1$
			time = time.substring(0, time.length() - 1);
		} else {
			int sign = Math.max(time.lastIndexOf('+'), time.lastIndexOf('-'));
			if (sign > 0) {
				zone = time.substring(sign).replace(":", ""); //$NON-NLS-1$ //$NON-NLS-2$
				time = time.substring(0, sign);
			}
		}
		int dot = time.indexOf('.');
		if (dot >= 0) {
			String fraction = time.substring(dot + 1);
			fraction = (fraction + "000").substring(0, 3); //$NON-NLS-1$
			time = time.substring(0, dot) + '.' + fraction;
		}
		return date + 'T' + time + zone;
	}

	private static Date parse(String text, String[] patterns) {
		for (int i = 0; i < patterns.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(patterns[i], Locale.ENGLISH);
			format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

}
