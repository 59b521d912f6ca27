package com.ibm.team.workitem.web.mvvm.viewmodel;

import com.ibm.jdojo.base.number;
import com.ibm.jdojo.dojo.i18n.GregorianLocalization;
import com.ibm.jdojo.jazz.app.I18n;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;

/**
 * A view model for a date/time popup. Knows about time formatting.
 */
public class DateTimePopupViewModel extends DojoObject {

	
	/**
	 * Each call is emitted as a module require of the given path and returns the loaded module.
	 */
	@Inline("require(${path})")
	native Object require(String path);
	
	private static final String ERROR_MSG_MINUTES = "0-59";
	private static final String PROMPT_MINUTES = "0-59";
	private static final String PROMPT_24_HOURS = "1-24";
	private static final String ERROR_MSG_24_HOURS = "1-24";
	private static final String ERROR_MSG_12_HOURS = "1-12";
	private static final String PROMPT_12_HOURS = "1-12";
	
	/**
	 * The hour is split into this many duration steps; the integer division below gives 0, 15, 30
	 * and 45.
	 */
	private static int NUM_DURATIONS = 4;
	
	private String[] _hourStrings;
	private String[] _minuteStrings;
	private String[] _durationStrings;
	private String _ampmMaxLength;
	private String[] _ampmStrings;
	private boolean _hasAmPm;
	private boolean _twelveHour;
	private JSRegExp _minutesValidator;
	private JSRegExp _hoursValidator;
	private JSRegExp _ampmValidator;
	private String _ampmPrompt;
	private String _ampmErrorMessage;
	private String _format;
	
	/**
	 * White space is allowed around a value, so " 7 " passes. Minutes are one digit 0-9 or two
	 * digits 00-59.
	 */
	private static final String VALIDATOR_MINUTES_STRING = "\\s*([0-9]|[0-5][0-9])\\s*"; // allowed white space before/after value
	/**
	 * Accepts 0 through 24, with an optional leading zero on single digits.
	 */
	private static final String VALIDATOR_24_HOUR_STRING = "\\s*(0?[0-9]|1[0-9]|2[0-4])\\s*";
	/**
	 * Accepts 1 through 12, with an optional leading zero; 0 is rejected.
	 */
	private static final String VALIDATOR_12_HOUR_STRING = "\\s*(0?[1-9]|1[0-2])\\s*";
	
	/**
	 * The fallbacks are used when the calendar bundle, or one of its fields, is null.
	 */
	private static final String FALLBACK_FORMAT_VALUE = "HH:mm";
	private static final String FALLBACK_AM_VALUE = "AM";
	private static final String FALLBACK_PM_VALUE = "PM";
	
	public DateTimePopupViewModel() {
		super();

	}
	
	/**
	 * Turns the dotted package into a path and loads the calendar bundle through the dojo i18n
	 * plugin, e.g. "dojo.cldr" becomes "dojo/i18n!dojo/cldr/nls/" followed by the calendar.
	 */
	public GregorianLocalization setupCalendarBundle(String pkgName, I18n.Calendar calendar) {
		pkgName = JSStrings.replace(pkgName, new JSRegExp("\\.", "g"), "/");
		
		String bundleName = new StringBuilder().append("dojo/i18n!").append(pkgName).append("/nls/").append(String.valueOf(calendar)).toString();
		GregorianLocalization bundle = (GregorianLocalization) require(bundleName);
		return bundle;
	}
	
	/**
	 * Initializes all of the model fields 
	 */
	public void initializeModel() {
		// Any of the three bundle values may be null; setupTimeStrings replaces null with a
		// fallback.
		GregorianLocalization calendarBundle = setupCalendarBundle("dojo.cldr", I18n.getCalendar());
		String timeFormatString = calendarBundle != null ? calendarBundle.timeFormat_short : null;	// i.e., h:mm a or HH:mm or...
		String am = calendarBundle != null ? calendarBundle.dayPeriods_format_wide_am : null;
		String pm = calendarBundle != null ? calendarBundle.dayPeriods_format_wide_pm : null;
		setupTimeStrings(timeFormatString, am, pm);
	}
	
	/**
	 * Initializes the various fields in the model with functional values based on the supplied time formatting configuration..
	 * @param format		the time formatting string, e.g., h:mm a
	 * @param amString		the string to be used for AM values
	 * @param pmString		the string to be used for PM values
	 */
	public void setupTimeStrings(String format, String amString, String pmString) {
		// Every array and validator is rebuilt here. The AM/PM fields are only assigned when the
		// format contains "a", so otherwise they keep earlier values or stay null.
		_format = format;
		if (_format == null) {
			_format = FALLBACK_FORMAT_VALUE;
		}
		if (amString == null) {
			amString = FALLBACK_AM_VALUE;
		}
		if (pmString == null) {
			pmString = FALLBACK_PM_VALUE;
		}
		
		// A lowercase "h" anywhere means 12-hour, giving hour entries 1-12; otherwise there are 24
		// entries, 0-23.
		_twelveHour = _format.indexOf("h") != -1;
		int numHours = _twelveHour ? 12 : 24;
		_hourStrings = new String[numHours];
		_minuteStrings = new String[60];
		_durationStrings = new String[NUM_DURATIONS];
		
		// Set up the AM/PM stuff first
		_hasAmPm = _format.indexOf("a") != -1;
		// The max length is kept as a string, e.g. "AM"/"PM" gives "2". The validator is anchored
		// and case-insensitive.
		if (hasAmPm()) {
			_ampmStrings = new String[2];
			_ampmStrings[0] = amString;
			_ampmStrings[1] = pmString;
			_ampmMaxLength = JSNumbers.toString( JSMath.max(amString.length(),  pmString.length() ));
			_ampmValidator = new JSRegExp("^(\\s*(" + amString + "|" + pmString + ")\\s*)$", "i");
			_ampmErrorMessage = _ampmPrompt = amString + "/" + pmString;
		}
		
		number.FormatOptions defaultFormatOptions = new number.FormatOptions();
		number.FormatOptions places2FormatOptions = new number.FormatOptions();
		// The pattern is a localized zero written twice, e.g. "00", so 5 formats as "05".
		places2FormatOptions.pattern = number.format(0, defaultFormatOptions).toString() + number.format(0, defaultFormatOptions);
		
		// "HH" in either case pads the hours: "hh:mm" gives "01".."12", while "h:mm" gives
		// "1".."12".
		boolean amPmBeforeTime = _format.toUpperCase().indexOf("HH") != -1;
		for (int hiIndex = 0; hiIndex < _hourStrings.length; hiIndex++) {
			_hourStrings[hiIndex] = number.format( _twelveHour ? hiIndex + 1 : hiIndex, amPmBeforeTime ? places2FormatOptions : defaultFormatOptions);
		}
		
		// The flag is reused: "mm" pads the minutes, and the same choice applies to the durations
		// below.
		amPmBeforeTime = _format.indexOf("mm") != -1;
		for (int mi = 0; mi < _minuteStrings.length; mi++) {
			_minuteStrings[mi] = number.format(mi, amPmBeforeTime ? places2FormatOptions : defaultFormatOptions);
		}
		
		for (int du = 0; du < _durationStrings.length; du++) {
			_durationStrings[du] = number.format(du * 60 / NUM_DURATIONS, amPmBeforeTime ? places2FormatOptions : defaultFormatOptions);
		}
		
		// Anchored, so the whole field must match and not just part of it.
		_hoursValidator = new JSRegExp("^(" + (_twelveHour ? VALIDATOR_12_HOUR_STRING : VALIDATOR_24_HOUR_STRING) + ")$");
		_minutesValidator = new JSRegExp("^(" + VALIDATOR_MINUTES_STRING + ")$");
	}
	
	/**
	 * Prepares a date for use in the date/time popup. Ensures the seconds and milliseconds are zeroed out.
	 */
	public JSDate prepInput(JSDate d) {
		// Null gives the current time. The date passed in is changed in place and returned.
		if (d == null) {
			d = new JSDate();
		}
		d.setSeconds(0);
		d.setMilliseconds(0);
		return d;
	}
	
	
	/**
	 * Only the first non-blank token is parsed, so " 12 " gives 12. Blank input parses "NaN".
	 */
	int stringToNumber(final String stringIn) {
		JSRegExp numberOnlyRegExp = new JSRegExp("\\S+");
		number.ParseOptions options = new number.ParseOptions();
		String[] matchResult = numberOnlyRegExp.exec(stringIn);
		String firstNumber = "NaN";	// parsed when there is no non-blank token in the input
		if (matchResult != null && matchResult.length > 0) {
			firstNumber = matchResult[0];
		}
		return (int) number.parse(firstNumber, options);
	}
	
	/**
	 * Returns a date with the hours/minutes/seconds/milliseconds set to the input values.
	 * Technically, this is based on whatever browser time is set to on the client, so
	 * the value returned is NOT timezone neutral.
	 * @param date			the date whose year/month/day are saved.
	 * @param hiString		the string representation of the hour
	 * @param miString		the string representation of the minute
	 * @param ampmString	the string representation of the ampm part of the time
	 * @return the Date object 
	 */
	public JSDate prepOutput(JSDate date, String hiString, String miString, String ampmString) {
		if (date == null) {
			date = new JSDate();
		}
		// 12 AM becomes 0, 12 PM stays 12, and 3 PM becomes 15. Any value that does not match the
		// PM string, ignoring case, counts as AM.
		int hiOut = stringToNumber(hiString);
		if (ampmString != null && hasAmPm()) {
			boolean isPM = ampmString.toUpperCase() == _ampmStrings[1].toUpperCase();
			if (hiOut == 12 && !isPM) {
				hiOut = 0;
			} else if (isPM && hiOut != 12) {
				hiOut += 12;
			}
		}
		int miOut = stringToNumber(miString);
		
		// Builds a new date in browser local time from the year, month and day of date, with
		// seconds and milliseconds at 0; date itself is not changed.
		return new JSDate(date.getFullYear(), date.getMonth(), date.getDate(), hiOut, miOut, 0, 0);
	}
	
	/**
	 * Checks the validity of the three strings for the time
	 * 
	 * @param hiString		the hour string
	 * @param miString		the minute string
	 * @param ampmString	the ampm string
	 * @return true if valid, false otherwise
	 */
	public boolean isValid(String hiString, String miString, String ampmString) {
		// Minutes are checked first, then hours, then AM/PM only if the format has it. Checking
		// stops at the first failure. The validators are null until setupTimeStrings has run.
		boolean valid = _minutesValidator.test(miString);
		if (valid) {
			valid = _hoursValidator.test(hiString);
		}
		if (valid && hasAmPm()) {
			valid = _ampmValidator.test(ampmString);
		}
		return valid;
	}
	
	/**
	 * Return the ampm string associated with the input number of hours
	 * @param hr	the number of hours since midnight
	 * @return	the correct ampm string
	 */
	public String ampmStringFromHours(int hr) {
		// Hours 0-11 give the AM string and 12 or more give PM. The AM/PM strings exist only when
		// the format contains "a".
		int ampmIndex = (hr <= 11) ? 0 : 1;
		return _ampmStrings[ampmIndex];
	}
	
	/**
	 * Expects 0-23. In 12-hour mode, 0 shows as "12", 13 as "1", and 12 uses index 11.
	 */
	public String hoursToString(int hr) {
		if (_twelveHour) {
			// all hours are malipulated to be from 1-12
			if (hr == 0) {
				hr = 12;
			} else if (hr > 12) {
				hr -= 12;
			}
			return _hourStrings[hr - 1];
		} else {
			return _hourStrings[hr];
		}
	}
	
	/**
	 * Expects 0-59.
	 */
	public String minutesToString(int minutes) {
		return _minuteStrings[minutes];
	}
	
	/**
	 * Takes the single character between an h and an m in either case, e.g. "." from "HH.mm".
	 * Defaults to ":".
	 */
	public String separator() {
		String separator = ":";
		JSRegExp separatorFinder = new JSRegExp("h.m", "i");
		String[] matches = separatorFinder.exec(_format);
		if (matches != null && matches.length != 0) {
			separator = matches[0].substring(1, 2);
		}
		return separator;
	}
	
	/**
	 * True when "a" comes before the separator, as in "a h:mm". A separator that is not in the
	 * format gives false.
	 */
	public boolean hasAmPmBeforeSeparator(String separator) {
		if (hasAmPm() && _format.indexOf("a") < _format.indexOf(separator)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Positions are indexes into the format, or -1 when absent. The hour search ignores case; the
	 * minute search matches lowercase "m" only.
	 */
	public int hourPosition() {
		return _format.toUpperCase().indexOf("H");
	}
	
	
	public int minutePosition() {
		return _format.indexOf("m");
	}
	
	public int ampmPosition() {
		return _format.indexOf("a");
	}

	public String[] hourStrings() {
		return _hourStrings;
	}

	public String[] minuteStrings() {
		return _minuteStrings;
	}
	
	public String[] durationStrings() {
		return _durationStrings;
	}

	public String ampmMaxLength() {
		return _ampmMaxLength;
	}

	/**
	 * Hours and minutes are always at most two characters.
	 */
	public String hoursMaxLength() {
		return "2";
	}
	
	public String minutesMaxLength() {
		return "2";
	}
	
	public String[] ampmStrings() {
		return _ampmStrings;
	}

	public boolean hasAmPm() {
		return _hasAmPm;
	}

	public JSRegExp minutesValidator() {
		return _minutesValidator;
	}

	public JSRegExp hoursValidator() {
		return _hoursValidator;
	}

	public JSRegExp ampmValidator() {
		return _ampmValidator;
	}

	public String ampmPrompt() {
		return _ampmPrompt;
	}

	public String ampmErrorMessage() {
		return _ampmErrorMessage;
	}
	
	public String hoursPrompt() {
		return _twelveHour ? PROMPT_12_HOURS : PROMPT_24_HOURS;
	}
	
	public String hoursErrorMessage() {
		return _twelveHour ? ERROR_MSG_12_HOURS : ERROR_MSG_24_HOURS;
	}
	
	public String minutesPrompt() {
		return PROMPT_MINUTES;
	}
	
	public String minutesErrorMessage() {
		return ERROR_MSG_MINUTES;
	}
	
	public int numDurations() {
		return NUM_DURATIONS;
	}
}
