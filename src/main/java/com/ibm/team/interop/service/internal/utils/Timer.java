/*
 * Holds a duration in milliseconds and formats it. start and stop record the gap between two
 * wall-clock readings, while incr, decr, plus and minus adjust or combine durations. toTimeString
 * renders the value with unit words and toClock as colon-separated hours, minutes and seconds;
 * each picks its form by size band. The static helpers wrap a raw value in a throwaway Timer. The
 * same value can also be read as an epoch instant through the GMT string and Calendar conversions.
 */
package com.ibm.team.interop.service.internal.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Timer {
	private static final String MS = " ms"; //$NON-NLS-1$
	private static final String SEC = " sec"; //$NON-NLS-1$
	private static final String MIN = " min"; //$NON-NLS-1$
	private static final String HRS = " hrs"; //$NON-NLS-1$
	private static final String SPACE = " "; //$NON-NLS-1$
	private static final String COLON = ":"; //$NON-NLS-1$
	private static final String ZEROS = "00"; //$NON-NLS-1$
	private static final String ZERO = "0"; //$NON-NLS-1$
	private static final String OPEN = "("; //$NON-NLS-1$
	private static final String CLOSE = ")"; //$NON-NLS-1$
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"; //$NON-NLS-1$

	public Timer(long ms) {
		milliseconds(ms);
	}

	public Timer() {
		milliseconds(0L);
	}
	
    public void milliseconds(long ms) {
		fMilliseconds = ms;
	}

	public static long now() {
		return System.currentTimeMillis();
	}
	
	public long getElapsedTime() {
		return fMilliseconds;
	}

	public static String toTimeString(long ms) {
		return new Timer(ms).toTimeString();
	}
	
	public static String toClock(long ms) {
		return new Timer(ms).toClock();
	}
	
	public static String toSeconds(long ms) {
		return new Timer(ms).toSeconds();
	}

	public String toSeconds() {
		StringBuilder b = new StringBuilder();
		b.append(secs()).append(SEC);
		return b.toString();
	}
	
	public int hours() {
		return (int)(getElapsedTime()/(1000*60*60));
	}
	
	/**
	 * Minutes left after whole hours: 3,725,000 ms gives 62 total minutes minus 60, so 2.
	 */
	private int mins(int hrs) {
		return (int)(getElapsedTime()/(1000*60)) - hrs*60;
	}
	
	private float secs(int hrs, int mins) {
		return (float)(getElapsedTime()/(1000.f) - hrs*3600 - mins*60);
	}
	
	public float secs() {
		return (float)(getElapsedTime()/(1000.f));
	}
	
	public int mins() {
		return (int)(getElapsedTime()/(1000*60));
	}

	/**
	 * Seconds left after whole minutes, with fractions: 125,500 ms with 2 minutes gives 5.5.
	 */
	private float secs(int mins) {
		return (float)((getElapsedTime() - mins*(1000*60))/(1000.f));
	}
	
	public String toTimeString() {
		StringBuilder b = new StringBuilder();
		// Below 1000 ms the raw count is printed. MS already starts with a space, so 250 becomes
		// "250  ms" with two spaces.
		if (getElapsedTime() < 1000) {
			b.append(getElapsedTime()).append(SPACE).append(MS);
			return b.toString();
		}
		
		// The bands use strict comparisons, so exactly 1000 or 60000 ms skip both middle branches
		// and end in the hours form: 1000 gives 0 hrs 00 min 01.0 sec.
		if (getElapsedTime() > 1000 && getElapsedTime() < 60000) {
			appendSec(b);
			return b.toString();
		}
		
		if (getElapsedTime() > 60000 && getElapsedTime() < 3600000) {
			appendMinSec(b);
			return b.toString();
		}
		
		appendHrsMinSec(b);
		return b.toString();
	}
	
	public String toClock() {
		StringBuilder b = new StringBuilder();
		if (getElapsedTime() < 1000) {
			b.append(getElapsedTime()).append(SPACE).append(MS);
			return b.toString();
		}
		
		// 45,500 ms prints as 00:00:45.5 and 125,500 ms as 00:02:05.5.
		if (getElapsedTime() > 1000 && getElapsedTime() < 60000) {
			appendClockSec(b);
			return b.toString();
		}
		
		if (getElapsedTime() > 60000 && getElapsedTime() < 3600000) {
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
		b.append(Timer.ZEROS).append(COLON).append(Timer.ZEROS).append(COLON);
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
		b.append(Timer.ZEROS).append(COLON);
		addExtraZero(mins, b);
		b.append(COLON);
		addExtraZero(secs(mins), b);
	}


	private void appendHrsMinSec(StringBuilder b) {
		int hrs = hours();
		int mins = mins(hrs);
		
		b.append(hrs).append(HRS).append(SPACE);
		addExtraZero(mins, b);
		b.append(MIN).append(SPACE);
		addExtraZero(secs(hrs, mins), b);
		b.append(SEC);
	}

	private void appendClockHrsMinSec(StringBuilder b) {
		int hrs = hours();
		int mins = mins(hrs);
		
		b.append(hrs).append(COLON);
		addExtraZero(mins, b);
		b.append(COLON);
		addExtraZero(secs(hrs, mins), b);
	}

	
	private void addExtraZero(int value, StringBuilder b) {
		// Pads to two digits before the point; floats print via Float.toString, so 5.5 becomes
		// 05.5.
		if (value < 10) b.append(ZERO);
		b.append(value);
	}
	
	private void addExtraZero(float f, StringBuilder b) {
		if (f < 10) b.append(ZERO);
		b.append(f);
	}

	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(getClass().getSimpleName()).append(OPEN).append(toClock()).append(CLOSE);
		return b.toString();
	}
	
	public void start() {
		fStart = now();
	}
	
	public void stop() {
		// Elapsed time is measured from the last start; without one, fStart is 0 and the result is
		// the whole epoch time.
		fMilliseconds = now() - fStart;
	}
	
	public long startTime() {
		return fStart;
	}
	
	/**
	 * Derived from start plus elapsed, so it reflects incr or decr calls made after stop.
	 */
	public long stopTime() {
		return fStart + getElapsedTime();
	}

	public Timer minus(Timer other) {
		return new Timer(getElapsedTime() - other.getElapsedTime());
	}

	public Timer plus(Timer other) {
		return new Timer(getElapsedTime() + other.getElapsedTime());
	}
	
	public void incr(long ms) {
		milliseconds(getElapsedTime() + ms);
	}
	
	public void incr(Timer other) {
		milliseconds(getElapsedTime() + other.getElapsedTime());
	}

	public void decr(long ms) {
		milliseconds(getElapsedTime() - ms);
	}
	
	public void decr(Timer other) {
		milliseconds(getElapsedTime() - other.getElapsedTime());
	}

	public double div(long divisor) {
		// Floating division: 1000 ms divided by 3 gives about 333.33 rather than 333.
		return (double)(getElapsedTime() / (double)divisor);
	}
	
    public String toGmtTimeString() {
    	// The elapsed value is treated as epoch milliseconds, so 0 formats as
    	// 1970-01-01T00:00:00.000Z.
    	Date d = new Date(getElapsedTime());
        SimpleDateFormat f = new SimpleDateFormat(TIME_FORMAT);
        f.setTimeZone(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
        return f.format(d);
    }

     public static String toGmtTimeString(long ms) {
    	return new Timer(ms).toGmtTimeString();
    }

    public Calendar toCalendar() {
    	// Unlike the GMT string, the Calendar uses the default time zone and locale.
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(getElapsedTime());
    	return cal;
    }
    
    public static Calendar toCalendar(long ms) {
    	return new Timer(ms).toCalendar();
    }
     
     
	private long fMilliseconds;
	private long fStart;
}
