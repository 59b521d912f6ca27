package com.ibm.team.repository.service.internal.util;

import java.util.TimeZone;

/**
 * Utility methods for time zone computations. 
 */
public class TimeZoneUtils {

	private static final String MINUS_SIGN = "-";

	private static final String PLUS_SIGN = "+";

	/**
	 * Returns the time zone corresponding to the given 'tz' but which has no Daylight Savings Time (DST). This 
	 * is convenience method for normalizing time zones so that any time specified via 'tz' is constant year-round.
	 * If the given 'tz' time zone does not use DST, then 'tz' is returned.
	 * 
	 * The returned 'tz' has the same raw offset from GMT as does the given time zone 'tz'.
	 * 
	 * @param tz  must not be null.
	 * @return a <code>TimeZone</code> whose raw offset is the same as the raw offset of given 'tz' but with no DST. 
	 * It is not specified whether this returned TimeZone is an existing TimeZone or a created TimeZone.  
	 */
	public static TimeZone getTimeZoneWithoutDST(TimeZone tz) {
		
		if (!tz.useDaylightTime()) {
			return tz;
		}
		final int rawOffset = tz.getRawOffset();
		// Only zones with exactly the same raw offset are candidates. The first one without DST
		// wins, so the result depends on the order getAvailableIDs returns.
		final String[] availableIDs = TimeZone.getAvailableIDs(rawOffset);
		for (String id : availableIDs) {
			final TimeZone possibleTz = TimeZone.getTimeZone(id);
			if (!possibleTz.useDaylightTime()) {
				return possibleTz;
			}
		}
		// No appropriate TimeZone found. Create a new TimeZone with the same offset as tz
		return TimeZone.getTimeZone(getCustomId(rawOffset));

	}

	/**
	 * Builds a custom GMT id from the offset. For example, -19800000 ms (-5:30) gives "GMT-530",
	 * 3600000 gives "GMT+1", and 0 gives "GMT+0".
	 */
	private static String getCustomId(final int rawOffset) {
		final String sign = getSign(rawOffset);
		final String numHoursInRawOffset = getNumHours(rawOffset);
		final String numMinInRawOffset = getNumMinutesMod60(rawOffset);
		// Write it as one of the standard GMT Id formats RFC822: GMT[+-]hhmm
		return String.format("GMT%s%s%s", sign, numHoursInRawOffset, numMinInRawOffset);
	}

	private static String getNumMinutesMod60(final int rawOffset) {
		// Dividing before Math.abs keeps minutes positive for negative offsets: -19800000 gives
		// 330 minutes, and 330 % 60 is 30.
		final int numMinutes = Math.abs(rawOffset / 60000);
		final int numMinutesMod60 = numMinutes % 60;
		final String numMinutesMod60String = Integer.toString(numMinutesMod60);
		// Two-digit padding keeps the hhmm form readable. An empty string on zero leaves an
		// hours-only id.
		if (numMinutesMod60 > 9) {
			return numMinutesMod60String; // no leading 0
		} else if (numMinutesMod60 == 0) {
			return ""; // Variable only has hours - not mins
		} else {
			return String.format("0%s", numMinutesMod60String); // leading 0
		}
	}

	private static String getNumHours(final int rawOffset) {
		// Integer division truncates toward zero, so -5:30 gives 5 hours, not 6. The sign comes
		// from getSign.
		final int numHours = Math.abs(rawOffset / 3600000);
		// No need to do anything fancy for single digit hour, JDK doesn't. See TimeZone#getCustomID
		return Integer.toString(numHours);
	}

	private static String getSign(final int rawOffset) {
		if (rawOffset<0) {
			return MINUS_SIGN;
		} else {
			return PLUS_SIGN;
		}
	}
	
}
