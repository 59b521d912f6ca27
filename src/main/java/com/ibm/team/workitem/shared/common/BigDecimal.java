/*
 * Turns a signed decimal string into a comparable value. isValid checks the shape and the digit
 * limits, and the constructor rejects anything that fails. _parse then uses _split to produce a
 * sign, an array of signed integral slots and a fraction scaled to four digits. compareTo compares
 * the integral slots index by index before it compares fractions. equals is defined through
 * compareTo, so the kept text serves only for display.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojox.util.IEqualable;

public class BigDecimal extends DojoObject implements IEqualable {
	
	/**
	 * These are the digit limits that isValid checks. The sign is not counted, so a value may have
	 * a sign plus up to 24 integral and 4 fraction digits.
	 */
	public static final int MAXIMUM_INTEGRAL_LENGTH = 24;
	public static final int MAXIMUM_FRACTION_LENGTH = 4;
	
	public static final char PLUS_SIGN = '+';
	public static final char MINUS_SIGN = '-';
	public static final char DECIMAL_SEPERATOR = '.';
	
	
	/**
	 * Accepts an optional sign, then either digits alone or optional digits, a dot and at least
	 * one digit. So "7", "-.5" and "+1.25" match, while "", "5." and "1.2.3" do not.
	 */
	private static final JSRegExp VALID_NUMBER = new JSRegExp("^(\\+|-)?(?:(\\d+)|(?:(\\d*)\\.(\\d+)))$");
	/**
	 * The global flag makes match return each leftmost run of up to 12 digits; sign characters are
	 * not digits and are skipped.
	 */
	private static final JSRegExp INTEGRAL_SLOT_SIZE = new JSRegExp("\\d{1,12}", "g");
	
	public static boolean isValid(String value) {
		boolean isValidFormat = VALID_NUMBER.test(value);
		if(isValidFormat) {
			SplittedNumber parsedNumber = _split(value);
			if(parsedNumber._integral.length() <= MAXIMUM_INTEGRAL_LENGTH &&
					parsedNumber._fraction.length() <= MAXIMUM_FRACTION_LENGTH) {
				return true;
			} 
			return false;
		}
		return false;
		
	}
	
	/**
	 * Callers pass only strings that already matched VALID_NUMBER, so the string is non-empty when
	 * charAt(0) is read. For example, "-12.5" gives sign "-", integral "12" and fraction "5",
	 * while ".5" gives "+", "" and "5".
	 */
	private static SplittedNumber _split(String value) {
		String sign = JSStrings.as(PLUS_SIGN);
		String integral = "";
		String fraction = "";
		int integralStart = 0;
		
		int fractionStart = value.indexOf(DECIMAL_SEPERATOR);
		if(fractionStart == -1) {
			fractionStart = value.length();
		}
		if(value.charAt(0) == PLUS_SIGN || 
				value.charAt(0) == MINUS_SIGN) {
			sign = JSStrings.as(value.charAt(0));
			integralStart = integralStart + 1;
		}
		integral = value.substring(integralStart, fractionStart);
		
		if(fractionStart < value.length()) {
			fraction = value.substring(fractionStart + 1, value.length());
		}
		return new SplittedNumber(sign, integral, fraction);
	}
	
	private static class SplittedNumber {
		
		private final String _sign;
		private final String _integral;
		private final String _fraction;
		
		public SplittedNumber(String _sign, String _integral, String _fraction) {
			this._sign = _sign;
			this._integral = _integral;
			this._fraction = _fraction;
		}
	}

	
	public static final BigDecimal ZERO = new BigDecimal("0");
	
	private String  _value;
	
	private String _sign;
	
	private Integer[] _integral;
	
	/**
	 * Holds the fraction digits with the sign applied, scaled to four places, so "1.5" and "1.50"
	 * both store 5000.
	 */
	private int _fraction;
	
	public BigDecimal(String value) throws NumberFormatException {
		if(!BigDecimal.isValid(value)) {
			throw NumberFormatException.INVALID_DECIMAL;
		}
		this._parse(value);
	}
	
	/**
	 * Equality follows compareTo, so "+1.5" and "1.50" are equal even though their text differs.
	 */
	public boolean equals(Object other) {
		if(other == null) {
			return false;
		}
		if(other instanceof BigDecimal) {
			if(this.compareTo((BigDecimal) other) == 0) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	public int compareTo(BigDecimal val) {
		int compared = this._compareIntegrals(this._integral, val._integral);
		if(compared != 0) {
			return compared;
		}
		return this._compareInt(this._fraction, val._fraction);
	}
	
	public String getStringRepresentation() {
		return this._value;
	}
	
	public int getFraction() {
		return this._fraction;
	}
	
	public Integer[] getIntegral() {
		return this._integral;
	}
	
	public String toString() {
		return this.getStringRepresentation();
	}
	
	private void _parse(String value) {
		String[] parts = VALID_NUMBER.exec(value);
		this._value = parts[0];
		SplittedNumber parsedNumber = _split(value);
		this._sign = parsedNumber._sign;
		this._integral = this._parseIntegralSlots(this._sign + parsedNumber._integral);
		this._fraction = this._parseFraction(this._sign, parsedNumber._fraction);
	}
	
	// Splits the digits into signed slots of up to 12 digits each.
	private Integer[] _parseIntegralSlots(String from) {
		String[] _slots = JSStrings.match(from, INTEGRAL_SLOT_SIZE);
		Integer[] _result = (Integer[]) JSArrays.create();
		if(_slots != null) {
			for(int i=0, length = _slots.length; i < length; i++) {
				JSArrays.push(_result, JSNumbers.parseInt(this._sign + _slots[i]));
			}
			return _result;
		}
		return _result;
	}
	
	// Scales the signed fraction to MAXIMUM_FRACTION_LENGTH digits.
	private int _parseFraction(String sign, String fractionString) {
		// The sign and digits are parsed together and then multiplied by 10 to the number of
		// missing places. For example, "-.25" gives -25 times 100, which is -2500. An empty
		// fraction parses only the sign, yields NaN and becomes 0.
		int fractionInt = JSNumbers.parseInt((sign + fractionString), 10);
		return (fractionInt == 0 || JSNumbers.isNaN(fractionInt)  ? 0 : fractionInt * (int) JSMath.pow(10, MAXIMUM_FRACTION_LENGTH-fractionString.length()));
	}
	
	/**
	 * Loops to the longer array's length and treats a missing slot as zero, so the empty array
	 * from a value such as ".5" compares like 0.
	 */
	private int _compareIntegrals(Integer[] a, Integer[] b) {
		for(int i=0; i < JSMath.max(a.length, b.length); i++) {
			int compared = this._compareInt(this._getNumberOrZero(a, i), this._getNumberOrZero(b, i));
			if(compared != 0) {
				return compared;
			}
		}
		return 0;
		
	}
	
	private int _getNumberOrZero(Integer[] from, int index) {
		return index < from.length ? from[index] : 0;
	}
	
	private int _compareInt(int a, int b) {
		if(a > b) {
			return 1;
		} else if(a < b) {
			return -1;
		}
		return 0;
	}
	

}
