/*
 * Converts between BigDecimal values and locale-formatted strings, using either a given pattern
 * such as "#,##0.00" or the locale's default decimalFormat from dojo's CLDR "number" bundle.
 * _setFormat splits the pattern into prefix, number part and suffix, plus negative prefix, number
 * part and suffix when a ';' subpattern follows. configureSetings then derives digit limits and
 * group size from the number part into fields that both directions share. format strips the sign,
 * trims zeros, builds the grouped integer and padded fraction strings and wraps them in the
 * positive or negative affixes. Parsing reverses this: it detects the negative affixes, removes
 * affixes and group marks, maps the locale decimal mark to '.', trims zeros and hands the text to
 * BigDecimal.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.i18n.I18N;
import com.ibm.jdojo.dojo.i18n.NumberLocalization;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.annotations.RequireLocalization;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.shared.common.BigDecimal;

@RequireLocalization(bundleName = "number", moduleName = "dojo.cldr")
public class DecimalFormat extends NumberFormat<BigDecimal> {

	/**
	 * Pattern digit for an optional position; in configureSetings it lifts the integer maximum to
	 * 65000 and sets the fraction maximum to its position.
	 */
	private static final char NON_ZERO_NUMBER = '#';

	/**
	 * Pattern digit for a required position; it is also the character _minimize trims and
	 * _internalFormat pads with.
	 */
	private static final char ZERO_OR_NUMBER = '0';

	/**
	 * Grouping mark in patterns; its distance from the end of the integer part sets _groupSize.
	 */
	private static final char GROUP_SEPERATOR = ',';

	/**
	 * Decimal mark used in patterns and in the non-localized strings exchanged with BigDecimal.
	 */
	private static final char DECIMAL_SEPERATOR = '.';

	/**
	 * Quote that opens and closes literal affix text; two quotes in a row yield one literal quote.
	 */
	private static final char ESCAPE_CHARACTER = '\'';

	/**
	 * Separates the positive subpattern from an optional negative one.
	 */
	private static final char PATTERN_SEPERATOR = ';';

	/**
	 * Characters that belong to a pattern's number part; _parseFormat uses membership to find
	 * where affixes end.
	 */
	private static final String[] SPECIAL_CHARACTERS = new String[] { String.valueOf(NON_ZERO_NUMBER), String.valueOf(ZERO_OR_NUMBER),
			String.valueOf(GROUP_SEPERATOR), String.valueOf(DECIMAL_SEPERATOR) };

	/**
	 * Matches strings made only of zeros, used to drop the sign when a value formats as zero.
	 */
	private static final JSRegExp ZERO_PATTERN = new JSRegExp("^0+$");

	/**
	 * Locale symbols (decimal, group, minus sign) loaded in _setFormat and used by both parsing
	 * and formatting.
	 */
	private NumberLocalization _numberLocalization;

	private String _format;

	private String _prefixFormatPart;

	private String _numberFormatPart;

	private String _suffixFormatPart;

	/**
	 * Defaults to the locale minus sign plus the positive prefix unless the pattern has its own
	 * negative subpattern.
	 */
	private String _nPrefixFormatPart;

	private String _nSuffixFormatPart;

	private int _minimumFractionDigits;

	private int _maximumFractionDigits;

	private int _minimumIntegerDigits;

	private int _maximumIntegerDigits;

	/**
	 * Count of integer digits between group marks, e.g. 3 for "#,##0".
	 */
	private int _groupSize;

	private boolean _groupingUsed = false;

	/**
	 * Creates a new {@link DecimalFormat} that uses the decimal format of the "number" bundle from "dojo.cldr"
	 * 
	 */
	@Overload
	public DecimalFormat() {
		// The void value makes _setFormat fall back to the locale's decimalFormat pattern.
		this((String) JSConstants.VOID);
	}

	/**
	 * Creates a new {@link DecimalFormat} that uses the passed format.
	 * 
	 * @param format
	 */
	public DecimalFormat(final String format) {
		// Every affix and limit field is derived here, so parse and format depend on this having
		// run.
		_setFormat(format);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isValid(final String decimal) {
		// Valid when the unformatted, zero-trimmed text is accepted by BigDecimal, so locale
		// separators and the pattern's affixes are allowed in the input.
		return BigDecimal.isValid(_minimize(_unFormat(decimal)));
	}

	/**
	 * Returns the non-localized integer and fraction text; e.g. in an English locale "1,234"
	 * becomes "1234" and then ["1234", ""].
	 */
	protected String[] splitDecimalString(final String decimal) {
		final String nonLocalized = _unFormat(decimal);
		final String[] result = JSStrings.split(nonLocalized, String.valueOf(DECIMAL_SEPERATOR));
		// A value without a decimal mark gets an empty fraction, so callers can always read index
		// 1.
		if (result.length == 1) {
			JSArrays.push(result, "", new String[0]);
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public BigDecimal parse(final String decimal) throws com.ibm.team.workitem.shared.common.NumberFormatException {
		return new BigDecimal(_minimize(_unFormat(decimal)));
	}

	/**
	 * Strips leading zeros and, when a decimal mark is present, trailing zeros and a dangling
	 * mark; "007.500" gives "7.5", "0.5" gives ".5", and "0.0" goes to ".0", then ".", then "",
	 * which returns "0".
	 */
	private String _minimize(String decimal) {
		// Remove leading and trailing 0 and handle the case of 0 values
		while (decimal.charAt(0) == ZERO_OR_NUMBER && decimal.length() > 0) {
			decimal = decimal.substring(1);
		}
		final int decimalPointIndex = decimal.indexOf(DECIMAL_SEPERATOR);
		if (decimalPointIndex >= 0) {
			while (decimal.charAt(decimal.length() - 1) == ZERO_OR_NUMBER && decimal.length() > 0) {
				decimal = decimal.substring(0, decimal.length() - 1);
			}
			if (decimalPointIndex == decimal.length() - 1) {
				// Remove the potential decimal point, e.g. 3. becomes 3
				decimal = decimal.substring(0, decimalPointIndex);
			}
		}
		return decimal.length() > 0 ? decimal : "0";
	}

	/**
	 * Sign is decided first so the matching affixes are removed; then each locale decimal mark
	 * becomes '.', group marks are dropped and "-" is put back in front, e.g. "-1,234.5" gives
	 * "-1234.5" in an English locale.
	 */
	private String _unFormat(final String decimal) {
		final StringBuilder stringBuilder = new StringBuilder(0);
		final String sign = determineSign(decimal);
		String nonLocalized = removePrefixAndSuffix(decimal, !sign.equals("-"));
		for (int i = 0; i < nonLocalized.length(); ++i) {
			char ch = nonLocalized.charAt(i);
			if (_isSame(_numberLocalization.decimal, ch)) {
				ch = DECIMAL_SEPERATOR;
			} else if (_isSame(_numberLocalization.group, ch)) {
				continue;
			}
			stringBuilder.appendCharacter(ch);
		}
		return sign + stringBuilder.toString();
	}

	/**
	 * Each affix is removed only when present and the input is longer than it, so input consisting
	 * only of an affix stays unchanged.
	 */
	private String removePrefixAndSuffix(String decimal, boolean positive) {
		final String prefix = positive ? _prefixFormatPart : _nPrefixFormatPart;
		final String suffix = positive ? _suffixFormatPart : _nSuffixFormatPart;
		if (prefix.length() > 0 && decimal.length() > prefix.length()) {
			if (decimal.substring(0, prefix.length()).equals(prefix)) {
				decimal = decimal.substring(prefix.length());
			}
		}
		if (suffix.length() > 0 && decimal.length() > suffix.length()) {
			if (decimal.substring(decimal.length() - suffix.length()).equals(suffix)) {
				decimal = decimal.substring(0, decimal.length() - suffix.length());
			}
		}
		return decimal;
	}

	/**
	 * Returns "-" only when the input is longer than the negative prefix and suffix together,
	 * starts and ends with them, and the middle passes the digit and separator check; e.g. with
	 * prefix "-" and an empty suffix, "-12" gives "-".
	 */
	private String determineSign(final String decimal) {
		String sign = "";
		if (decimal.length() > _nPrefixFormatPart.length() + _nSuffixFormatPart.length()) {
			final String prefix = decimal.substring(0, _nPrefixFormatPart.length());
			String numberPart = decimal.substring(_nPrefixFormatPart.length(), decimal.length() - _nSuffixFormatPart.length());
			final String suffix = decimal.substring(decimal.length() - _nSuffixFormatPart.length());
			boolean validNumber = true;
			for (int i = 0; i < numberPart.length(); i++) {
				final char c = numberPart.charAt(i);
				validNumber = (validNumber && !JSNumbers.isNaN(JSNumbers.parseInt(JSStrings.as(c)))) || _isSame(_numberLocalization.decimal, c)
						|| _isSame(_numberLocalization.group, c);
			}
			if (_nPrefixFormatPart.equals(prefix) && _nSuffixFormatPart.equals(suffix) && validNumber) {
				sign = String.valueOf('-');
			}
			return sign;
		}
		return sign;
	}

	/**
	 * Sets the number format string
	 * 
	 * @param format
	 */
	private void _setFormat(final String format) {
		_format = format;
		_numberLocalization = (NumberLocalization) I18N.getLocalization("dojo.cldr", "number");
		if (_format == null) {
			_format = _numberLocalization.decimalFormat;
		}
		final String[] numberFormatParts = _splitFormat(_format);
		_prefixFormatPart = numberFormatParts[0];
		_numberFormatPart = numberFormatParts[1];
		_suffixFormatPart = numberFormatParts[2];
		// Without an explicit negative subpattern, negatives reuse the positive affixes with the
		// minus sign in front, e.g. "#,##0.00" gives a negative prefix of "-" in an English
		// locale.
		_nPrefixFormatPart = _numberLocalization.minusSign + _prefixFormatPart;
		_nSuffixFormatPart = _suffixFormatPart;
		// Six parts mean a ';' subpattern was present; only its affixes (indices 3 and 5) are
		// kept, and its number part is not used.
		if (numberFormatParts.length > 3) {
			_nPrefixFormatPart = numberFormatParts[3];
			_nSuffixFormatPart = numberFormatParts[5];
		}
		// Digit limits come only from the positive number part.
		configureSetings(_numberFormatPart);
	}

	/**
	 * Parts share one running index, so each part starts where the previous one stopped;
	 * "#,##0.00;(#,##0.00)" yields ["", "#,##0.00", "", "(", "#,##0.00", ")"].
	 */
	private String[] _splitFormat(final String format) {
		final String[] result = JSArrays.create();
		int index = 0;
		index = _parseFormat(format, 0, index, false, result);
		index = _parseFormat(format, 1, index, true, result);
		index = _parseFormat(format, 2, index, false, result);
		if (index < format.length()) {
			index = _parseFormat(format, 3, index, false, result);
			index = _parseFormat(format, 4, index, true, result);
			index = _parseFormat(format, 5, index, false, result);
		}
		return result;
	}

	/**
	 * Reads one part from index into output[part] and returns the stop index. An affix stops at
	 * the first unquoted pattern digit or separator; a number part stops at the first other
	 * character or quote. Inside an affix a quote toggles escaping and is dropped, but "''" emits
	 * one literal quote.
	 */
	private int _parseFormat(final String format, final int part, final int index, final boolean numbers, final String[] output) {
		final StringBuilder stringBuffer = new StringBuilder(0);
		boolean escaping = false;
		boolean doubleQuote = false;
		int i;
		for (i = index; i < format.length(); ++i) {
			char ch = format.charAt(i);
			if (ch == ESCAPE_CHARACTER) {
				if (numbers) {
					// We are configuring numbers, so an escape statement indicates
					// the end of the sequence, e.g. "#0.00'load'"
					break;
				}
				if (doubleQuote) {
					stringBuffer.appendCharacter(ch);
				}
				escaping = !escaping;
				doubleQuote = escaping;
			} else {
				doubleQuote = false;
				if (!escaping && ch == PATTERN_SEPERATOR) {
					// Part 2 stops on the ';', so part 3 starts on it; skipping it here keeps the
					// ';' out of the negative prefix.
					if (part != 3) {
						// We found the separator ;
						break;
					}
				} else {
					final boolean currentCharRelevantForNumbers = dojo.indexOf(SPECIAL_CHARACTERS, ch) != -1;
					// Unless escaping, break when the character's kind (number or affix) differs
					// from what this part collects.
					if ((escaping || currentCharRelevantForNumbers == numbers) == false) {
						// We are looking for number related characters, but the current sequence does not contain it
						break;
					}
					stringBuffer.appendCharacter(ch);
				}
			}
		}
		output[part] = stringBuffer.toString();
		return i;
	}

	/**
	 * Resets every limit, then scans the integer part right to left and the fraction part left to
	 * right. For "#,##0.00" the '0' at distance 1 gives minimum 1, the ',' at distance 4 gives a
	 * group size of 3, and the two fraction zeros give minimum and maximum 2.
	 */
	private void configureSetings(final String format) {
		final int decimalPointIndex = format.indexOf(DECIMAL_SEPERATOR);
		// Maximums are reset before minimums because the setters clamp each against the other;
		// setting a maximum of 0 also pulls the minimum to 0.
		setMaximumFractionDigits(0);
		setMinimumFractionDigits(0);
		setMaximumIntegerDigits(0);
		setMinimumIntegerDigits(0);
		setGroupingUsed(false);
		final int integerPartEnd = decimalPointIndex >= 0 ? decimalPointIndex : format.length();
		final int fractionPartStart = decimalPointIndex >= 0 ? decimalPointIndex + 1 : format.length();
		// Count the integer digits
		for (int i = integerPartEnd - 1; i >= 0; --i) {
			final char ch = format.charAt(i);
			final int currentPost = integerPartEnd - i;
			if (ch == GROUP_SEPERATOR && isGroupingUsed() == false) {
				setGroupingUsed(true);
				_groupSize = currentPost - 1;
			}
			if (ch == ZERO_OR_NUMBER) {
				setMinimumIntegerDigits(currentPost);
				// Any digit lifts the maximum to 65000, so patterns never truncate the integer
				// part.
				setMaximumIntegerDigits((int) 65e3);
			}
			if (ch == NON_ZERO_NUMBER) {
				setMaximumIntegerDigits((int) 65e3);
			}
		}
		// Count the fraction digits
		final int length = format.length();
		for (int i = fractionPartStart; i < length; ++i) {
			final char ch = format.charAt(i);
			final int currentPost = i - fractionPartStart + 1;
			if (ch == ZERO_OR_NUMBER) {
				setMinimumFractionDigits(currentPost);
			}
			if (ch == NON_ZERO_NUMBER) {
				setMaximumFractionDigits(currentPost);
			}
		}
	}

	/** {@inheritDoc} */
	public String format(final BigDecimal bigDecimal) {
		String decimal = bigDecimal.getStringRepresentation();
		// Do the sign work
		boolean isNegative = _isNegative(decimal);
		decimal = _stripSign(decimal);
		decimal = _minimize(decimal);

		// Determine the required number of decimal digits
		int decimalIndex = decimal.indexOf(DECIMAL_SEPERATOR);
		decimalIndex = decimalIndex >= 0 ? decimalIndex : decimal.length();

		int formatDecimalIndex = _numberFormatPart.indexOf(DECIMAL_SEPERATOR);
		formatDecimalIndex = formatDecimalIndex >= 0 ? formatDecimalIndex : _numberFormatPart.length();
		final String[] result = _internalFormat(decimal);
		String significant = result[0];
		String fraction = result[1];

		// Do not add a sign if it does not affect the value
		if ((significant.length() == 0 || ZERO_PATTERN.test(significant)) && (fraction.length() == 0 || ZERO_PATTERN.test(fraction))) {
			isNegative = false;
		}

		// Prepend the decimal separator to the fraction
		if (fraction.length() > 0) {
			fraction = _numberLocalization.decimal + fraction;
		}

		String prefix = _prefixFormatPart;
		String suffix = _suffixFormatPart;
		if (isNegative) {
			prefix = _nPrefixFormatPart;
			suffix = _nSuffixFormatPart;
		}

		return prefix + significant + fraction + suffix;
	}

	// Returns [significant, fraction] array.
	private String[] _internalFormat(final String decimal) {
		final int decimalPointIndex = decimal.indexOf(DECIMAL_SEPERATOR);
		final int integerPartEnd = decimalPointIndex >= 0 ? decimalPointIndex : decimal.length();
		final int fractionPartStart = decimalPointIndex >= 0 ? decimalPointIndex + 1 : decimal.length();
		int groupSize = 0;
		int count = 0;
		final StringBuilder integerPart = new StringBuilder(0);
		for (int i = integerPartEnd - 1; i >= 0 && count <= _maximumIntegerDigits; --i, ++count) {
			if (isGroupingUsed() && groupSize == _groupSize) {
				integerPart.appendString(_numberLocalization.group);
				groupSize = 0;
			}
			integerPart.appendCharacter(decimal.charAt(i));
			++groupSize;
		}
		for (int i = count; i < _minimumIntegerDigits; i++) {
			integerPart.appendCharacter(ZERO_OR_NUMBER);
		}
		integerPart.reverse();
		final StringBuilder fractionPart = new StringBuilder(0);
		// Fraction text is built when the value has fraction digits the pattern allows, or when
		// the pattern requires some.
		if ((fractionPartStart < decimal.length() && _maximumFractionDigits > 0) || _minimumFractionDigits > 0) {
			count = 0;
			final int length = decimal.length();
			for (int i = fractionPartStart; i < length && count < _maximumFractionDigits; ++i, ++count) {
				fractionPart.appendCharacter(decimal.charAt(i));
			}
			for (int i = count; i < _minimumFractionDigits; ++i) {
				fractionPart.appendCharacter(ZERO_OR_NUMBER);
			}
			// Round the fractions using the "half, even number" rule
			if (fractionPartStart + count < decimal.length()) {
				final int cur = fractionPartStart + fractionPart.length() - 1;
				final char lastChar = _roundHalfEven(decimal.charAt(cur), decimal.charAt(cur + 1), cur + 2 < decimal.length() ? decimal.charAt(cur + 1) : '0');
				fractionPart.remove(fractionPart.length(), 1);
				fractionPart.appendCharacter(lastChar);
			}
		}

		String integerPartString = integerPart.toString();
		// The maximum number of fraction digits has been reached, now we need to do the rounding
		if (fractionPart.length() == 0 && fractionPartStart < decimal.length()) {
			integerPartString = _handleRounding(integerPartString, decimal.substring(fractionPartStart));
		}

		return new String[] { integerPartString, fractionPart.toString() };

	}

	/**
	 * Replaces the last character of significant with _roundHalfEven's result for it and the first
	 * two dropped digits; a missing second digit is passed as '\0', which counts as 0.
	 */
	private String _handleRounding(final String significant, final String fractionDecimalPart) {
		// Round the fractions using the "half, even number" rule
		final char next = fractionDecimalPart.charAt(0);
		final char nextNext = fractionDecimalPart.length() > 1 ? fractionDecimalPart.charAt(1) : '\0';
		final char cur = significant.charAt(significant.length() - 1);
		final char current = _roundHalfEven(cur, next, nextNext);
		return significant.substring(0, significant.length() - 1) + String.valueOf(current);
	}

	/**
	 * Removes one leading '-' or '+' only.
	 */
	private String _stripSign(final String decimal) {
		if (decimal.charAt(0) == '-' || decimal.charAt(0) == '+') {
			return decimal.substring(1);
		}
		return decimal;
	}

	private boolean _isNegative(final String decimal) {
		if (decimal.charAt(0) == '-') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Decides from the next digit and the one after it: below 5 returns cur unchanged; above 5, or
	 * 5 followed by a nonzero digit, takes the curInt + 1 branch; exactly 5 then zero takes that
	 * branch only for an odd cur and keeps an even one.
	 */
	private static char _roundHalfEven(final char cur, final char next, final char nextNext) {
		final int curInt = JSNumbers.parseInt(String.valueOf(cur));
		final int nextInt = JSNumbers.parseInt(String.valueOf(next));
		final int nextNextInt = nextNext != '\0' ? JSNumbers.parseInt(String.valueOf(nextNext)) : 0;
		if (nextInt > 5 || (nextInt == 5 && nextNextInt > 0)) {
			return (char) (curInt + 1);
		} else if (nextInt < 5) {
			return cur;
		} else {
			return curInt % 2 == 0 ? cur : (char) (curInt + 1);
		}
	}

	/**
	 * Space and non-breaking space count as equal, so a typed space matches a locale symbol given
	 * as a non-breaking space and vice versa.
	 */
	protected boolean _isSame(final String c1, final char c2) {
		final int code1 = JSStrings.charCodeAt(c1, 0);
		final int code2 = JSStrings.charCodeAt(JSStrings.as(c2), 0);
		// Treat a space (32) and a non-breaking space (160) as the same character
		if (code1 == 32 && code2 == 160 || code1 == 160 && code2 == 32) {
			return true;
		}
		return c1.equals(JSStrings.as(c2));
	}

	public int getMinimumFractionDigits() {
		return _minimumFractionDigits;
	}

	public int getMaximumFractionDigits() {
		return _maximumFractionDigits;
	}

	public int getMinimumIntegerDigits() {
		return _minimumIntegerDigits;
	}

	public int getMaximumIntegerDigits() {
		return _maximumIntegerDigits;
	}

	public boolean isGroupingUsed() {
		return _groupingUsed;
	}

	/**
	 * Each min/max setter clamps its partner, e.g. a minimum of 3 with a maximum of 2 raises the
	 * maximum to 3; all setters return this for chaining.
	 */
	public DecimalFormat setMinimumFractionDigits(final int minimumFractionDigits) {
		this._minimumFractionDigits = minimumFractionDigits;
		if (this._minimumFractionDigits > this._maximumFractionDigits) {
			this._maximumFractionDigits = this._minimumFractionDigits;
		}
		return this;
	}

	public DecimalFormat setMaximumFractionDigits(final int maximumFractionDigits) {
		this._maximumFractionDigits = maximumFractionDigits;
		if (this._minimumFractionDigits > this._maximumFractionDigits) {
			this._minimumFractionDigits = this._maximumFractionDigits;
		}
		return this;
	}

	public DecimalFormat setMinimumIntegerDigits(final int minimumIntegerDigits) {
		this._minimumIntegerDigits = minimumIntegerDigits;
		if (this._minimumIntegerDigits > this._maximumIntegerDigits) {
			this._maximumIntegerDigits = this._minimumIntegerDigits;
		}
		return this;
	}

	public DecimalFormat setMaximumIntegerDigits(final int maximumIntegerDigits) {
		this._maximumIntegerDigits = maximumIntegerDigits;
		if (this._minimumIntegerDigits > this._maximumIntegerDigits) {
			this._minimumIntegerDigits = this._maximumIntegerDigits;
		}
		return this;
	}

	public DecimalFormat setGroupingUsed(final boolean groupingUsed) {
		this._groupingUsed = groupingUsed;
		return this;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isValidCharacter(final char c) {
		// Adds the locale decimal, group and minus characters to what NumberFormat accepts.
		return super.isValidCharacter(c) || _isSame(_numberLocalization.decimal, c) || _isSame(_numberLocalization.group, c)
				|| _isSame(_numberLocalization.minusSign, c);
	}
}
