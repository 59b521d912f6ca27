package com.ibm.team.workitem.common.model;

import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats a {@link Duration} as text made of whole units ("1 day 2 hours 30 minutes") and parses
 * such text back. Days and weeks are work days and work weeks: their length comes from
 * {@link #setMillisPerDay(long)} and {@link #setDaysPerWeek(int)} (8 hours and 5 days unless
 * set).
 * <p>
 * The style given to the constructor chooses how unit names are written: below 3 the full names
 * ("2 hours"), 3 and 4 the abbreviations after a blank ("2 h"), 5 and above the abbreviations
 * joined to the number ("2h"). Parsing accepts any of these forms in any case, each number
 * followed by its unit; a number without a unit does not parse.
 */
public class DurationFormat extends Format {

	private static final long serialVersionUID = 1L;

	/**
	 * The units a duration is written in, smallest first. {@link #name()} is the identifier of a
	 * unit.
	 */
	public enum Units {
		Seconds, Minutes, Hours, Days, Weeks
	}

	private static final int UNIT_SECONDS = 0;
	public static final int UNIT_MINUTES = 1;
	public static final int UNIT_HOURS = 2;
	public static final int UNIT_DAYS = 3;
	private static final int UNIT_WEEKS = 4;

	private static final String BUNDLE_NAME = "com.ibm.team.workitem.common.model.durationformat"; //$NON-NLS-1$

	private static final int DEFAULT_STYLE = 0;
	private static final int FIRST_ABBREVIATED_STYLE = 3;
	private static final int FIRST_JOINED_STYLE = 5;

	private static final long MILLIS_PER_SECOND = 1000L;
	private static final long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
	private static final long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;

	/** A number, then perhaps blanks, then the unit name: the letters up to the next blank or digit. */
	private static final Pattern PART = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*([^\\d\\s.,]+)"); //$NON-NLS-1$

	private final Locale fLocale;
	private final int fStyle;
	private long fMillisPerDay = 8 * MILLIS_PER_HOUR;
	private int fDaysPerWeek = 5;
	private Units fUpperBoundOutputUnit = Units.Weeks;
	private String fUnspecifiedString = ""; //$NON-NLS-1$
	private String fInvalidString = ""; //$NON-NLS-1$

	/**
	 * @return a new format in the default locale and the default style (full unit names)
	 */
	public static DurationFormat getInstance() {
		return new DurationFormat();
	}

	public DurationFormat() {
		this(DEFAULT_STYLE);
	}

	public DurationFormat(int style) {
		this(Locale.getDefault(), style);
	}

	public DurationFormat(Locale locale, int style) {
		if (locale == null) {
			throw new IllegalArgumentException();
		}
		fLocale = locale;
		fStyle = style;
	}

	public long getMillisPerDay() {
		return fMillisPerDay;
	}

	public void setMillisPerDay(long millisPerDay) {
		if (millisPerDay <= 0) {
			throw new IllegalArgumentException();
		}
		fMillisPerDay = millisPerDay;
	}

	public int getDaysPerWeek() {
		return fDaysPerWeek;
	}

	public void setDaysPerWeek(int daysPerWeek) {
		if (daysPerWeek <= 0) {
			throw new IllegalArgumentException();
		}
		fDaysPerWeek = daysPerWeek;
	}

	/**
	 * @param unit the largest unit that {@link #format(Duration)} writes; larger amounts are
	 *        written in this unit (Hours: "50 hours" rather than "1 week 2 days 2 hours")
	 */
	public void setUpperBoundOutputUnit(Units unit) {
		if (unit == null) {
			throw new IllegalArgumentException();
		}
		fUpperBoundOutputUnit = unit;
	}

	/**
	 * @param text what {@link #format(Duration)} gives for an unspecified duration
	 */
	public void setUnspecifiedString(String text) {
		fUnspecifiedString = text != null ? text : ""; //$NON-NLS-1$
	}

	public String getUnspecifiedString() {
		return fUnspecifiedString;
	}

	/**
	 * @param text what {@link #format(Duration)} gives for a duration that is not valid
	 */
	public void setInvalidString(String text) {
		fInvalidString = text != null ? text : ""; //$NON-NLS-1$
	}

	/**
	 * @param unit one of the UNIT_ constants
	 * @param value the amount the name is written after (1 takes the singular)
	 * @return the name of the unit in the style of this format
	 */
	public String getUnitString(int unit, double value) {
		return getUnitString(unit, value, fStyle);
	}

	/**
	 * @param unit one of the UNIT_ constants
	 * @param value the amount the name is written after (1 takes the singular)
	 * @param style the style to write the name in (see the class comment)
	 * @return the name of the unit
	 */
	public String getUnitString(int unit, double value, int style) {
		Units units = toUnits(unit);
		if (style >= FIRST_ABBREVIATED_STYLE) {
			return getLabel(units, "short"); //$NON-NLS-1$
		}
		return getLabel(units, value == 1.0 ? "one" : "other"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the duration in whole units, from the upper bound unit down to the smallest unit
	 *         that is not zero; the unspecified or invalid string for such durations
	 */
	public String format(Duration duration) {
		if (duration == null || !duration.isSpecified()) {
			return fUnspecifiedString;
		}
		if (!duration.isValid() || duration.longValue() < 0) {
			return fInvalidString;
		}
		long rest = duration.longValue();
		StringBuilder result = new StringBuilder();
		for (int unit = fUpperBoundOutputUnit.ordinal(); unit >= UNIT_SECONDS; unit--) {
			long magnitude = getMagnitude(Units.values()[unit]);
			long amount = rest / magnitude;
			rest -= amount * magnitude;
			if (amount > 0) {
				appendPart(result, amount, unit);
			}
		}
		if (result.length() == 0) {
			appendPart(result, 0, UNIT_MINUTES);
		}
		return result.toString();
	}

	private void appendPart(StringBuilder result, long amount, int unit) {
		if (result.length() > 0) {
			result.append(' ');
		}
		result.append(amount);
		if (fStyle < FIRST_JOINED_STYLE) {
			result.append(' ');
		}
		result.append(getUnitString(unit, amount));
	}

	/**
	 * @param text numbers each followed by a unit name, in any of the styles, e.g. "1d 4h",
	 *        "2 hours 30 minutes", "1.5 h"; the unspecified string gives the unspecified duration
	 * @return the sum of the parts, rounded to the millisecond
	 * @throws ParseException when the text is empty, a number has no unit or a unit is unknown
	 */
	public Duration parse(String text) throws ParseException {
		ParsePosition position = new ParsePosition(0);
		Duration result = (Duration) parseObject(text, position);
		if (result == null) {
			throw new ParseException(text, position.getErrorIndex());
		}
		return result;
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj instanceof Duration) {
			return toAppendTo.append(format((Duration) obj));
		}
		if (obj instanceof Number) {
			return toAppendTo.append(format(new Duration(((Number) obj).longValue())));
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Reads the whole of the text from the given index; on failure sets the error index and gives
	 * null.
	 */
	@Override
	public Object parseObject(String source, ParsePosition pos) {
		int start = pos.getIndex();
		String text = source == null ? "" : source.substring(start); //$NON-NLS-1$
		if (fUnspecifiedString.length() > 0 && text.trim().equals(fUnspecifiedString)) {
			pos.setIndex(start + text.length());
			return Duration.UNSPECIFIED;
		}
		char decimalSeparator = DecimalFormatSymbols.getInstance(fLocale).getDecimalSeparator();
		Matcher matcher = PART.matcher(text);
		int end = 0;
		boolean found = false;
		double millis = 0;
		while (matcher.find()) {
			if (!isSeparation(text.substring(end, matcher.start()))) {
				pos.setErrorIndex(start + end);
				return null;
			}
			String number = matcher.group(1);
			if (number.indexOf(',') >= 0 && decimalSeparator != ',') {
				pos.setErrorIndex(start + matcher.start(1));
				return null;
			}
			Units unit = findUnit(matcher.group(2));
			if (unit == null) {
				pos.setErrorIndex(start + matcher.start(2));
				return null;
			}
			millis += Double.parseDouble(number.replace(',', '.')) * getMagnitude(unit);
			end = matcher.end();
			found = true;
		}
		if (!found || text.substring(end).trim().length() > 0) {
			pos.setErrorIndex(start + end);
			return null;
		}
		pos.setIndex(start + text.length());
		return new Duration(Math.round(millis));
	}

	private static boolean isSeparation(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!Character.isWhitespace(c) && c != ',') {
				return false;
			}
		}
		return true;
	}

	private Units findUnit(String name) {
		for (Units unit : Units.values()) {
			if (name.equalsIgnoreCase(getLabel(unit, "one")) //$NON-NLS-1$
					|| name.equalsIgnoreCase(getLabel(unit, "other")) //$NON-NLS-1$
					|| name.equalsIgnoreCase(getLabel(unit, "short"))) { //$NON-NLS-1$
				return unit;
			}
		}
		return null;
	}

	private long getMagnitude(Units unit) {
		switch (unit) {
		case Seconds:
			return MILLIS_PER_SECOND;
		case Minutes:
			return MILLIS_PER_MINUTE;
		case Hours:
			return MILLIS_PER_HOUR;
		case Days:
			return fMillisPerDay;
		default:
			return fMillisPerDay * fDaysPerWeek;
		}
	}

	private static Units toUnits(int unit) {
		if (unit < UNIT_SECONDS || unit > UNIT_WEEKS) {
			throw new IllegalArgumentException(String.valueOf(unit));
		}
		return Units.values()[unit];
	}

	private String getLabel(Units unit, String form) {
		String key = "unit." + unit.name().toLowerCase(Locale.ENGLISH) + "." + form; //$NON-NLS-1$ //$NON-NLS-2$
		try {
			return ResourceBundle.getBundle(BUNDLE_NAME, fLocale).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
