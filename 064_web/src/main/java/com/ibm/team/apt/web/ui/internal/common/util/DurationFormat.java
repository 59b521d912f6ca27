/*
 * Formats and converts work item durations between milliseconds and the units in DurationUnit, and
 * builds display labels such as "3 hours" or "1 day 2 hours". Seconds, minutes and hours have
 * fixed lengths, while a day and a week take their lengths from the project's duration
 * configuration, read on each call. suggestUnit picks the unit for a value, getMagnitude turns
 * that unit into milliseconds, and getAsString builds the final text. When the configured output
 * format is Hours, every suggested unit is Hours.
 */
package com.ibm.team.apt.web.ui.internal.common.util;

import com.ibm.jdojo.base.number;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.common.planning.IDurationConfiguration;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.web.client.internal.items.planning.ProjectConfiguration;

public class DurationFormat extends DojoObject 
{

	/**
	 * Divides the milliseconds by the unit's length and formats the whole count, so 5400000 ms in
	 * Hours gives 5400000 / 3600000 = 1. An unspecified duration gives an empty string.
	 */
	public static String convertToString(IDuration time, DurationUnit duration)
	{
		if (!time.isSpecified())
		{
			return "";
		}
		number.FormatOptions options = new number.FormatOptions();
		options.pattern = "#.##";
		
		long durationMillis = getMagnitude(duration);
		long timeInMillis = time.getMilliseconds();
		long timeInDuration = (long) (timeInMillis / durationMillis);
		
		return number.format(timeInDuration, options);
	}
	
	/**
	 * Rounds to whole milliseconds, so 1.5 hours gives round(1.5 * 3600000) = 5400000.
	 */
	public static long convertToMilliseconds(double value, DurationUnit durationUnit) {
		return JSMath.round(value * getMagnitude(durationUnit));
	}
	
	public static double convertToUnit(IDuration duration, DurationUnit durationUnit) {
		return duration.getMilliseconds() / getMagnitude(durationUnit);
	}
	
	/**
	 * Shows the value as a whole count of the suggested unit with the long label, for example
	 * 7200000 ms gives "2 hours". An unspecified duration shows "--".
	 */
	public static String getLabel(IDuration time)
	{
		if (!time.isSpecified())
		{
			return "--";
		}
		number.FormatOptions options = new number.FormatOptions();
		options.pattern = "#.#";
		
		long timeInMillis = time.getMilliseconds();
		DurationUnit suggestedDurationUnit = suggestUnit(time);
		long magnitude = getMagnitude(suggestedDurationUnit);
		long durationWithDecimals = (long) (timeInMillis / magnitude);
		
		return getAsString(durationWithDecimals, suggestedDurationUnit, options, false);
		
	}

	/**
	 * Shows the whole part in the suggested unit and the remainder in the unit suggested for that
	 * remainder. With an 8-hour working day, 36000000 ms falls in Days, so the whole part is 1 day
	 * and the remainder is 7200000 ms, which is 2 hours: "1 day 2 hours".
	 */
	public static String getTwoPartsLabel(IDuration time, boolean shortLabels) {
		if (!time.isSpecified())
		{
			return "--";
		}
		long timeInMillis = time.getMilliseconds();
		DurationUnit worstDurationUnit = suggestUnit(time);
		long worstMagnitude = getMagnitude(worstDurationUnit);
		
		// One part is enough for seconds, for exact multiples such as exactly 2 days, and for the
		// Hours output format.
		boolean oneUnitOnly =
			(worstDurationUnit == DurationUnit.Seconds || timeInMillis % worstMagnitude == 0 || getOutputFormat() == IDurationConfiguration.OutputFormat.Hours);
		
		if (oneUnitOnly) {
			// Hours are a special case: we only display one value 
			number.FormatOptions wholeFormat = new number.FormatOptions();
			wholeFormat.pattern = "#.#";
			long lngWorstDuration = timeInMillis / worstMagnitude;
			return getAsString(lngWorstDuration, worstDurationUnit, wholeFormat, shortLabels);
		}
		number.FormatOptions wholeFormat = new number.FormatOptions();
		wholeFormat.pattern = "#";
		
		number.FormatOptions decimalFormat = new number.FormatOptions();
		decimalFormat.pattern = "#.#";
		
		long remainderDuration = timeInMillis % worstMagnitude;
		long wholeDuration = (long) ((timeInMillis - remainderDuration)/worstMagnitude);
		DurationUnit remainderDurationUnit = suggestUnit(new Duration(timeInMillis % worstMagnitude));
		long remainderMagnitude = getMagnitude(remainderDurationUnit);
		long remainderDurationWithDecimals = timeInMillis % worstMagnitude / remainderMagnitude;
		
		
		return getAsString(wholeDuration, worstDurationUnit, wholeFormat, shortLabels) + " "
				+ getAsString(remainderDurationWithDecimals, remainderDurationUnit, decimalFormat, shortLabels);
	}
	
	/**
	 * Returns the largest unit whose length does not exceed the value. For example, 90000 ms is at
	 * least one minute but less than one hour, so the result is Minutes. Unspecified durations and
	 * the Hours output format always give Hours.
	 */
	public static DurationUnit suggestUnit(IDuration time)
	{
		if (!time.isSpecified())
		{
			return DurationUnit.Hours;
		}
		
		if(getOutputFormat() == IDurationConfiguration.OutputFormat.Hours) {
			// hours output format always uses hours
			return DurationUnit.Hours;
		}
		long timeInMillis = time.getMilliseconds();
		if (timeInMillis < getMagnitude(DurationUnit.Minutes))
		{
			return DurationUnit.Seconds;
		}
		if (timeInMillis < getMagnitude(DurationUnit.Hours))
		{
			return DurationUnit.Minutes;
		}
		if (timeInMillis < getMagnitude(DurationUnit.Days))
		{
			return DurationUnit.Hours;
		}
		if (timeInMillis < getMagnitude(DurationUnit.Weeks)) {
			return DurationUnit.Days;
		}
		return DurationUnit.Weeks;
	}

	private static IDurationConfiguration.OutputFormat getOutputFormat() {
		return ProjectConfiguration.getInstance().getDurationConfiguration().getOutputFormat();
	}

	private static long getWorkingTimePerDay() {
		return ProjectConfiguration.getInstance().getDurationConfiguration().getWorkingTimePerDay();
	}
	
	private static long getDaysPerWeek() {
		return ProjectConfiguration.getInstance().getDurationConfiguration().getDaysPerWeek();
	}

	/**
	 * Day and week lengths depend on the configured working time per day and days per week, so
	 * they are not fixed calendar lengths.
	 */
	public static long getMagnitude(DurationUnit duration) 
	{
		switch (duration)
		{
			case Seconds: return 1000L;
			case Minutes: return 60000L;
			case Hours:   return 3600000L;
			case Days:	  return getWorkingTimePerDay();
			case Weeks: 	return getWorkingTimePerDay() * getDaysPerWeek();
			default:	return 1L;
		}
	}
	
	/**
	 * The singular form is used only for a count of exactly 1 in long form, and the formatted
	 * number replaces ${0}.
	 */
	private static String getAsString(long timeInUnit, DurationUnit durationUnit, number.FormatOptions format, boolean shortForm)
	{
		String pattern = "--";
		switch (durationUnit){
			case Seconds: 
				pattern = (shortForm ? "${0} s" : timeInUnit == 1 ? "${0} second" : "${0} seconds");
				break;
			case Minutes: 
				pattern = (shortForm ? "${0} m" : timeInUnit == 1 ?	"${0} minute" : "${0} minutes");
				break;
			case Hours:   
				pattern = (shortForm ? "${0} h" : timeInUnit == 1 ? 	"${0} hour" : "${0} hours");
				break;
			case Days:    
				pattern = (shortForm ? "${0} d" : timeInUnit == 1 ? 	"${0} day"  : "${0} days");
				break;
			case Weeks:    	
				pattern = (shortForm ? "${0} w" : timeInUnit == 1 ? 	"${0} week" : "${0} weeks");
				break;
		} 
					
		return NLS.bind(pattern, number.format(timeInUnit, format));
	}

	/**
	 * Available units of duration.
	 */
	public enum DurationUnit {
		/**
		 * The short and long labels are used only by getLabel(boolean). Formatted durations build
		 * their text in getAsString instead.
		 */
		Seconds("s", "seconds"), Minutes("m", "minutes"), Hours("h", "hours"), Days("d", "days"), Weeks("w", "weeks");
	
		private final String fShortLabel;
		private final String fLongLabel;
	
		private DurationUnit(String shortLabel, String longLabel) {
			this.fShortLabel = shortLabel;
			this.fLongLabel = longLabel;
		}
	
		public String getIdentifier() {
			return name();
		}
		
		public String getLabel(boolean shortForm) {
			return shortForm ? fShortLabel : fLongLabel;
		}
	}
}
