package com.ibm.team.lpa.tests.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Timer is a class for handling timespans.
 *
 */
public class Timer
{
	
	private static final String MS = " ms";
	private static final String SEC = " sec";
	private static final String MIN = " min";
	private static final String HRS = " hrs";
	private static final String SPACE = " ";
	private static final String COLON = ":";
	private static final String ZEROS = "00";
	private static final String ZERO = "0";
	/**
	 * The elapsed time in milliseconds.
	 */
	private long fMilliseconds;	
	/**
	 * The start ms.
	 */
	private long fStart;
	
	
	/**
	 * Create a Timer instance for a given time in milliseconds
	 * @param ms
	 */
	public Timer(final long ms)
	{
		milliseconds(ms);
	}
	
	/**
	 * Create a Timer instance.
	 */
	public Timer()
	{
		milliseconds(0l);
	}
		
	public void milliseconds(final long ms)
	{
		fMilliseconds = ms;
	}
	
	/**
	 * Get the current time
	 * @return
	 */
	public static long now()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * Return the Timer duration in ms.
	 * @return
	 */
	public long getElapsedTime()
	{
		return fMilliseconds;
	}
	
	/**
	 * Return the time in the most appropriate format.
	 * <br>For example, 1 min 23.12 sec.
	 * @return
	 */
	public static String toTimeString(final long ms)
	{
		return (new Timer(ms)).toTimeString();		
	}
	
	/**
	 * Return this as a clock timer component.<br>
	 * For example, 00:01:23.
	 * @return
	 */
	public static String toClock(final long ms)
	{
		return (new Timer(ms)).toClock();
	}
	
	/**
	 * Return the Timer duration in seconds.
	 * @return
	 */
	public static String toSeconds(final long ms)
	{
		return (new Timer(ms)).toSeconds();
	}
	
	/**
	 * Return the Timer duration in seconds.
	 * @return
	 */
	public String toSeconds()
	{
		StringBuilder builder;
		
		builder = new StringBuilder();
		builder.append(secs()).append(SEC);
		return builder.toString();
	}
	
	/**
	 * Return the duration in hrs.
	 * @return
	 */
	public int hours()
	{
		return (int) (getElapsedTime()/(3600l * 1000l));
	}
	
	/**
	 * Return the duration in minutes, relative to the given hours.
	 * @param hrs
	 * @return
	 */
	private int mins(final int hrs)
	{
		// Minutes left after whole hours: 3,723,000 ms gives 62 - 1*60 = 2.
		return ((int) (getElapsedTime()/(60l * 1000l))) - hrs * 60;		
	}
	
	/**
	 * Return the duration in seconds.<br>
	 * If we are over: <br>
	 *   1 hr : it returns seconds relative to an hr and minute.<br>
	 *   1 min: it returns seconds relative to a minute.<br>
	 * @param hrs
	 * @param mins
	 * @return
	 */
	private float secs(final int hrs, final int mins)
	{
		// Seconds left after hours and minutes: 3,723,000 ms with 1 hr and 2 min gives 3723 - 3600
		// - 120 = 3.0.
		return getElapsedTime()/1000f - hrs * 3600 - mins * 60;
	}
	
	/**
	 * Return the duration of seconds.<br>
	 * If we are over 1 hour it returns seconds only.
	 * @return
	 */
	public float secs()
	{
		return (getElapsedTime()/1000f);		
	}

	public int mins()
	{
		return ((int) (getElapsedTime()/(60l*1000l)));		
	}
	
	/**
	 * Get the seconds minus the minutes.<br>
	 * Thus 121 seconds is 2,01.
	 * @return
	 */
	private float secs(final int mins)
	{
		long el = getElapsedTime();
		// int arithmetic suffices because this is called only below one hour, so mins is under 60.
		int _mins = (60000 * mins);
		el = el - _mins;
		float _seconds = el/(1000f);	
		return _seconds;
	}
	
	

	/**
	 * Return this as a timer component.<br>
	 * For example, 1 min 23.12 sec.
	 * @return
	 */
	public String toTimeString()
	{
		StringBuilder builder;
				
		builder = new StringBuilder();
		// < 1 seconds
		if (getElapsedTime()<1000l)
		{
			builder.append(getElapsedTime()).append(SPACE).append(MS);
			return builder.toString();
		}
		
		// 1 secs to 1 min
		if (getElapsedTime()>=1000l && getElapsedTime()<(60l*1000l))
		{
			appendSec(builder);
			return builder.toString();
		}
		
		// 1 min to 1 hr
		if (getElapsedTime()>=60000l && getElapsedTime()<(60l*60l*1000l))
		{
			appendMinSec(builder);
			return builder.toString();
		}
		
		// >1 hr
		appendHrsMinSec(builder);
		return builder.toString();
	}
	
	
	/**
	 * Return this as a clock timer component.<br>
	 * For example, 00:01:23.
	 * @return
	 */
	public String toClock()
	{
		StringBuilder builder;
				
		builder = new StringBuilder();
		// < 1 seconds
		if (getElapsedTime()<1000l)
		{
			builder.append(getElapsedTime()).append(SPACE).append(MS);
			return builder.toString();
		}
		
		// 1 secs to 1 min
		if (getElapsedTime()>=1000l && getElapsedTime()<(60l*1000l))
		{
			appendClockSec(builder);
			return builder.toString();
		}
		
		// 1 min to 1 hr
		if (getElapsedTime()>=60000l && getElapsedTime()<(60l*60l*1000l))
		{
			appendClockMinSec(builder);
			return builder.toString();
		}
		
		// >1 hr
		appendClockHrsMinSec(builder);
		return builder.toString();
	}
	
	private void appendSec(final StringBuilder builder)
	{
		builder.append(secs()).append(SPACE).append(SEC);
	}
	
	private void appendClockSec(final StringBuilder builder)
	{
		builder.append(ZEROS).append(COLON).append(ZEROS).append(COLON);
		addExtraZero(secs(), builder);
	}
	
	private void appendMinSec(final StringBuilder builder)
	{
		int mins = mins();
		builder.append(mins).append(MIN).append(SPACE);
		// secs(mins) keeps the fraction: 83,120 ms gives 1 min and 23.12 seconds.
		addExtraZero(secs(mins),builder);
		builder.append(SEC);		
	}
	
	private void appendClockMinSec(final StringBuilder builder)
	{
		int mins = mins();
		builder.append(ZEROS).append(COLON);
		// The clock form pads each field to two digits: 83,120 ms becomes 00:01:23.12.
		addExtraZero(mins,builder);
		builder.append(COLON);
		addExtraZero(secs(mins),builder);
	}
	
	private void appendHrsMinSec(final StringBuilder builder)
	{
		int hrs = hours();
		int mins= mins(hrs);				
		builder.append(hrs).append(HRS).append(SPACE);
		addExtraZero(mins, builder);
		builder.append(MIN).append(SPACE);
		addExtraZero(secs(hrs,mins),builder);
		builder.append(SEC);
	}
	
	private void appendClockHrsMinSec(final StringBuilder builder)
	{
		int hrs = hours();
		int mins= mins(hrs);				
		// Hours are not padded: 3,723,000 ms becomes 1:02:03.0.
		builder.append(hrs).append(COLON);
		addExtraZero(mins, builder);
		builder.append(COLON);
		addExtraZero(secs(hrs,mins),builder);
	}
	
	private void addExtraZero(final int n, final StringBuilder builder)
	{
		if (n<10)
		{
			builder.append(ZERO);
		}	
		builder.append(n);
	}
	
	private void addExtraZero(final float n, final StringBuilder builder)
	{
		// Pads any value below ten, fractions included: 5.5 becomes "05.5". The float keeps its
		// own decimals, so 3.0 prints as "03.0".
		if (n<10.0)
		{
			builder.append(ZERO);
		}	
		builder.append(n);
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getSimpleName()).append("(").append(toClock()).append(")");
		return builder.toString();
	}
	
	public void start()
	{
		// Only records the start; the elapsed value stays unchanged until stop is called.
		fStart = now();
	}
	
	public void stop()
	{
		// Without an earlier start, fStart is 0 and this stores the current epoch time.
		fMilliseconds = (now()-this.fStart);
	}
	
	public Timer minus(final Timer other)
	{
		// Returns a new Timer; neither operand changes.
		return new Timer(getElapsedTime() - other.getElapsedTime());
	}
	
	public Timer plus(final Timer other)
	{
		return new Timer(getElapsedTime() + other.getElapsedTime());
	}
	
	public void incr(final long n)
	{
		milliseconds(getElapsedTime() + n);
	}
	
	public void incr(final Timer n)
	{
		milliseconds(getElapsedTime() + n.getElapsedTime());
	}	
	
	public void decr(final long n)
	{
		milliseconds(getElapsedTime() - n);
	}
	
	public void decr(final Timer n)
	{
		milliseconds(getElapsedTime() - n.getElapsedTime());
	}	
		
	/**
	 * Return the ratio of the Timer duration to an integer value. 
	 * @param n
	 * @return
	 */
	public double div(final long n)
	{
		// Floating-point division: n of 0 gives Infinity or NaN instead of an exception.
		return  ((double) getElapsedTime()) / ((double) n);		
	}
	
	/**
	 * Return this current value of a Timer as a GMT time string.<br>
	 * The format is <code>"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"</code>
	 * @return
	 */
	public String toGmtTimeString()
	{
		// The elapsed value is read as epoch milliseconds, so 0 formats as
		// 1970-01-01T00:00:00.000Z.
		Date date = new Date(getElapsedTime());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// GMT is set explicitly so the result does not depend on the default time zone.
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		return formatter.format(date);
	}
	
	/**
	 * Return a given milliseconds as a GMT time string.<br>
	 * The format is <code>"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"</code>
	 * @return
	 */
	public static String toGmtTimeString(final long ms)
	{
		return ((new Timer(ms)).toGmtTimeString());
	}
	
	/**
	 * Return this current value of a Timer as a Calendar.
	 * @return
	 */
	public Calendar toCalendar()
	{
		// Unlike toGmtTimeString, the Calendar uses the default time zone and locale.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(getElapsedTime());
		return cal;
				
	}
	
	/**
	 * Return a given milliseconds as a Calendar.
	 * @return
	 */
	public static Calendar toCalendar(final long ms)
	{
		return ((new Timer(ms)).toCalendar());
	}
	
}
