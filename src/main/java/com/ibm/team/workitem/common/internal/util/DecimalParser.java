package com.ibm.team.workitem.common.internal.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

/**
 * Parses decimal numbers written as users write them in a locale (its grouping and decimal
 * separators), without losing digits: the whole text must be the number.
 */
public class DecimalParser {

	private final NumberFormat fFormat;

	/**
	 * A parser for the default locale.
	 */
	public DecimalParser() {
		this(null);
	}

	/**
	 * @param context the localization context, or <code>null</code> for the default locale
	 */
	public DecimalParser(LocalizationContext context) {
		fFormat= LocalizationContext.createDecimalFormat(context);
		if (fFormat instanceof DecimalFormat)
			((DecimalFormat) fFormat).setParseBigDecimal(true);
	}

	/**
	 * @param text the text of a number, such as "1,234.5" in English; blanks around it are ignored
	 * @return the number
	 * @throws ParseException when the text is not (only) a number
	 */
	public synchronized BigDecimal parse(String text) throws ParseException {
		if (text == null)
			throw new ParseException("No number given", 0); //$NON-NLS-1$
		String trimmed= text.trim();
		ParsePosition position= new ParsePosition(0);
		Number number= fFormat.parse(trimmed, position);
		if (number == null || position.getIndex() != trimmed.length())
			throw new ParseException("Not a number: " + text, position.getErrorIndex() >= 0 ? position.getErrorIndex() : position.getIndex()); //$NON-NLS-1$
		return number instanceof BigDecimal ? (BigDecimal) number : new BigDecimal(number.toString());
	}
}
