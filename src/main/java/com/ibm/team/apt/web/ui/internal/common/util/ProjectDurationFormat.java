package com.ibm.team.apt.web.ui.internal.common.util;

import com.ibm.jdojo.base.number;
import com.ibm.jdojo.base.number.FormatOptions;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.apt.api.common.planning.IDurationConfiguration;
import com.ibm.team.apt.api.common.planning.IDurationConfiguration.OutputFormat;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.web.ui.internal.common.util.SimpleDurationFormat.DurationUnit;

/**
 * Converts and labels durations; seconds to hours use fixed sizes, while days and weeks use the
 * configured working time.
 */
public class ProjectDurationFormat extends DojoObject {

	private final IDurationConfiguration fConfiguration;

	public ProjectDurationFormat(IDurationConfiguration configuration) {
        fConfiguration = configuration;
	}
	
	/**
	 * Returns the duration converted to the given output unit as a String. If
	 * the duration is unspecified, an empty String is returned
	 * 
	 * @param duration
	 *            input duration that should be converted
	 * @param outputUnit
	 *            output unit that should be used to convert the duration input
	 *            to
	 * 
	 * @return a formated number String of the duration in the given output unit
	 */
	public String convertToString(IDuration duration, DurationUnit outputUnit) {
		// Unspecified durations give an empty string here, but "--" in the label methods.
		if (!duration.isSpecified())
			return ""; //$NON-NLS-1$

		FormatOptions formatOptions = new FormatOptions();
		formatOptions.pattern = "#.##"; //$NON-NLS-1$

		long magnitude = getMagnitude(outputUnit);
		
		long milliseconds = duration.getMilliseconds();	
		// E.g. 7,200,000 ms in Hours: 7,200,000 / 3,600,000 = 2.
		long outputMilliseconds = milliseconds / magnitude;

		return number.format(outputMilliseconds, formatOptions);
	}
	
	/**
	 * Converts the given magnitude in the given unit to the milliseconds
	 * representation
	 * 
	 * @param magnitude
	 *            the magnitude that should be converted
	 * @param inputUnit
	 *            the unit to use for converting the input magnitude
	 */
	public long convertToMilliseconds(double magnitude, DurationUnit inputUnit) {
		// Rounds to the nearest millisecond, e.g. 1.5 Hours gives 1.5 × 3,600,000 = 5,400,000.
		return JSMath.round(magnitude * getMagnitude(inputUnit));
	}
	

	/**
	 * converts the duration to a magnitude in the given unit
	 * 
	 * @param duration
	 *            the duration that should be converter
	 * @param outputUnit
	 *            the ouptutUnit to use for converting the duration
	 * @return a magnitude of the duration in the given unit
	 */
	public double convertToUnit(IDuration duration, DurationUnit outputUnit){
		return duration.getMilliseconds() / getMagnitude(outputUnit);
	}
	
	/**
	 * Transforms a {@link IDuration} into a display value including the
	 * suggested display unit
	 */
	public String getLabel(IDuration duration, FormatOptions formatOptions) {
		if (!duration.isSpecified())
			return "--"; //$NON-NLS-1$

		// With no options given, at most one decimal is shown.
		if (formatOptions == null) {
			formatOptions = new FormatOptions();
			formatOptions.pattern = "#.#"; //$NON-NLS-1$
		}

		long milliseconds = duration.getMilliseconds();

		DurationUnit unit = suggestUnit(duration);
		// E.g. with an 8-hour working day (28,800,000 ms), 57,600,000 ms suggests Days and gives
		// 2, i.e. "2 days".
		long value = milliseconds / getMagnitude(unit);

		return SimpleDurationFormat.getAsString(value, unit, formatOptions, false);
	}
	
	/**
	 * Gives back a format of the duration with two fields like
	 * 		X UNIT1 Y.y UNIT2 
	 * e.g. 1 day 2 hours
	 */
	public String getTwoPartsLabel(IDuration duration, boolean shortForm) {		
		if (!duration.isSpecified())
			return "--"; //$NON-NLS-1$

		long milliseconds = duration.getMilliseconds();

		DurationUnit unit1 = suggestUnit(duration);
		long magnitude1 = getMagnitude(unit1);
		// A single part is used when there is no smaller unit (seconds), when the duration divides
		// evenly, or when output is fixed to hours.
		if (unit1 == DurationUnit.Seconds || milliseconds % magnitude1 == 0 || fConfiguration.getOutputFormat() == OutputFormat.Hours) {
 			FormatOptions formatOptions = new FormatOptions();
 			// Hours-only output shows up to two decimals; otherwise one.
 			formatOptions.pattern = fConfiguration.getOutputFormat() == OutputFormat.Hours ? "#.##" : "#.#"; //$NON-NLS-1$ //$NON-NLS-2$
			long value = milliseconds / magnitude1;
			return SimpleDurationFormat.getAsString(value, unit1, formatOptions, shortForm);
		} else {
			FormatOptions formatOptions1 = new FormatOptions();
			formatOptions1.pattern = "#"; //$NON-NLS-1$
			FormatOptions formatOptions2 = new FormatOptions();
			formatOptions2.pattern = "#.#"; //$NON-NLS-1$
			
			/* calculate the two parts */
			long wholeUnits = (milliseconds - milliseconds % magnitude1) / magnitude1;
			// The remainder is always below one unit1, so while magnitudes grow from seconds to
			// weeks, the second unit is smaller than the first.
			DurationUnit unit2 = suggestUnit(new Duration(milliseconds % magnitude1));
			long magnitude2 = getMagnitude(unit2);
			long unit2Value = milliseconds % magnitude1 / magnitude2;
			
			/* build two-part string and return */
			return SimpleDurationFormat.getAsString(wholeUnits, unit1, formatOptions1, shortForm) + " " +  //$NON-NLS-1$
			SimpleDurationFormat.getAsString(unit2Value, unit2, formatOptions2, shortForm);
		}
	}

	/**
	 * Suggests a duration unit for the duration magnitude
	 * 
	 * @return hours if the duration is unspecified or the output format is
	 *         hours, otherwise the largest unit not exceeding the duration
	 */
	public DurationUnit suggestUnit(IDuration duration){
		// Unspecified durations and fixed-hours output both get Hours without looking at the
		// magnitude.
		if (!duration.isSpecified())
			return DurationUnit.Hours;
 		
 		/* if display always in fixed unit, don't determine best unit */
 		if(fConfiguration.getOutputFormat() == OutputFormat.Hours)
 			return DurationUnit.Hours;
 		
 		// Picks the largest unit the duration reaches. The day and week thresholds come from the
 		// configuration, not from calendar time.
 		long milliseconds = duration.getMilliseconds();
 
 		/* if less than 1 min, use seconds */
 		if (milliseconds < getMagnitude(DurationUnit.Minutes))
 			return DurationUnit.Seconds;
 
 		/* if less than 1 hour, use minutes */
 		if (milliseconds < getMagnitude(DurationUnit.Hours))
 			return DurationUnit.Minutes;
 
 		/* if less than 1 day, use hours */
 		if (milliseconds < getMagnitude(DurationUnit.Days))
 			return DurationUnit.Hours;
 
 		/* if less than 1 week, use days */
 		if (milliseconds < getMagnitude(DurationUnit.Weeks))
 			return DurationUnit.Days;
 
 		/* else weeks */
 		return DurationUnit.Weeks;
		
	}
	
	/**
	 * Returns the magnitude of milliseconds for the given unit
	 * 
	 *@param unit
	 *           the unit to get the magnitude for
	 *@return The magnitude in milliseconds
	 */
	public long getMagnitude(DurationUnit unit){
		//depending on the unit return the magnitude 
		switch (unit) {
		// Fixed clock units: 1,000, 60,000 and 3,600,000 ms.
		case Seconds:
			return 1000;

		case Minutes:
			return 60 * 1000;

		case Hours:
			return 60 * 60 * 1000;

		// A day is the configured working time, e.g. 8 hours = 28,800,000 ms rather than 24 hours.
		case Days:
			return fConfiguration.getWorkingTimePerDay();

		case Weeks:
			// E.g. 28,800,000 × 5 days per week = 144,000,000 ms.
			return fConfiguration.getWorkingTimePerDay() * fConfiguration.getDaysPerWeek();

		// Returning 1 leaves values in milliseconds and means callers never divide by zero.
		default: // shouldn't happen!
			return 1;
		}
	}

    
}
