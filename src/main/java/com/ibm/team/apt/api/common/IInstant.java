package com.ibm.team.apt.api.common;

import com.ibm.team.apt.api.common.workitem.IDuration;

public interface IInstant {
	
	/**
	 * Plain holder passed to format. No field gets a value here, so each stays null unless the
	 * caller sets it.
	 */
	public static class InstantFormatOptions {
		public String selector;
		public String formatLength;
		public String datePattern;
		public String timePattern;
	}
	
	public long getTime();
	
	public boolean before(IInstant that);
	
	public boolean beforeEq(IInstant that);
	
	public boolean after(IInstant that);
	
	public boolean afterEq(IInstant that);
	
	public boolean eq(IInstant that);
	
	public IInstant plus(IDuration duration);
	
	public IInstant minus(IDuration duration);
	
	/**
	 * Returns a a new instance with the time of the day set as specified, or this instance,
	 * if this already matches the values.
	 * 
	 * @param hours 0-23
	 * @param minutes 0-59
	 * @param seconds 0-59
	 * @param milliseconds 0-999
	 * @return
	 */
	public IInstant setHours(int hours, int minutes, int seconds, int milliseconds);
	
	/**
	 * Ordering is declared directly rather than through Comparable, so instants cannot go where a
	 * Comparable is expected.
	 */
	public int compareTo(IInstant that);
	
	public String toString();
	
	public String format(InstantFormatOptions formatOptions);
	
	/**
	 * Returns a duration for a timestamp between this instant and the specified instant.
	 *
	 * @param instant instance of instant.
	 * @return Duration or null if the duration cannot be expressed.
	 */
	public IDuration durationUntil(IInstant instant);
}
