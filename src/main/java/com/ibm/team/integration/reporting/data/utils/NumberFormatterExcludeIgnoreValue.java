/*
 * Wraps another NumberFormat and delegates formatting and parsing to it, except that the value
 * -9999999 yields an empty buffer.
 */
package com.ibm.team.integration.reporting.data.utils;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * only handles double and long values
 * floating point magic numbers (e.g. the value -9999999) are not outputted
 */
public class NumberFormatterExcludeIgnoreValue extends NumberFormat {
    private static final long serialVersionUID = 1L;

    private NumberFormat numformat = null;

    public NumberFormatterExcludeIgnoreValue(NumberFormat format) {
        numformat=format;
    }

    @Override
	public StringBuffer format(double number, StringBuffer toAppendTo,
	        FieldPosition pos) {
        // For an exact match on -9.999999E06, toAppendTo is left unchanged and a new empty buffer
        // is returned.
        if (number==-9.999999E06 ) {
            return new StringBuffer();
        }

        return numformat.format(number, toAppendTo, pos);
    }

    @Override
	public StringBuffer format(long number, StringBuffer toAppendTo,
	        FieldPosition pos) {
        // The long is widened to double for the comparison, so -9999999L matches too.
        if (number==-9.999999E06 ) {
            return new StringBuffer();
        }

        return numformat.format(number, toAppendTo, pos);
    }

    @Override
	public Number parse(String source, ParsePosition parsePosition) {
        return numformat.parse(source, parsePosition);
    }
}
