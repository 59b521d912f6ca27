/*
 * Formats and parses dates with Dojo locale options and finds the week around a date.
 * formatToWeekValue gets the week from getWeekOf with a Sunday start and formats both ends through
 * formatDate. The normalized helpers run fixed patterns through parseDate and formatDate. All
 * methods are static and share no mutable state.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.util;

import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.dojo.date.locale.Locale;
import com.ibm.jdojo.dojo.date.locale.Locale.FormatOptions;
import com.ibm.jdojo.jazz.util.calendar;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;

/**
 * Provides static methods for date manipulation and arithmetic.
 */
public class DateUtil extends DojoObject {

	/**
	 * The start of the week. Sunday is 0, Monday is 1...
	 */
	private static final int fStartDayOfWeek = 0;

	/**
	 * 86,400,000 milliseconds, the step getWeekOf uses to move by whole days.
	 */
	private static final long millisesondsDay = 24 * 3600 * 1000;
	/**
	 * Returned for a null date or a formatting exception instead of throwing.
	 */
	public static final String blankWeekFormat = " - ";

	private static final String defaultDateFormat = "yyyy-MM-dd";
	private static final String defaultTimeFormat = "hh:mm:ss";

	/**
	 * Writing fixes the time as literal 12:00:00 with a Z, while reading takes any hour, so
	 * parsing can read back what was written.
	 */
	private static final String normalizedDateTimeFormatWrite = "yyyy-MM-dd'T'12:00:00.000'Z'";
	private static final String normalizedDateTimeFormatRead = "yyyy-MM-dd'T'HH:00:00.000'Z'";

	/**
	 * Null gives an empty string; otherwise the week's begin and end are joined by a dash, each
	 * with its own options, so a Wednesday yields its Sunday and Saturday.
	 */
	public static String formatToWeekValue(JSDate value, FormatOptions constraintsWeekDate1, FormatOptions constraintsWeekDate2) {
		String formattedVal = "";
		if (value != null) {
			JSMap<JSDate> weekDetails = getWeekOf(value, fStartDayOfWeek);
			formattedVal = NLS.bind("${0} - ${1}", formatDate(weekDetails.get("weekBegin"), constraintsWeekDate1), new Object[] { formatDate(weekDetails.get("weekEnd"),
					constraintsWeekDate2) });
		}
		return formattedVal;
	}

	public static String formatDate(JSDate inDatum, FormatOptions constraints) {
		if (inDatum != null) {
			try {
				if (constraints == null) {
					constraints = new FormatOptions();
					constraints.selector = "date";
					constraints.formatLength = "medium";
				}

				// Date.compare returns 1 when its first argument is later, so a date whose day
				// falls before 1980-12-31 is shown as an empty string.
				JSDate leastDate = parseDate("1980-12-31", constraints);
				if (Date.compare(leastDate, inDatum, "date") == 1) {
					return "";
				}

				return calendar.format(inDatum, constraints);
			} catch (Exception e) {
				return blankWeekFormat;
			}
		}
		return blankWeekFormat;

	}

	/**
	 * Same rules as formatDate, but the defaults write date and time as yyyy-MM-dd and hh:mm:ss.
	 */
	public static String formatDateToTimestamp(JSDate inDatum, FormatOptions constraints) {
		if (inDatum != null) {
			try {
				if (constraints == null) {
					constraints = new FormatOptions();
					constraints.selector = "date and time";
					constraints.formatLength = "medium";
					constraints.timePattern = defaultTimeFormat;
					constraints.datePattern = defaultDateFormat;
				}

				JSDate leastDate = parseDate("1980-12-31", constraints);
				if (Date.compare(leastDate, inDatum, "date") == 1) {
					return "";
				}

				return calendar.format(inDatum, constraints);
			} catch (Exception e) {
				return blankWeekFormat;
			}
		}
		return blankWeekFormat;
	}

	public static JSDate parseDate(String dateString, FormatOptions constraints) {
		// Null, empty or the text null give null, as does any parse that throws.
		if (dateString == null || dateString == "" || dateString == "null") {
			return null;
		}
		try {
			if (constraints == null) {
				constraints = new Locale.FormatOptions();
				constraints.selector = "date";
				constraints.datePattern = defaultDateFormat;
				constraints.formatLength = "medium";
			}

			JSDate date = Locale.parse(dateString, constraints);
			return date;
		} catch (Exception e) {
			return null;
		}
	}

	//gets week information for the week containing date d based on the start day configured.
	public static JSMap<JSDate> getWeekOf(JSDate d, int startDayOfWeek) {
		long beginOffset = 0;
		long endOffset = 0;

		// t is the signed day distance from d to the start day; if d's weekday precedes the start,
		// the week began in the prior calendar week. Start 0 with a Wednesday (3): t=-3, begin 3
		// days back, end 3 ahead. Start 1 with a Sunday (0): t=1, begin 6 days back, end on d.
		int t = startDayOfWeek - d.getDay();

		if (d.getDay() < startDayOfWeek) {

			beginOffset = t - 7;

			endOffset = t - 1;

		} else {

			beginOffset = t;

			endOffset = 6 + t;

		}

		beginOffset *= millisesondsDay;

		endOffset *= millisesondsDay;

		// Both ends keep d's time of day because only whole-day multiples are added.
		JSDate beginOfWeek = new JSDate(d.getTime() + beginOffset);

		JSDate endOfWeek = new JSDate(d.getTime() + endOffset);

		JSMap<JSDate> returnVal = new JSMap<JSDate>();
		returnVal.put("weekBegin", beginOfWeek);
		returnVal.put("weekEnd", endOfWeek);

		return returnVal;

	}

	public static JSDate createNormalizedDate(String normalizedDateString) {
		FormatOptions constraints = new FormatOptions();
		constraints.selector = "date";
		constraints.formatLength = "short";
		constraints.datePattern = normalizedDateTimeFormatRead;
		JSDate parsedDate = parseDate(normalizedDateString, constraints);
		return parsedDate;
	}

	/**
	 * Goes through formatDate, so a null date gives the dash placeholder, not null.
	 */
	public static String normalizedFormatDate(JSDate date) {
		FormatOptions constraints = new FormatOptions();
		constraints.selector = "date";
		constraints.formatLength = "short";
		constraints.datePattern = normalizedDateTimeFormatWrite;
		String formattedStr = formatDate(date, constraints);
		return formattedStr;
	}

}
