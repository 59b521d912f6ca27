package com.ibm.rdm.fronting.server.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Formatting and parsing dates with SimpleDateFormat patterns, and xsd:dateTime texts.
 * <p>
 * Where no time zone is given, dates are formatted and parsed in UTC (so that patterns ending
 * in 'Z', as for xsd:dateTime, are right), with English names of days and months (as HTTP dates
 * have them).
 */
public class DateFormatUtil {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC"); //$NON-NLS-1$

	/** The fraction of the seconds in a time text, such as "012" in "07:55:14.012". */
	private static final Pattern FRACTIONAL_SECONDS = Pattern.compile(":\\d{2}[.,](\\d+)"); //$NON-NLS-1$

	/** The time of an xsd:dateTime: seconds, an optional fraction, and the time zone. */
	private static final Pattern XSD_SECONDS = Pattern.compile("(T\\d{2}:\\d{2}:\\d{2})(\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})?$"); //$NON-NLS-1$

	private static final DatatypeFactory DATATYPE_FACTORY;
	static {
		try {
			DATATYPE_FACTORY = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private DateFormatUtil() {
	}

	private static SimpleDateFormat formatter(String pattern, Locale locale, TimeZone zone) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, locale == null ? Locale.ENGLISH : locale);
		format.setTimeZone(zone == null ? UTC : zone);
		return format;
	}

	/**
	 * @return the date in the pattern, in UTC
	 */
	public static String format(String pattern, Date date) {
		return formatter(pattern, null, null).format(date);
	}

	/**
	 * @return the date and time of the xsd:dateTime text in the pattern, in UTC
	 * @throws IllegalArgumentException
	 *             where the text is not an xsd:dateTime
	 */
	public static String format(String pattern, String xsdDateTime) {
		return format(pattern, dateTimeFromXsdString(xsdDateTime));
	}

	/**
	 * @return the date in the pattern and the locale, in the server's time zone
	 */
	public static String formatWithTimezoneFromDate(String pattern, Date date, Locale locale) {
		return formatter(pattern, locale, TimeZone.getDefault()).format(date);
	}

	/**
	 * @return the date that the text gives in the pattern (in UTC, where the text names no time
	 *         zone); null where the text does not match the pattern
	 */
	public static Date parse(String pattern, String text) {
		if (text == null) {
			return null;
		}
		try {
			return formatter(pattern, null, null).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return the date that the text gives in the pattern, read strictly with the locale in the
	 *         time zone (where the text names none)
	 * @throws ParseException
	 *             where the text does not match the pattern
	 */
	public static Date parseNoDefault(String pattern, String text, Locale locale, TimeZone zone) throws ParseException {
		SimpleDateFormat format = formatter(pattern, locale, zone);
		format.setLenient(false);
		return format.parse(text);
	}

	/**
	 * @return the date and time of an xsd:dateTime text (UTC where it names no time zone)
	 * @throws IllegalArgumentException
	 *             where the text is not an xsd:dateTime
	 */
	public static Date dateTimeFromXsdString(String xsdDateTime) {
		javax.xml.datatype.XMLGregorianCalendar calendar = DATATYPE_FACTORY.newXMLGregorianCalendar(xsdDateTime.trim());
		return calendar.toGregorianCalendar(UTC, Locale.ENGLISH, null).getTime();
	}

	/**
	 * @return the xsd:dateTime text with fractional seconds: ".000" is put after the seconds
	 *         where it has none; texts that have some, or are no xsd:dateTime, come back unchanged
	 */
	public static String addMilliseconds(String xsdDateTime) {
		if (xsdDateTime == null) {
			return null;
		}
		Matcher matcher = XSD_SECONDS.matcher(xsdDateTime);
		if (!matcher.find() || matcher.group(2) != null) {
			return xsdDateTime;
		}
		String zone = matcher.group(3) == null ? "" : matcher.group(3); //$NON-NLS-1$
		return xsdDateTime.substring(0, matcher.start()) + matcher.group(1) + ".000" + zone; //$NON-NLS-1$
	}

	/**
	 * @return the digits of the fraction of the seconds in a time text ("012" in "07:55:14.012");
	 *         empty where it has none
	 */
	public static String getFractionalSecondsFromString(String time) {
		if (time == null) {
			return ""; //$NON-NLS-1$
		}
		Matcher matcher = FRACTIONAL_SECONDS.matcher(time);
		return matcher.find() ? matcher.group(1) : ""; //$NON-NLS-1$
	}

	/**
	 * @return whether the two dates are in the same second (both null counts as equal)
	 */
	public static boolean dateEqualsIgnoreFractional(Date first, Date second) {
		if (first == null || second == null) {
			return first == second;
		}
		return Math.floor(first.getTime() / 1000.0) == Math.floor(second.getTime() / 1000.0);
	}

	/**
	 * @return the current date and time for people to read ("yyyy-MM-dd HH:mm:ss", in the
	 *         server's time zone)
	 */
	public static String getReadableCurrentDatestring() {
		return formatter("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH, TimeZone.getDefault()).format(new Date()); //$NON-NLS-1$
	}
}
