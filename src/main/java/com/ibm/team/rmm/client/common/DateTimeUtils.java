package com.ibm.team.rmm.client.common;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.ibm.team.rmm.client.common.l10n.Messages;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Contains a collection of utils to handle various types of dates & times
 * 
 */
public class DateTimeUtils {

	/**
	 * Used both for RFC 1123 output and as the only zone that gets the millisecond 'Z' form in
	 * iso8601Date(Date, TimeZone).
	 */
	private final static String GMT = "GMT"; //$NON-NLS-1$

	/**
	 * Rfc 1123 for date. Note: uses english locale
	 */
	public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz"; //$NON-NLS-1$

	/**
	 * ISO 8601, eg 2005-07-07T14:08:31-04:00
	 */
	public static final String PATTERN_ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";//$NON-NLS-1$

	/**
	 * UTC Timezone ISO 8601
	 */
	public static final String PATTERN_ISO8601_UTC_TZ_3 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; //$NON-NLS-1$
	
	/**
	 * UTC Timezone ISO 8601 (precision to hundredths)
	 */
	public static final String PATTERN_ISO8601_UTC_TZ_2 = "yyyy-MM-dd'T'HH:mm:ss.SS'Z'"; //$NON-NLS-1$
	
	/**
	 * UTC Timezone ISO 8601 (precision to tenths)
	 */
	public static final String PATTERN_ISO8601_UTC_TZ_1 = "yyyy-MM-dd'T'HH:mm:ss.S'Z'"; //$NON-NLS-1$

	/**
	 * UTC Timezone ISO 8601 without milliseconds (no fractional part)
	 */
	public static final String PATTERN_ISO8601_UTC_TZ_NO_MILLISECONDS = "yyyy-MM-dd'T'HH:mm:ss'Z'"; //$NON-NLS-1$

	/**
	 * Return a String representing the Date in XMSchema dateTime format Eg.
	 * 2006-03-17T13:26:10.015+04:00
	 * 
	 * @param date
	 * @return
	 */
	public static String xsdDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		XSDDateTime xdt = new XSDDateTime(cal);
		return xdt.toString();
	}

	/**
	 * Return a String representing the Date in RFC 1123
	 * {@link http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html#sec14.29}.
	 * Eg Thu, 20 Apr 2006 16:23:40 GMT
	 * 
	 * @param date the date to format
	 * @return an RFC1123 string rep.
	 */
	public static String rfc1123Date(Date date) {
		// English names keep "Thu" and "Apr" the same in every default locale, and GMT makes zzz
		// print "GMT".
		SimpleDateFormat df = new SimpleDateFormat(PATTERN_RFC1123, Locale.ENGLISH);
		df.setTimeZone(TimeZone.getTimeZone(GMT));
		String str = df.format(date);
		return str;
	}

	/**
	 * Constructs a date object from an RFC 1123
	 * {@link http://www.w3.org/Protocols/rfc2616/rfc2616-sec14.html#sec14.29}.
	 * Eg Thu, 20 Apr 2006 16:23:40 GMT
	 * 
	 * @param dateStr Date String
	 * @return Date or null if unable to parse
	 */
	public static Date rfc1123Date(String dateStr) {
		// No zone is set here, because the zone is read from the zzz text in the input. Returns
		// null on a ParseException.
		SimpleDateFormat df = new SimpleDateFormat(PATTERN_RFC1123, Locale.ENGLISH);
		try {
			return df.parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Return a String representing the Date in ISO8601.
	 * Eg 2005-07-07T14:08:31-04:00
	 *  
	 * @param date
	 * @return a string
	 */
	public static String iso8601Date(Date date) {
		
		// The Z pattern gives "-0400" with no colon. Inserting one at index 22 turns
		// "2005-07-07T14:08:31-0400" into "2005-07-07T14:08:31-04:00".
		SimpleDateFormat df = new SimpleDateFormat(PATTERN_ISO8601);
		String str = df.format(date);

		return str.substring(0, 22) + ":" + str.substring(22);  //$NON-NLS-1$
	}

	/**
	 * Returns a date string formated in the given timezone.
	 * 
	 * @param date
	 *            to be formated
	 * @param timeZone
	 *            time zone to format in
	 * @return Date string in the given time zone.
	 */
	public static String iso8601Date(Date date, TimeZone timeZone) {
		SimpleDateFormat df = null;
		String str = null;
		// Only a zone equal to GMT takes the millisecond 'Z' form. Every other zone gets a numeric
		// offset with a colon added.
		if (timeZone.equals(TimeZone.getTimeZone(GMT))) {
			df = new SimpleDateFormat(PATTERN_ISO8601_UTC_TZ_3);
			str = df.format(date);
		} else {
			df = new SimpleDateFormat(PATTERN_ISO8601);
			df.setTimeZone(timeZone);
			str = df.format(date); 
			str = str.substring(0, 22) + ":" + str.substring(22);  //$NON-NLS-1$
		}
		
		
		return str; 
	}

	/**
	 * Converts a string to a date object
	 * 
	 * @param dateStr the date string in ISO8601
	 * @return Date equivalent date of <code>dateStr</code> null if
	 *         <code>dateStr</code> cannot be parsed.
	 */
	public static Date iso8601Date(String dateStr) {
		SimpleDateFormat df = null;
		
		// A null input returns null.
		if (dateStr != null) {
			dateStr = dateStr.trim();
			//Add UTC time zone handling.  Utilize DateFormat's context sensitive set TimeZone.
			if ( dateStr.endsWith("Z") ) {
				int dotIndex = dateStr.indexOf('.');
				if (dotIndex == -1) {
					df = new SimpleDateFormat(PATTERN_ISO8601_UTC_TZ_NO_MILLISECONDS);
				} else {
					// the counted length includes the trailing 'Z'
					int digits = dateStr.substring(dotIndex + 1).length();
					// The count includes the 'Z'. For example, ".015Z" gives 4 and the three-digit
					// pattern, and ".1Z" gives 2 and the one-digit pattern.
					switch (digits) {
						case 2 : df = new SimpleDateFormat(PATTERN_ISO8601_UTC_TZ_1); break;
						case 3 : df = new SimpleDateFormat(PATTERN_ISO8601_UTC_TZ_2); break;
						case 4 : df = new SimpleDateFormat(PATTERN_ISO8601_UTC_TZ_3); break;
						// Five or more characters after the dot, for example ".1234Z", return null
						// rather than being parsed.
						default : return null;
					}
				}
				
				// The quoted 'Z' in these patterns is only a literal, so UTC has to be set on the
				// format explicitly.
				df.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
				
			} else { //Assume legacy timestamp
				df = new SimpleDateFormat(PATTERN_ISO8601);
			
				// Remove the colon at index 22 of the zone offset so that
				// the pattern can parse it.
				// Input str looks like: 2005-07-07T14:08:31-04:00
				try {
					// A string shorter than 23 characters throws here and returns null.
					dateStr = dateStr.substring(0, 22) + dateStr.substring(23);
				} catch (StringIndexOutOfBoundsException e) {
					return null;
				}
			}
			
			try {
				return df.parse(dateStr);
			} catch (ParseException e) {
				return null;
			}
			
			
		}
		return null;
	}
	
	/**
	 * Generates a string representation of the date relative to the current date
	 * @param date Date being formatted
	 * @param currentDate Date to use as a reference when generating relative string
	 * @return
	 */
	public static String formatAsRelativeDate(Date date, Date currentDate) {
		// A null currentDate means "now" is the current time.
		Calendar now = Calendar.getInstance();
		if (currentDate != null) {
			now.setTime(currentDate);
		}

		int now_date = now.get(Calendar.DATE);

		Calendar then = Calendar.getInstance();
		then.setTime(date);
		int then_date = then.get(Calendar.DATE);

		String dateExp = ""; //$NON-NLS-1$
		// The difference is in whole minutes, truncated. A date in the future gives a negative
		// value and reads as "now".
		long diff = now.getTimeInMillis() - then.getTimeInMillis();
		diff = diff / 1000; // seconds
		diff = diff / 60; // minutes
		
		if (diff < 1) // < 1 minute
		{
			dateExp = Messages.RELATIVE_TIME_NOW;
		} else if (diff < 60) // < 60 minutes
		{
			if (diff < 2) // < 2 minutes
			{
				dateExp = Messages.RELATIVE_TIME_MINUTE;
			} else {
				String minutes = Long.toString(diff);
				dateExp = Messages.getMessage(Messages.RELATIVE_TIME_MINUTES, new String[] { minutes });
			}
		} else if (diff > 12 * 60 && now_date != then_date) // > 12 hrs different day
		{
			// Reached only when the dates are more than 720 minutes apart and their day-of-month
			// differs. Only the day-of-month field is compared, not the month or year.
			if (diff < 48 * 60) // < 2 days
			{
				dateExp = Messages.RELATIVE_TIME_YESTERDAY;
			} else if (diff < 7 * 24 * 60) // < 7 days
			{
				// For example, 3000 minutes is 3000 / 1440, which gives 2 days.
				String days = Long.toString(diff / (24 * 60)); // days
				dateExp = Messages.getMessage(Messages.RELATIVE_TIME_DAYS, new String[] { days });
			} else if (diff < 14 * 24 * 60) // < 14 days
			{
				dateExp = Messages.RELATIVE_TIME_LAST_WEEK;
			} else {
				// At 14 days or more, shows the date in the locale's medium date and short time
				// format.
				dateExp = MessageFormat.format(Messages.RELATIVE_TIME_DEFAULT_DATE_FORMAT, new Object[] {
						DateFormat.getDateInstance(DateFormat.MEDIUM).format(date),
						DateFormat.getTimeInstance(DateFormat.SHORT).format(date) });
			}
		} else { // # hours ago
			// Reached for 60 minutes or more that are within 12 hours, or that fall on the same
			// day-of-month. For example, 90 minutes gives 1 hour.
			long hours = diff / 60;
			if (hours == 1) // 1 hour
			{
				dateExp = Messages.RELATIVE_TIME_HOUR;
			} else {
				String hoursStr = Long.toString(hours);
				dateExp = Messages.getMessage(Messages.RELATIVE_TIME_HOURS, new String[] { hoursStr });
			}
		}
		return dateExp;
	}

}
