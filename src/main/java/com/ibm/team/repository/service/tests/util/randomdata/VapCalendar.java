/*
 * Extends GregorianCalendar with date-to-text formatting: a configurable separator, optional
 * two-digit padding of month and day, and year-first forms. The formatting methods all read the
 * same separator and pad switches, so dot, hyphenate, separator or pad must be called before
 * formatting for the setting to take effect.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import com.ibm.team.repository.service.internal.query.crud.util.ClassShortName;

import java.util.Date;
import java.util.GregorianCalendar;

public class VapCalendar extends GregorianCalendar {
	private static final long serialVersionUID = 1L;
	private char separatorChar='/';
	private boolean yearFirstNumberSwitch;
	private boolean padSwitch=false;

	public VapCalendar(){
		super();
	}

	public VapCalendar addDays(int nDays) {
		VapCalendar aCal = (VapCalendar) this.clone();
		// Adds whole 24-hour spans in milliseconds to a copy, so the receiver is unchanged, and
		// clone also carries over the separator and pad settings. A negative nDays moves
		// backwards.
		aCal.setTime(new Date(getTimeInMillis()+86400000L*nDays));
		return (aCal);
	}

	public String asSeparatedYearFirstString() {
		StringBuffer aBuffer = new StringBuffer();
		toSeparatedYearFirstStringOn(aBuffer);
		return aBuffer.toString();
	}

	public String asString() {
		StringBuffer aBuffer = new StringBuffer();
		toStringOn(aBuffer);
		return aBuffer.toString();
	}

	public int asYearFirstInteger() {
		// The digits are unambiguous only when padded: unpadded, month 1 day 12 and month 11 day 2
		// both give the year followed by '112'.
		return Integer.valueOf(asYearFirstString()).intValue();
	}

	public String asYearFirstString() {
		StringBuffer aBuffer = new StringBuffer();
		toYearFirstStringOn(aBuffer);
		return aBuffer.toString();
	}

	public void dot() {
		separatorChar='.';
	}

	/**
	 * Starts from 1.
	 * @return int
	 */
	public int getDate() {
		return get(DATE);
	}

public String getDateString(){
	if (isPadded()) return StringPadder.pad(getDate(), 2);
	else return ((Integer)getDate()).toString();
}
	/**
	 * Starts from 1.
	 * @return int
	 */
	public int getMonth() {
		// Calendar.MONTH is zero-based, so January comes back as 0 and is reported here as 1.
		return get(MONTH)+1;
	}

	public String getMonthString() {
		if (isPadded()) return StringPadder.pad(getMonth(), 2);
		else return ((Integer)getMonth()).toString();
	}

public int getYear() {
	return get(YEAR);
}

public void hyphenate() {
	separatorChar='-';
}

public boolean isPadded() {
	return padSwitch;
}

public boolean isYearFirstNumber() {
	return yearFirstNumberSwitch;
}

public void pad() {
	padSwitch=true;
}

public char separator() {
	return separatorChar;
}

public void separator(char aChar) {
	separatorChar = aChar;
}

	public void toSeparatedYearFirstStringOn(StringBuffer buffer) {
		buffer.append(getYear());
		buffer.append(separator());
		buffer.append(getMonthString());
		buffer.append(separator());
		buffer.append(getDateString());
	}

public String toString() {
	StringBuffer buffer = new StringBuffer();
	buffer.append(ClassShortName.name(this));
	buffer.append("(");
	toStringOn(buffer);
	buffer.append(")");
	return buffer.toString();
}

/**
 * Uses the raw ints, so padding never applies here: month 3 and day 5 give '3/5/' followed by the
 * year.
 */
public void toStringOn(StringBuffer buffer) {
		buffer.append(getMonth());
		buffer.append(separator());
		buffer.append(getDate());
		buffer.append(separator());
		buffer.append(getYear());
}

	public void toYearFirstStringOn(StringBuffer buffer) {
		buffer.append(getYear());
		buffer.append(getMonthString());
		buffer.append(getDateString());
	}

public void yearFirstNumber() {
	yearFirstNumberSwitch=true;
	// Also turns padding on, which keeps the year-first digits unambiguous.
	pad();
}
}
