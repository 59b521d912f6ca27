package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.NLS;

public class NumberFormatUtil extends DojoObject {
	/**
	 * This method formats a given duration in milliseconds to a string using
	 * terms for week, day, hour, minute, second.
	 * 
	 * Breaks out time amounts into strings
	 * 
	 * @param millis
	 *            how many milliseconds to format
	 * @param hrsPerDay
	 *            how many hours is a work day
	 * @param daysPerWeek
	 *            how many days is a work week
	 * @param roundToSeconds
	 *            whether seconds are included in the result
	 * @return a friendly and descriptive duration String
	 */
	public static String formatDuration(long millis, int hrsPerDay, int daysPerWeek, boolean roundToSeconds) {

		// Weeks and days are working time, not calendar time. With 8 hours per day and 5 days per
		// week, a week is 1000*60*60*8*5 = 144000000 ms.
		long mWeek = 1000 * 60 * 60 * hrsPerDay * daysPerWeek;
		long mDay = 1000 * 60 * 60 * hrsPerDay;
		long mHour = 1000 * 60 * 60;
		long mMin = 1000 * 60;
		long mSec = 1000;

		long remainingMillis = millis;
		long count = 0;

		String resultString = ""; //$NON-NLS-1$

		// NaN is treated as 0, so it falls through to the bare count at the end.
		if (JSNumbers.isNaN(remainingMillis)) {
			remainingMillis = 0;
		}

		// With a non-positive hrsPerDay or daysPerWeek, mWeek is 0 or less, so any amount at least
		// that large returns "--" here.
		if (remainingMillis >= mWeek) { // might be in weeks
			if (hrsPerDay <= 0 || daysPerWeek <= 0) {
				return "--"; //$NON-NLS-1$
			}
			count = (long) JSMath.floor(remainingMillis / mWeek);
			remainingMillis = remainingMillis % mWeek;
			if (count == 1) {
				resultString = NLS.bind("${0} week", count); //$NON-NLS-1$
				resultString += " "; //$NON-NLS-1$
			} else {
				resultString = NLS.bind("${0} weeks", count); //$NON-NLS-1$
				resultString += " "; //$NON-NLS-1$
			}
		}
		if (remainingMillis >= mDay) { // might be in days
			if (hrsPerDay <= 0) {
				return "--"; //$NON-NLS-1$
			}
			count = (long) JSMath.floor(remainingMillis / mDay);
			remainingMillis = remainingMillis % mDay;
			if (count == 1) {
				resultString = resultString + NLS.bind("${0} day", count); //$NON-NLS-1$
				resultString += " "; //$NON-NLS-1$
			} else {
				resultString = resultString + NLS.bind("${0} days", count); //$NON-NLS-1$
				resultString += " "; //$NON-NLS-1$
			}
		}

		// Weeks, days and hours are floored, while minutes and seconds below are rounded.
		if (remainingMillis >= mHour) { // might be in hours
			count = (long) JSMath.floor(remainingMillis / mHour);
			remainingMillis = remainingMillis % mHour;
			if (count == 1) {
				resultString = resultString + NLS.bind("${0} hour", count); //$NON-NLS-1$
				resultString += " "; //$NON-NLS-1$
			} else {
				resultString = resultString + NLS.bind("${0} hours", count); //$NON-NLS-1$
				resultString += " "; //$NON-NLS-1$
			}
		}

		if (remainingMillis >= mMin) { // might be in minutes
			count = JSMath.round(remainingMillis / mMin);
			remainingMillis = remainingMillis % mMin;
			if (count == 1) {
				resultString = resultString + NLS.bind("${0} minute", count); //$NON-NLS-1$
				if (roundToSeconds) {
					resultString += " "; //$NON-NLS-1$
				}
			} else {
				resultString = resultString + NLS.bind("${0} minutes", count); //$NON-NLS-1$
				if (roundToSeconds) {
					resultString += " "; //$NON-NLS-1$
				}
			}
		}

		
		if (remainingMillis >= mSec && roundToSeconds) { // might be in seconds
			
			count = JSMath.round(remainingMillis / mSec);
			remainingMillis = remainingMillis % mSec;
			if (count == 1) {
				resultString = resultString + NLS.bind("${0} second", count); //$NON-NLS-1$
			} else {
				resultString = resultString + NLS.bind("${0} seconds", count); //$NON-NLS-1$
			}
		}

		// Nothing is appended when the amount is under one second, or under one minute without
		// seconds. Count is then still 0, so 500 ms yields "0".
		if (resultString == "") { //$NON-NLS-1$
			resultString = JSNumbers.toString(count);
		}

		return resultString;

	}
}
