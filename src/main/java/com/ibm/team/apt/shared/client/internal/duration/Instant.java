package com.ibm.team.apt.shared.client.internal.duration;

import com.ibm.jdojo.dojo.date.locale.Locale;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;

/**
 * Wraps a JSDate. Operations that shift or reset the time return a new Instant rather than
 * altering the wrapped date.
 */
public class Instant extends DojoObject implements IInstant {
	
	private final JSDate fDate;
	
	public static Instant currentTime() {
		return new Instant(new JSDate());
	}
	
	public static Instant time(Number milliseconds) {
		return new Instant(new JSDate((Long) milliseconds));
	}
	
	public static Instant fromString(String dateString) {
		return new Instant(Stamp.fromISOString(dateString));
	}

	
	/**
	 * @param date A non-<code>null</code> date object. For the current time use {@link #currentTime()} instead.
	 * @return the instant object for the given date
	 */
	public static Instant fromDate(JSDate date) {
		// The given date is stored as is, not copied, so later changes to it show through this
		// instant.
		return new Instant(date);
	}
	
	private Instant(JSDate date) {
		fDate= date;
	}
	
	public long getTime() {
		return fDate.getTime();
	}

	public IInstant setHours(int hour, int min, int sec, int ms) {
		// Copy first so this instant's date stays unchanged; the changed time goes only into the
		// returned Instant.
		final JSDate newDate = new JSDate(fDate.getTime());
		newDate.setHours(hour, min, sec, ms);
		return new Instant(newDate);
	}
	
	/**
	 * Answer whether the receiver is before the specified instant.
	 * 
	 * @param instant instant to compare; not null
	 * @return true if the receiver is before <code>instant</code>
	 */
	public boolean before(IInstant instant) {
		// The comparisons cast to Instant and read fDate directly, so the argument must be an
		// Instant, not just any IInstant.
		if (this.fDate.getTime() < ((Instant) instant).fDate.getTime())
			return true;
		else
			return false;
	}
	
	/**
	 * Answer whether the receiver is before or the same as the specified 
	 * instant.
	 * 
	 * @param instant instant to compare; not null
	 * @return true if the receiver is before or the same as <code>instant</code>
	 */
	public boolean beforeEq(IInstant instant) {
		if (this.fDate.getTime() <= ((Instant) instant).fDate.getTime())
			return true;
		else
			return false;
	}
	
	/**
	 * Answer whether the receiver is after the specified instant.
	 * 
	 * @param instant instant to compare; not null
	 * @return true if the receiver is after <code>instant</code>
	 */
	public boolean after(IInstant instant) {
		if (this.fDate.getTime() > ((Instant) instant).fDate.getTime())
			return true;
		else
			return false;
	}

	/**
	 * Answer whether the receiver is after or the same as the specified 
	 * instant.
	 * 
	 * @param instant instant to compare; not null
	 * @return true if the receiver is after or the same as <code>instant</code>
	 */
	public boolean afterEq(IInstant instant) {
		if (this.fDate.getTime() >= ((Instant) instant).fDate.getTime())
			return true;
		else
			return false;
	}
	
	/**
	 * Answer whether the receiver is equal to or the same as the specified 
	 * instant.
	 * 
	 * @param instant instant to compare; not null
	 * @return true if the receiver is equal to <code>instant</code>
	 */
	public boolean eq(IInstant instant) {
		if (this.fDate.getTime() == ((Instant) instant).fDate.getTime())
			return true;
		else
			return false;
	}
	
	public IInstant plus(IDuration duration) {
		return new Instant(new JSDate(fDate.getTime() + duration.getMilliseconds()));
	}
	
	public IInstant minus(IDuration duration) {
		return new Instant(new JSDate(fDate.getTime() - duration.getMilliseconds()));
	}

	public int compareTo(IInstant o) {
		// Orders by millisecond value; equal times give 0.
		if (before(o))
			return -1;
		else if (after(o))
			return 1;
		else
			return 0;
	}

	public IDuration durationUntil(IInstant other) {
		// Positive when other is later. For example, this at 1000 ms and other at 4000 ms give a
		// duration of 3000 ms.
		return new Duration(other.getTime() - getTime());
	}
	
	public String toString() {
		return fDate.toString();
	}

	public String format(InstantFormatOptions options) {
		// If the locale-specific formatting throws, the same options are reused with the locale
		// forced to en-us.
		try {
			return doFormat(options);
		} catch (Exception e) {
			// fall back to en-us if native formatting doesn't work
			Locale.FormatOptions lfo = new Locale.FormatOptions();
			lfo.selector = options.selector;
			lfo.formatLength = options.formatLength;
			lfo.datePattern = options.datePattern;
			lfo.timePattern = options.timePattern;
			lfo.locale = "en-us";
			
			return Locale.format(fDate, lfo);
		}
	}

	/**
	 * The call is replaced inline by the i18n date formatter, applied to this.fDate and the
	 * options.
	 */
	@Inline("@{jazz.app.i18n}.date.locale.format(this.fDate, ${options})")
	private native String doFormat(InstantFormatOptions options);

}
