/*
 * Parses and formats integers through dojo.number in the current locale. isValid accepts the empty
 * string and all-zero strings directly, and otherwise requires dojo.number.parse not to return
 * NaN. parse maps the empty string to 0, throws NumberFormatException for invalid text and casts
 * the parsed number to int.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.base.number;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSRegExp;

public class IntegerFormat extends NumberFormat<Integer> {

	private static final String EMPTY_NUMBER_STRING = "";

	private static final JSRegExp ZERO_NUMBER_STRING = new JSRegExp("^[0]+$");

	/** {@inheritDoc} */
	@Override
	public boolean isValid(final String numberString) {
		// All-zero text such as "000" is accepted without calling dojo.number.parse.
		if (numberString != EMPTY_NUMBER_STRING && ZERO_NUMBER_STRING.test(numberString) == false) {
			if (JSNumbers.isNaN(number.parse(numberString, _getOptions()))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Default parse options shared by isValid and parse; overriding this changes both.
	 */
	protected number.ParseOptions _getOptions() {
		final number.ParseOptions result = new number.ParseOptions();
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public Integer parse(final String numberString) throws com.ibm.team.workitem.shared.common.NumberFormatException {
		if (numberString == EMPTY_NUMBER_STRING) {
			return 0;
		}
		if (isValid(numberString) == false) {
			throw new com.ibm.team.workitem.shared.common.NumberFormatException("The value must be an integer number.");
		}
		// The int cast drops any fraction the locale parser accepted.
		return Integer.valueOf((int) number.parse(numberString, _getOptions()));
	}

	/**
	 * Formats the number in the locale's way, without decimal places, so that parse reads the
	 * result back as the same number.
	 */
	public String format(final Integer value) {
		final number.FormatOptions options = new number.FormatOptions();
		options.places = 0;
		return number.format(value, options);
	}

}
