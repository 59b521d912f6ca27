package com.ibm.team.jrs.service.internal.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting routines
 * 
 */
public class Formatter {
	
	/**
	 * SimpleDateFormat keeps mutable state, so each instance is used only inside its own lock
	 * below. All three instances use the JVM default time zone.
	 */
	private static DateFormat XML_DATE_FORMAT     = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static DateFormat XML_TIMEZONE_FORMAT = new SimpleDateFormat("Z");
	/**
	 * The English locale keeps day and month names English whatever the server locale.
	 */
	private static DateFormat HTTP_DATE_FORMAT    = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
	
	private static Object XML_DATE_LOCK;
	private static Object XML_TIMEZONE_LOCK;
	private static Object HTTP_DATE_FORMAT_LOCK;
	
	static {
		// Non-lenient parsing rejects out-of-range fields, such as month 13, with ParseException
		// instead of rolling them over.
		HTTP_DATE_FORMAT.setLenient(false);
		XML_DATE_FORMAT.setLenient(false);
		XML_TIMEZONE_FORMAT.setLenient(false);
		
		XML_DATE_LOCK = new Object();
		XML_TIMEZONE_LOCK = new Object();
		HTTP_DATE_FORMAT_LOCK = new Object();
	}
	
	
	/**
	 * Parse a date formatted according to XML spec. 
	 * @throws ParseException if the string is not a valid date from the supported format.
	 */
	public static final Date parseXmlString(String date) throws ParseException {
		synchronized (XML_DATE_LOCK) {
			// DateFormat.parse need not consume the whole string. A trailing offset after the
			// seconds is ignored, and the time is read in the default zone.
			return XML_DATE_FORMAT.parse(date);
		}
	}
	
	
	/**
	 * Returns the current datetime formatted according to XML spec.
	 */
	public static final String toXmlString() {
		return toXmlString(new Date(System.currentTimeMillis()));
	}
	
	
	/**
	 * Returns the specified datetime formatted according to XML spec.
	 */
	public static final String toXmlString(Date date) {
		String tz = "";
		// The two locks are taken one after the other and never nested, so they cannot deadlock
		// each other.
		synchronized (XML_TIMEZONE_LOCK) {
			tz = XML_TIMEZONE_FORMAT.format(date);
		}
		// turn "+hhmm" into "+hh:mm"
		tz = tz.substring(0, 3) + ":" + tz.substring(3);
		String dateValue = "";
		synchronized (XML_DATE_LOCK) {
			dateValue = XML_DATE_FORMAT.format(date);
		}
		return dateValue + tz;
	}

	
	/**
	 * Returns the specified datetime formatted according to XML spec.
	 */
	public static final String toXmlString(Timestamp date) {
		if (date == null) {
			// A null timestamp gives an empty string rather than an exception.
			return "";
		} else {
			// The cast selects the Date overload. Without it this method would call itself.
			return toXmlString((Date)date);
		}
	}


	/**
	 * Parse a date formatted according to HTTP (RFC 1123) spec. 
	 * @throws ParseException if the string is not a valid date from the supported format.
	 */
	public static final Date parseInternetString(String date) throws ParseException {
		synchronized (HTTP_DATE_FORMAT_LOCK) {
			return HTTP_DATE_FORMAT.parse(date);
		}
	}
	
	
	/**
	 * Returns the current datetime formatted according to XML spec.
	 */
	public static final String toXInternetString() {
		return toXmlString(new Date(System.currentTimeMillis()));
	}
	
	
	/**
	 * Returns the specified datetime formatted according to HTTP (RFC 1123) spec.
	 */
	public static final String toInternetString(Date date) {
		synchronized (HTTP_DATE_FORMAT_LOCK) {
			return HTTP_DATE_FORMAT.format(date);
		}
	}
	
	
	/**
	 * Returns the specified datetime formatted according to XML spec.
	 */
	public static final String toInternetString(Timestamp date) {
		return toXmlString((Date)date);
	}

}
