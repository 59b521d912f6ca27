/*
 * Produces random dates as java.util.Date values or, after asStrings, as year-month-day strings.
 * Each call to next draws a month from a zero-based twelve-sided die, a day from a thirty-sided
 * die and a year from the superclass's next. It then builds a GregorianCalendar and returns its
 * Date or formats it with the current separator. defaultGenerator ties the year source to
 * earliestYear and latestYear, which default to 1900 and 1999.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateGenerator extends AbstractDataGenerator {
	private DataGeneration dayGenerator = new MultiSidedDie(30);
	/**
	 * Its rolls are used directly as zero-based Calendar months.
	 */
	private DataGeneration monthGenerator;
	private int lowYear = 1900;
	private int highYear = 1999;
	/**
	 * Placed between year, month and day by stringDate; each separator setter below only replaces
	 * this one field.
	 */
	private String fSeparator = "-";
	private boolean stringSwitch = false;
public DateGenerator() {
	super();
}
public DateGenerator(int minYear,int maxYear) {
	super();
	earliestYear(minYear);
	latestYear(maxYear);
}
public void asStrings() {
	stringSwitch = true;
}
public void dashSeparator() {
	fSeparator = "/";
}
public DataGeneration defaultGenerator() {
	return new BoundedIntegerGenerator(earliestYear(), latestYear());
}
public DataGeneration defaultMonthGenerator() {
	MultiSidedDie aDie = new MultiSidedDie(12);
	aDie.setToZeroBased();
	return aDie;
}
public void dotSeparator() {
	fSeparator = ".";
}
public int earliestYear() {
	return lowYear;
}
public void earliestYear(int anInt) {
	lowYear = anInt;
}
public static void example1() {
	DateGenerator aDG = new DateGenerator();
	System.out.println("+++++++++++++++++++++");
	for (int i=0;i<100;i++){
		System.out.println(aDG.next().toString());
	}
}
public static void example2() {
	DateGenerator aDG = new DateGenerator();
	aDG.asStrings();
	System.out.println("+++++++++++++++++++++");
	for (int i=0;i<100;i++){
		System.out.println(aDG.next().toString());
	}
}
public DataGeneration getDayGenerator() {
	return dayGenerator;
}
public DataGeneration getMonthGenerator() {
	// Built on first use and reused by every later call.
	if (monthGenerator == null)
		monthGenerator = defaultMonthGenerator();
	return monthGenerator;
}
public void hyphenSeparator() {
	fSeparator = "-";
}
public boolean isString() {
	return stringSwitch;
}
public int latestYear() {
	return highYear;
}
public void latestYear(int anInt) {
	highYear = anInt;
}
public Object next() {
	// In February a day above 28 is pulled back by two, so 29 becomes 27 and 30 becomes 28; other
	// months take the day as rolled.
	int mm = nextMonth();
	int dd = nextDay();
	int yy = nextYear();
	// months are zero-based, so 1 is February
	if(mm == 1 && dd > 28)
		dd -= 2;
	Calendar aCalendar =  new GregorianCalendar(yy, mm, dd);
	if (isString()) {
		return stringDate(aCalendar);
	} else {
		// Returns the Date for the calendar's time rather than the Calendar itself.
		return ((Calendar)aCalendar).getTime();
	}
}
private int nextDay() {
	// The cast requires the day generator to be a MultiSidedDie.
	return ((MultiSidedDie)getDayGenerator()).roll();
}
private int nextMonth() {
	return ((MultiSidedDie)getMonthGenerator()).roll();
}
private int nextYear() {
  // The superclass must yield an Integer here, as it is cast directly.
  return ((Integer) super.next()).intValue();
}
public void noSeparator() {
	fSeparator = "";
}
public String separator() {
	return fSeparator;
}
public void separator(String aString) {
	fSeparator = aString;
}
public String stringDate(Calendar cal) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(cal.get(Calendar.YEAR));
    buffer.append(separator());
    // Calendar months start at 0, so the +1 gives everyday month numbers: 5 March 2001 with the
    // default separator becomes "2001-3-5".
    buffer.append(cal.get(Calendar.MONTH) + 1);
    buffer.append(separator());
    buffer.append(cal.get(Calendar.DATE));
    return buffer.toString();
}
}
