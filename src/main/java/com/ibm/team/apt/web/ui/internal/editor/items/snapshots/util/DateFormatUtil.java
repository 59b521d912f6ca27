/*
 * Formats dates as locale-aware strings through the jazz calendar formatter. Null, empty and
 * placeholder input are treated as unset, and the placeholder is returned for them.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util;

import com.ibm.jdojo.dojo.date.locale.Locale;
import com.ibm.jdojo.jazz.util.calendar;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;

public class DateFormatUtil extends DojoObject {

	/**
	 * Shown for missing dates and also accepted as input meaning unset, so formatting an already
	 * blank value returns it unchanged.
	 */
	public static final String UNSET_VALUE = "--"; //$NON-NLS-1$

	/**
	 * Formats the current moment at medium length; the selector is passed straight through to the
	 * format options.
	 */
	public static String getCurrentTimeStamp(String selector) {
		Locale.FormatOptions options = new Locale.FormatOptions();
		options.selector = selector;
		options.formatLength = "medium"; //$NON-NLS-1$
		return calendar.format(new JSDate(), options);
	}

	public static String formatDate(String sDate) {
		if (isEmptyValue(sDate)) {
			return UNSET_VALUE;
		}
		String formattedDate = formatDateWithOptions(sDate, "date", "medium"); //$NON-NLS-1$ //$NON-NLS-2$
		return formattedDate;
	}

	public static String formatDateWithOptions(String sDate, String selector, String formatLength) {
		if (isEmptyValue(sDate)) {
			return UNSET_VALUE;
		}
		// Parsed by the JSDate constructor; formatDate calls this with the date selector and
		// medium length.
		JSDate dDate = new JSDate(sDate);
		Locale.FormatOptions options = new Locale.FormatOptions();
		options.selector = selector;
		options.formatLength = formatLength;
		options.fullYear = true;
		String formattedDate = calendar.format(dDate, options);
		return formattedDate;
	}

	public static boolean isEmptyValue(String value) {
		if (value == null || UNSET_VALUE.equals(value) || "".equals(value)) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
}
