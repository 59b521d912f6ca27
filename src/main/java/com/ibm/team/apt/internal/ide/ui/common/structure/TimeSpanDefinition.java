/*
 * Describes named time spans relative to a reference time and matches timestamps against them.
 * Each instance computes its start, end and expiry times lazily in ensureInitialized, which calls
 * the subclass hooks calculateExpiryTime, calculateStartTime and calculateEndTime against the
 * stored reference. refreshTimestamps stores a new reference and clears the cached values so they
 * are computed again. isInGroup tests a timestamp against the half-open range from start to end,
 * and compareTo orders spans by the midpoint of that range. Day and week boundaries come from a
 * fresh Calendar set to the reference and cut back to midnight or to Monday.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.common.util.Dates;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A time span definition is like an instruction to find the corresponding time span at runtime.
 * 
 */
public abstract class TimeSpanDefinition implements Comparable<TimeSpanDefinition> {

	/**
	 * Runs from epoch 0 up to the reference plus the overlap. Because its past flag is true, it
	 * matches only when isInGroup is called with resolution true.
	 */
	public static class TimeSpanClosed extends StateAwareTimeSpan {

		public TimeSpanClosed() {
			this(0L);
		}

		public TimeSpanClosed(long oneWayMillisOverlap) {
			super(Messages.TimeSpanDefinition_CLOSED, true, oneWayMillisOverlap);
		}

		protected Date calculateStartTime() {
			return new Date(0L);
		}

	}

	public static class TimeSpanEarlierThisWeek extends StateAwareTimeSpan {

		public TimeSpanEarlierThisWeek() {
			this(0L);
		}

		public TimeSpanEarlierThisWeek(long oneWayMillisOverlap) {
			super(Messages.TimeSpanDefinition_EARLIER_THIS_WEEK, true, oneWayMillisOverlap);
		}

		/**
		 * Starts at Monday 00:00 of the reference's week and ends at the reference plus the
		 * overlap, which is the inherited end.
		 */
		protected Date calculateStartTime() {
			return toTimestamp(getThisWeek());
		}

		protected Date calculateExpiryTime() {
			// Expires at whichever comes first, the next midnight (inherited) or next Monday
			// 00:00, because either one moves this span's start or end.
			return min(super.calculateExpiryTime(), toTimestamp(add(getThisWeek(), Calendar.WEEK_OF_YEAR, 1)));
		}
	}

	public static class TimeSpanEarlierToday extends StateAwareTimeSpan {

		public TimeSpanEarlierToday() {
			this(0L);
		}

		public TimeSpanEarlierToday(long oneWayMillisOverlap) {
			super(Messages.TimeSpanDefinition_EARLIER_TODAY, true, oneWayMillisOverlap);
		}

		protected Date calculateStartTime() {
			return toTimestamp(getToday());
		}

		protected Date calculateExpiryTime() {
			return min(super.calculateExpiryTime(), toTimestamp(add(getToday(), Calendar.DAY_OF_YEAR, 1)));
		}
	}

	/**
	 * Runs from the reference minus the overlap to just below the largest long, and matches only
	 * when resolution is false. It is a distinct class from TimeSpanOpen, so the two are never
	 * equal even though their ranges are the same.
	 */
	public static class TimeSpanFuture extends StateAwareTimeSpan {

		public TimeSpanFuture() {
			this(0L);
		}

		public TimeSpanFuture(long oneWayMillisOverlap) {
			super(Messages.TimeSpanDefinition_FUTURE, false, oneWayMillisOverlap);
		}

		public TimeSpanFuture(String label, long oneWayMillisOverlap) {
			super(label, false, oneWayMillisOverlap);
		}

		protected Date calculateEndTime() {
			return new Date(Long.MAX_VALUE - 1);
		}
	}

	public static class TimeSpanLaterThisWeek extends StateAwareTimeSpan {

		public TimeSpanLaterThisWeek() {
			this(0L);
		}

		public TimeSpanLaterThisWeek(long oneWayMillisOverlap) {
			super(Messages.TimeSpanDefinition_LATER_THIS_WEEK, false, oneWayMillisOverlap);
		}

		protected Date calculateEndTime() {
			// Ends at next Monday 00:00, the point where the earlier-this-week span also expires.
			return toTimestamp(add(getThisWeek(), Calendar.WEEK_OF_YEAR, 1));
		}

		protected Date calculateExpiryTime() {
			return min(super.calculateExpiryTime(), toTimestamp(add(getThisWeek(), Calendar.WEEK_OF_YEAR, 1)));
		}
	}

	public static class TimeSpanLaterToday extends StateAwareTimeSpan {

		public TimeSpanLaterToday() {
			this(0L);
		}

		public TimeSpanLaterToday(long oneWayMillisOverlap) {
			super(Messages.TimeSpanDefinition_TODAY, false, oneWayMillisOverlap);
		}

		public TimeSpanLaterToday(String label, long oneWayMillisOverlap) {
			super(label, false, oneWayMillisOverlap);
		}

		protected Date calculateEndTime() {
			// Ends at the next midnight; the start is the inherited reference minus the overlap.
			return toTimestamp(add(getToday(), Calendar.DAY_OF_YEAR, 1));
		}

		protected Date calculateExpiryTime() {
			return min(super.calculateExpiryTime(), toTimestamp(add(getToday(), Calendar.DAY_OF_YEAR, 1)));
		}
	}
	
	public static class TimeSpanOpen extends StateAwareTimeSpan {

		public TimeSpanOpen() {
			this(0L);
		}

		public TimeSpanOpen(long oneWayMillisOverlap) {
			super(Messages.TimeSpanDefinition_OPEN, false, oneWayMillisOverlap);
		}

		protected Date calculateEndTime() {
			return new Date(Long.MAX_VALUE - 1);
		}
	}

	public static class TimeSpanPast extends StateAwareTimeSpan {

		public TimeSpanPast() {
			this(0L);
		}

		public TimeSpanPast(long oneWayMillisOverlap) {
			super(Messages.TimeSpanDefinition_PAST, true, oneWayMillisOverlap);
		}

		protected Date calculateStartTime() {
			return new Date(0L);
		}
	}

	/**
	 * Start and end are both epoch 0, so the inherited range test is empty and no non-null
	 * timestamp can match. Only a null timestamp with resolution false falls into this span.
	 */
	private static final class UnscheduledTimeSpan extends TimeSpanDefinition {
		public UnscheduledTimeSpan() {
			super(Messages.TimeSpanDefinition_UNKNOWN);
		}

		public boolean isPast() {
			return false;
		}

		public boolean isInGroup(Date timestamp, boolean resolution) {
			return timestamp == null ? !resolution : super.isInGroup(timestamp, resolution);
		}

		protected Date calculateEndTime() {
			return new Date(0L);
		}

		protected Date calculateStartTime() {
			return new Date(0L);
		}

		protected Date calculateExpiryTime() {
			// Expiry is the largest possible Date.
			return new Date(Long.MAX_VALUE);
		}
	}

	/**
	 * Spans whose default start and end are the reference minus and plus the overlap, so paired
	 * past and future spans share a window twice the overlap wide. With the reference at 10:00 and
	 * a 5 minute overlap, the closed span ends at 10:05 and the open span starts at 09:55.
	 */
	private static class StateAwareTimeSpan extends TimeSpanDefinition {
		private final long fOneWayMillisOverlap;

		private boolean fPastTimespan;

		public StateAwareTimeSpan(String label, boolean past, long oneWayMillisOverlap) {
			super(label);
			fOneWayMillisOverlap = oneWayMillisOverlap;
			fPastTimespan = past;
		}

		public boolean isPast() {
			return fPastTimespan;
		}

		public boolean isInGroup(Date timestamp, boolean resolution) {
			// The resolution flag must equal the past flag before the range is checked, which
			// keeps resolved items in past spans and unresolved ones in future spans.
			return (resolution == fPastTimespan && super.isInGroup(timestamp, resolution));
		}

		protected Date calculateStartTime() {
			return new Date(getNow().getTimeInMillis() - fOneWayMillisOverlap);
		}

		protected Date calculateEndTime() {
			return new Date(getNow().getTimeInMillis() + fOneWayMillisOverlap);
		}

		public boolean equals(Object obj) {
			// The base check needs obj to be an instance of this object's class; equality then
			// also needs the same past flag.
			if (super.equals(obj)) {
				if (obj instanceof StateAwareTimeSpan) {
					return fPastTimespan == ((StateAwareTimeSpan) obj).fPastTimespan;
				}
			}
			return false;
		}

		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + super.hashCode();
			// 1231 and 1237 are the same constants that Boolean.hashCode uses for true and false.
			result = prime * result + (fPastTimespan ? 1231 : 1237);
			return result;
		}
	}

	/**
	 * A one-week span shifted fWeekShift weeks from this week's Monday. A shift of -1 gives the
	 * range from the previous Monday 00:00 up to this Monday 00:00.
	 */
	public static class TimeSpanWeekRelative extends TimeSpanDefinition {
		private final int fWeekShift;

		public TimeSpanWeekRelative(String label, int weekShift) {
			super(label);
			fWeekShift = weekShift;
		}

		public boolean isPast() {
			// Past only once the reference is strictly after the end of the span.
			return getReference().after(getEndTime());
		}

		protected Date calculateStartTime() {
			return toTimestamp(add(getThisWeek(), Calendar.WEEK_OF_YEAR, fWeekShift));
		}

		protected Date calculateEndTime() {
			return toTimestamp(add(getThisWeek(), Calendar.WEEK_OF_YEAR, fWeekShift + 1));
		}

		protected Date calculateExpiryTime() {
			// Expires at next Monday whatever the shift is, because every week boundary moves
			// then.
			return toTimestamp(add(getThisWeek(), Calendar.WEEK_OF_YEAR, 1));
		}
	}

	public static class TimeSpanLastWeek extends TimeSpanWeekRelative {

		public TimeSpanLastWeek() {
			super(Messages.TimeSpanDefinition_LAST_WEEK, -1);
		}
	}

	public static class TimeSpanYesterday extends TimeSpanDefinition {

		public TimeSpanYesterday() {
			super(Messages.TimeSpanDefinition_YESTERDAY);
		}

		public boolean isPast() {
			return true;
		}

		protected Date calculateStartTime() {
			// The range is from yesterday 00:00 up to today 00:00. Expiry is the next midnight,
			// when yesterday changes.
			return toTimestamp(add(getToday(), Calendar.DAY_OF_YEAR, -1));
		}

		protected Date calculateEndTime() {
			return toTimestamp(getToday());
		}

		protected Date calculateExpiryTime() {
			return toTimestamp(add(getToday(), Calendar.DAY_OF_YEAR, 1));
		}
	}
	
	public static class TimeSpanTomorrow extends TimeSpanDefinition {

		public TimeSpanTomorrow() {
			super(Messages.TimeSpanDefinition_TOMORROW);
		}

		public boolean isPast() {
			return false;
		}

		protected Date calculateStartTime() {
			// The range is from tomorrow 00:00 up to the midnight after it. It expires at tomorrow
			// 00:00, when this range turns into today.
			return toTimestamp(add(getToday(), Calendar.DAY_OF_YEAR, 1));
		}

		protected Date calculateEndTime() {
			return toTimestamp(add(getToday(), Calendar.DAY_OF_YEAR, 2));
		}

		protected Date calculateExpiryTime() {
			return toTimestamp(add(getToday(), Calendar.DAY_OF_YEAR, 1));
		}
	}

	public static class TimeSpanNextWeek extends TimeSpanWeekRelative {

		public TimeSpanNextWeek() {
			super(Messages.TimeSpanDefinition_NEXT_WEEK, 1);
		}
	}

	/**
	 * A fixed week, the one that contains fTimeInWeek. Its label is cached and depends on whether
	 * the reference falls inside the week.
	 */
	public static class TimeSpanWeek extends TimeSpanDefinition {
		private String fLabel;
		private Date fTimeInWeek;

		public TimeSpanWeek(Date timeInWeek) {
			super(Messages.TimeSpanDefinition_WEEK);
			fTimeInWeek = timeInWeek;
			// Times are computed right away against the current clock; a factory may call
			// refreshTimestamps again with its own reference.
			refreshTimestamps(new Date(System.currentTimeMillis()));
		}

		public boolean isPast() {
			return getReference().after(getEndTime());
		}

		public void refreshTimestamps(Date reference) {
			// The label is cleared because choosing between "this week" and the formatted week
			// depends on the reference. When fTimeInWeek is null, the stored reference and the
			// cached times are left as they were.
			fLabel = null;
			if (fTimeInWeek != null) {
				super.refreshTimestamps(reference);
			}
		}

		public String getLabel() {
			if (fLabel == null) {
				Date reference = getReference();
				Date start = getStartTime();
				Date end = getEndTime();
				// Both comparisons are strict, so a reference exactly at the Monday 00:00 start
				// gets the formatted label, not the this-week label.
				if (start.before(reference) && end.after(reference)) {
					fLabel = Messages.TimeSpanDefinition_THIS_WEEK;
				} else {
					fLabel = MessageFormat.format(Messages.TimeSpanDefinition_SPECIFIC_WEEK, start, end);
				}
			}
			return fLabel;
		}

		protected Date calculateStartTime() {
			return toTimestamp(getSpecifiedWeek());
		}

		protected Date calculateEndTime() {
			return toTimestamp(add(getSpecifiedWeek(), Calendar.WEEK_OF_YEAR, 1));
		}

		/**
		 * Cuts fTimeInWeek to midnight and sets the day to Monday inside the calendar week of the
		 * default locale, which decides the first day of the week.
		 */
		private Calendar getSpecifiedWeek() {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(fTimeInWeek);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

			return calendar;
		}

		public boolean equals(Object obj) {
			// Two weeks are equal when they have the same class and the same Monday start time.
			if (super.equals(obj)) {
				if (obj instanceof TimeSpanWeek) {
					Date otherStart = ((TimeSpanWeek) obj).getStartTime();
					return getStartTime().equals(otherStart);
				}
			}
			return false;
		}

		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + super.hashCode();
			result = prime * result + getStartTime().hashCode();
			return result;
		}
	}

	/**
	 * Shared span for items that have no timespan.
	 */
	public static final TimeSpanDefinition UNSCHEDULED = new UnscheduledTimeSpan();
	private final String fLabel;
	/**
	 * Zero means no reference has been set; ensureInitialized replaces it with the current time.
	 */
	private long fReferenceTime;
	private Date fExpiryTime;
	private Date fStartTime;
	private Date fEndTime;

	public TimeSpanDefinition(String label) {
		fLabel = label;
	}

	/**
	 * @return <code>true</code> if this span covers time in the past relative to the reference time.
	 */
	public abstract boolean isPast();

	/**
	 * The range is half-open: with start Monday 00:00 and end next Monday 00:00, a timestamp at
	 * start matches and a timestamp at end does not. A null timestamp never matches here.
	 */
	public boolean isInGroup(Date timestamp, boolean resolution) {
		ensureInitialized();
		if (timestamp != null) {
			if (fStartTime.equals(timestamp) || fStartTime.before(timestamp)) {
				if (fEndTime.after(timestamp)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getLabel() {
		return fLabel;
	}

	/**
	 * Recomputes the time span relative to the given reference time. Results will be
	 * available by invoking the starting time, end time or expiry time.
	 * @param reference 
	 */
	public void refreshTimestamps(Date reference) {
		// The cached times are cleared before ensureInitialized so all three are computed from the
		// new reference.
		fReferenceTime = reference.getTime();
		fExpiryTime = null;
		fEndTime = null;
		fStartTime = null;
		ensureInitialized();
	}

	public Date getStartTime() {
		ensureInitialized();
		return fStartTime;
	}

	public Date getEndTime() {
		ensureInitialized();
		return fEndTime;
	}

	public Date getExpiryTime() {
		ensureInitialized();
		return fExpiryTime;
	}

	public boolean equals(Object obj) {
		if (obj != null && this.getClass().isInstance(obj)) {
			return true;
		}
		return false;
	}

	public int hashCode() {
		return this.getClass().hashCode();
	}

	public boolean before(TimeSpanDefinition offset) {
		if (this.compareTo(offset) < 0) {
			return true;
		}
		return false;
	}

	public boolean after(TimeSpanDefinition offset) {
		if (this.compareTo(offset) > 0) {
			return true;
		}
		return false;
	}

	public int compareTo(TimeSpanDefinition timestamp) {
		// Compares midpoints. Yesterday's midpoint is yesterday 12:00 and Tomorrow's is tomorrow
		// 12:00, so Yesterday sorts before Tomorrow and the sign gives -1.
		return (int) Math.signum(calculateComparisonValue() - timestamp.calculateComparisonValue());
	}

	protected abstract Date calculateEndTime();

	protected abstract Date calculateStartTime();

	protected Date calculateExpiryTime() {
		// By default a span expires at the next midnight after the reference.
		return toTimestamp(add(getToday(), Calendar.DAY_OF_YEAR, 1));
	}

	protected Date getReference() {
		return new Date(fReferenceTime);
	}

	/**
	 * Each call returns a new Calendar, so callers can change it with add without changing other
	 * results.
	 */
	protected Calendar getNow() {
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(fReferenceTime);
		return result;
	}

	protected Calendar getToday() {
		Calendar calendar = getNow();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	protected Calendar getThisWeek() {
		Calendar calendar = getToday();
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return calendar;
	}

	/**
	 * Changes the given calendar in place and returns it, so calls can be chained.
	 */
	protected Calendar add(Calendar calendar, int field, int amount) {
		calendar.add(field, amount);
		return calendar;
	}

	protected Date toTimestamp(Calendar calendar) {
		return new Date(calendar.getTimeInMillis());
	}

	/**
	 * The first date is returned only if it is strictly earlier; on a tie the second one is
	 * returned.
	 */
	protected Date min(Date previous, Date next) {
		int diff = Dates.compareTo(previous, next);
		if (diff < 0) {
			return previous;
		} else {
			return next;
		}
	}

	private long calculateComparisonValue() {
		long start = getStartTime().getTime();
		long end = getEndTime().getTime();
		// Written as start plus half the difference because adding start and end directly would
		// overflow when the end is near Long.MAX_VALUE, as in the future and open spans.
		return start + ((end-start) / 2);
	}

	private void ensureInitialized() {
		// If any one of the three times is missing, all three are computed again, in the order
		// expiry, start, end, from the current reference.
		if (fStartTime == null || fEndTime == null || fExpiryTime == null) {
			if (fReferenceTime == 0L) {
				fReferenceTime = System.currentTimeMillis();
			}
			fExpiryTime = calculateExpiryTime();
			fStartTime = calculateStartTime();
			fEndTime = calculateEndTime();
		}
	}

}
