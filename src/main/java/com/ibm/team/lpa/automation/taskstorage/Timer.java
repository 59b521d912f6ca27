package com.ibm.team.lpa.automation.taskstorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds elapsed time information for differencing or accumulating
 */
public class Timer {

	private static final String MS = " ms";
	private static final String SEC = " sec";
	private static final String MIN = " min";
	private static final String HRS = " hrs";
	private static final String SPACE = " ";
	private static final String COLON = ":";
	private static final String ZEROS = "00";
	private static final String ZERO = "0";
	/**
	 * Holds either an elapsed duration or, for the GMT and Calendar methods, an epoch time in
	 * milliseconds.
	 */
	private long fMilliseconds;
	private long fStart;
	
	/**
	 * Constructor.
	 */
	public Timer(long milliseconds) {
		milliseconds(milliseconds);
	}

	/**
     * Default Constuctor
     */
    public Timer() {
		milliseconds(0L);
	}
	
	/**
	 * Sets elapsed time to given number of milliseconds
	 * @param milliseconds
	 */
	public void milliseconds( long milliseconds ) {
        fMilliseconds = milliseconds;
    }
	
	/**
	 * @return current time in milliseconds since 1970-01-01T00:00:00
	 */
	public static long now() {
		return System.currentTimeMillis(); 
	}

	public long getElapsedTime() {
		return fMilliseconds;
	}
	
	/**
	 * @param milliseconds
	 * @return elapsed time e.g., '3 hrs 22 min 9 sec'
	 */
	public static String toTimeString( long milliseconds ) {
		return new Timer(milliseconds).toTimeString();
	}
	
	/**
	 * @param milliseconds
	 * @return time as clock (can include days),e.g., '45:02:33'
	 */
	public static String toClock( long milliseconds ) {
		return new Timer(milliseconds).toClock();
	}
	
	/**
	 * @param milliseconds
	 * @return time as seconds (e.g., 232.7 sec)
	 */
	public static String toSeconds( long milliseconds ) {
		return new Timer(milliseconds).toSeconds();
	}
	
	/**
	 * Get readable time representation of the current time, as seconds such as ('232.7 sec')
	 * @return e.g. '232.7 sec'
	 */
	public String toSeconds() {
		StringBuilder b = new StringBuilder();
		// For example, 232700 ms gives "232.7 sec".
		b.append(secs()).append(SEC);
		return b.toString();
	}
	
	public int hours() {
		return (int)(getElapsedTime()/(1000 * 60 * 60));
	}
	
	private int mins(int hrs) {
	    return (int)(getElapsedTime()/(1000 * 60)) - (hrs*60);
	}
	
	private float secs(int hrs, int mins) {
		return ((getElapsedTime()/1000f) - (hrs * 3600) - (mins * 60));
	}
	
	public float secs() {
		return (getElapsedTime()/1000f);
	}
	
	public int mins() {
		return (int)(getElapsedTime()/(1000 * 60));
	}
	
	/**
	 * The caller passes fewer than 60 minutes here, so the int product mins*1000*60 stays small.
	 */
	private float secs(int mins) {
		return (getElapsedTime() - (mins*1000*60)) / 1000f;
	}
	
	/**
	 * Get readable time representation of the current time, such as ('3 hrs 22 min 9 sec')
	 * @return current time as readable representation e.g. '3 hrs 09 min 18 sec'
	 */
	public String toTimeString() {
		StringBuilder b = new StringBuilder();
		// Anything under one second, including negative values, is printed as raw milliseconds
		// with no clock or unit breakdown.
		if( getElapsedTime() < 1000 ) {
			b.append(getElapsedTime()).append(SPACE).append(MS);
			return b.toString();
		} else if( getElapsedTime() >= 1000 && getElapsedTime() < 60000 ) {
			appendSec(b);
			return b.toString();
		} else if( getElapsedTime() >= 60000 && getElapsedTime() < 3600000 ) {
			appendMinSec(b);
			return b.toString();
		} 
		appendHrsMinSec(b);
		return b.toString();
	}
	
	/**
	 * Get clock time representation of the current time, such as ('04:12:03')
	 * @return e.g '04:12:03'
	 */
	public String toClock() {
		StringBuilder b = new StringBuilder();
		if( getElapsedTime() < 1000 ) {
			b.append(getElapsedTime()).append(SPACE).append(MS);
			return b.toString();
		} else if( getElapsedTime() >= 1000 && getElapsedTime() < 60000 ) {
			appendClockSec(b);
			return b.toString();
		} else if( getElapsedTime() >= 60000 && getElapsedTime() < 3600000 ) {
			appendClockMinSec(b);
			return b.toString();
		}
		appendClockHrsMinSec(b);
		return b.toString();
	}
	
	private void appendSec(StringBuilder b) {
		b.append(secs()).append(SPACE).append(SEC);
	}
	
	private void appendClockSec(StringBuilder b) {
		b.append(ZEROS).append(COLON).append(ZEROS).append(COLON);
		addExtraZero(secs(), b);
	}
	
	private void appendMinSec(StringBuilder b) {
		int mins = mins();
		b.append(mins).append(MIN).append(SPACE);
		addExtraZero(secs(mins), b);
		b.append(SEC);
	}
	
	private void appendClockMinSec(StringBuilder b) {
		int mins = mins();
		b.append(ZEROS).append(COLON);
		addExtraZero(mins, b);
		b.append(COLON);
		addExtraZero(secs(mins), b);
	}
	
	/**
	 * Each unit is taken from what the larger units leave over. For 12153500 ms: 3 hrs, then 202 -
	 * 180 = 22 min, then 12153.5 - 10800 - 1320 = 33.5 sec.
	 */
	private void appendHrsMinSec(StringBuilder b) {
		int hrs = hours();
		int mins = mins(hrs);
		b.append(hrs).append(HRS).append(SPACE);
		addExtraZero(mins, b);
		b.append(MIN).append(SPACE);
		addExtraZero(secs(hrs, mins), b);
		b.append(SEC);
	}
	
	/**
	 * Hours are not wrapped into days, so 162153000 ms prints as 45:02:33.0.
	 */
	private void appendClockHrsMinSec(StringBuilder b) {
		int hrs = hours();
		int mins = mins(hrs);
		b.append(hrs).append(COLON);
		addExtraZero(mins, b);
		b.append(COLON);
		addExtraZero(secs(hrs, mins), b);
	}
	
	private void addExtraZero( int i, StringBuilder b) {
		if( i < 10 ) b.append(ZERO);
		b.append(i);
	}
	
	/**
	 * Pads only the whole part of a float, so 9.5 becomes 09.5; the fraction is always printed, so
	 * 5 seconds shows as 05.0.
	 */
	private void addExtraZero( float f, StringBuilder b) {
		if(f<10) b.append(ZERO);
		b.append(f);
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(getClass().getSimpleName()).append("(").append(toClock()).append(")");
		return b.toString();
	}
	
	/**
	 * Starts a timer
	 */
	public void start() {
		fStart = now();
	}
	
	/**
	 * Stops the timer from start, differences the elapsed time up 
	 * until now from the last call to start().
	 */
	public void stop() {
		// This measures from the last start(). With no prior start(), fStart is 0 and the result
		// is the whole epoch time.
		fMilliseconds = now() - fStart;
	}

	/**
	 * @param timer
	 * @return a new {@link Timer} normalized between this current one minus the given Timer
	 */
	public Timer minus(Timer timer) {
		// Returns a new Timer and leaves both operands unchanged; incr and decr change this Timer
		// instead.
		return new Timer( getElapsedTime() - timer.getElapsedTime() );
	}
	
	/**
	 * @param that
	 * @return a new {@link Timer} normalized between this current one plus the given Timer
	 */
	public Timer plus(Timer that) {
		return new Timer(getElapsedTime() + that.getElapsedTime());
	}

	/**
	 * Increments the elapsed time by the given milliseconds
	 * @param delta
	 */
	public void incr(long delta) {
		milliseconds(getElapsedTime() + delta);
	}
	
	/**
	 * Increments this elapsed time by the other timer 
	 * @param that
	 */
	public void incr(Timer that) {
		milliseconds(getElapsedTime() + that.getElapsedTime());
	}
	
	/**
	 * Decrements the elapsed time by the given milliseconds
	 * @param delta
	 */
	public void decr(long delta) {
		milliseconds(getElapsedTime() - delta);
	}
	
	/**
	 * decrements this elapsed time by the other specified Timer
	 * @param that
	 */
	public void decr(Timer that) {
		milliseconds(getElapsedTime() - that.getElapsedTime());
	}
	
	/**
	 * Divides the elapsed time in milliseconds by the given denominator
	 * @param denominator
	 * @return elapsed time divided by the given denominator
	 */
	public double div(long denominator) {
		// Dividing as double never throws; a zero denominator gives infinity, or NaN when the
		// elapsed time is also zero.
		return (double) getElapsedTime() / denominator;
	}

	/**
	 * @return human readable format for a time, as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
	 */
	public String toGmtTimeString() {
		// Here the stored value is read as an epoch instant rather than a duration.
		Date d = new Date(getElapsedTime());
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		return f.format(d);
	}
	
	public static Calendar dateString2Calendar(String time) throws ParseException {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		Calendar c = Calendar.getInstance();
		// Throws ParseException when the text does not match the pattern.
		Date d =f.parse(time);
		c.setTime(d);
		return c;
	}
	/**
	 * @param timeInMillis
	 * @return human readable format for a time, as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
	 */
	public static String toGmtTimeString(long timeInMillis) { 
		return new Timer(timeInMillis).toGmtTimeString();
	}
	
	public Calendar toCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getElapsedTime());
		return cal;
	}
	
	public static Calendar toCalendar(long timeInMillis) {
		return new Timer(timeInMillis).toCalendar();
	}
	
}
