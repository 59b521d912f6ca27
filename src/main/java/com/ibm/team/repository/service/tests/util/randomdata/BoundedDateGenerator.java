/*
 * Produces dates a random number of days after a fixed start date, either as VapCalendar objects
 * or, after asStrings, as the strings VapCalendar renders. next takes the integer yielded by the
 * superclass's next, adds that many days to the start date with addDays and converts the result if
 * string mode is on. defaultGenerator offers an integer generator bounded by 0 and maxDays.
 */
package com.ibm.team.repository.service.tests.util.randomdata;

import java.util.Calendar;

public class BoundedDateGenerator extends AbstractDataGenerator {
	/**
	 * Start of the date range; each generated date is this date plus the day offset drawn in next.
	 */
	private VapCalendar startDateValue = new VapCalendar();
	private int maxNoOfDaysValue;
	private boolean stringSwitch = false;
public BoundedDateGenerator() {
	super();
}
public BoundedDateGenerator(int anInt) {
	super();
	maxDays(anInt);
}
public BoundedDateGenerator(Calendar aMinDate, int anInt) {
	super();
	startDate(aMinDate);
	maxDays(anInt);
}
public void asStrings() {
	stringSwitch = true;
}
/**
 * 
 * @return com.ibm.team.repository.service.tests.util.randomdata.DataGeneration
 */
public DataGeneration defaultGenerator() {
	return new BoundedIntegerGenerator(0, maxDays());
}
public static void example1() {
	BoundedDateGenerator aDG = new BoundedDateGenerator(5);    // 5 days max
	aDG.asStrings();
	System.out.println("+++++++++++++++++++++");
	for (int i=0;i<100;i++){
		System.out.println(aDG.next().toString());
	}
}
public boolean isString() {
	return stringSwitch;
}
public int maxDays() {
	return maxNoOfDaysValue;
}
public void maxDays(int anInt) {
	maxNoOfDaysValue = anInt;
}
public Object next() {
    // The superclass's next must yield an Integer, as it is cast directly before being passed to
    // addDays as the day offset.
    VapCalendar aCalendar = ((VapCalendar)startDate()).addDays(((Integer)super.next()).intValue());
	if (isString()) {return ((VapCalendar)aCalendar).asString();}
	else {return aCalendar;}
}
public VapCalendar startDate() {
	return startDateValue;
}
public void startDate(VapCalendar aStartDate) {
	startDateValue = aStartDate;
}
public void startDate(Calendar aStartDate) {
    // The argument must actually be a VapCalendar; a plain Calendar makes this cast throw
    // ClassCastException.
    startDateValue = (VapCalendar)aStartDate;
}
/**
 * Joins year, month and day with dots and no zero padding; Calendar months start at 0, hence the
 * +1, so 5 March 2001 gives "2001.3.5".
 */
public String stringDate(Calendar cal) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(cal.get(Calendar.YEAR));
    buffer.append('.');
    buffer.append(cal.get(Calendar.MONTH) + 1);
    buffer.append('.');
    buffer.append(cal.get(Calendar.DATE));
    return buffer.toString();
}
}
