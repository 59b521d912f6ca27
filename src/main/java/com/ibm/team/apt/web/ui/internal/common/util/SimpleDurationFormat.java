/*
 * Formats a duration value with a unit label. getAsString formats the number with dojo number
 * options and picks a pattern by unit, either short or a singular or plural long form. It then
 * binds the number into ${0} with NLS.bind. The DurationUnit labels are not used by getAsString.
 */
package com.ibm.team.apt.web.ui.internal.common.util;

import com.ibm.jdojo.base.number;
import com.ibm.jdojo.base.number.FormatOptions;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.NLS;

public class SimpleDurationFormat extends DojoObject {

	/**
	 * getLabel picks the short or long label stored per constant; getIdentifier returns the
	 * constant's name.
	 */
	public enum DurationUnit {
		Seconds("s", "seconds"), //$NON-NLS-1$ //$NON-NLS-2$

		Minutes("m", "minutes"), //$NON-NLS-1$ //$NON-NLS-2$

		Hours("h", "hours"), //$NON-NLS-1$ //$NON-NLS-2$

		Days(
		"d", "days"), //$NON-NLS-1$ //$NON-NLS-2$

		Weeks(
		"w", "weeks"); //$NON-NLS-1$ //$NON-NLS-2$

		private final String fShortLabel;
		private final String fLongLabel;

		private DurationUnit(String shortLabel, String longLabel) {
			fShortLabel = shortLabel;
			fLongLabel = longLabel;
		}

		public String getIdentifier() {
			return name();
		}

		public String getLabel(boolean shortLabel) {
			return shortLabel ? fShortLabel : fLongLabel;
		}
	}

	public static String getAsString(long value, DurationUnit unit, FormatOptions formatOptions, boolean shortLabel) {
		// Stays as the result pattern only when no case below matches.
		String pattern = "--"; //$NON-NLS-1$
		String formattedNumber = number.format(value, formatOptions);
        // Either test selects the singular long form, so value 1 gives "1 hour" while value 2
        // gives "2 hours"; the short form ignores this flag.
        boolean singular = value == 1 || formattedNumber.equals("1"); //$NON-NLS-1$
		
		switch (unit) {
		case Seconds:
			pattern = shortLabel ? "${0} s" : (singular ? "${0} second" : "${0} seconds"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			break;
		case Minutes:
			pattern = shortLabel ? "${0} m" : (singular ? "${0} minute" : "${0} minutes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			break;
		case Hours:
			pattern = shortLabel ? "${0} h" : (singular ? "${0} hour" : "${0} hours"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			break;
		case Days:
			pattern = shortLabel ? "${0} d" : (singular ? "${0} day" : "${0} days"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			break;
		case Weeks:
			pattern = shortLabel ? "${0} w" : (singular ? "${0} week" : "${0} weeks"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			break;
		}
		
		return NLS.bind(pattern, formattedNumber);
	}
}
