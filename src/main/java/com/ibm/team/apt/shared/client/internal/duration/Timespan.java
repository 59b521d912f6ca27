package com.ibm.team.apt.shared.client.internal.duration;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;

/**
 * A {@link Timespan} represents a pair of {@link Instant}s representing the start and end of the span.
 * The end time is never earlier than the start time.
 */
public class Timespan extends DojoObject implements ITimespan {

	private final IInstant fStart;
	private final IInstant fEnd;
	/**
	 * Computed on the first getDuration call and then cached; start and end are final, so the
	 * cached value stays valid.
	 */
	private IDuration fDuration;
	
	/**
	 * Constructs a {@link Timespan} between two instances.
	 * @param start  start time
	 * @param end  end time
	 */
	public Timespan(IInstant start, IInstant end) {
		fStart = start;
		fEnd = end;
		// Checked only when assertions are enabled.
		assert (fStart.getTime() <= fEnd.getTime());
	}
	
	public IInstant getStart() {
		return fStart;
	}
	
	public IInstant getEnd() {
		return fEnd;
	}
	
	/**
	 * @return the duration of the timespan, that is the difference between the end and start instants
	 */
	public IDuration getDuration() {
		if (fDuration == null) {
			fDuration = new Duration(fEnd.getTime() - fStart.getTime());
		}
		return fDuration;
	}
	
	public boolean contains(IInstant instant) {
		// Start is included and end excluded. For example, a span from 10 to 20 contains 10 but
		// not 20.
		if (fStart.beforeEq(instant) && fEnd.after(instant))
			return true;
		else
			return false;
	}

	/**
	 * Returns a timespan that represents the overlap between this timespan 
	 * and the specified timespan
	 * 
	 * @param other the timespan of the desired overlap
	 * @return the overlap; <code>null</code> if there is no overlap or <code>other</code> is <code>null</code>
	 */
	public ITimespan overlap(ITimespan other) {
		if (other == null) {
			return null;
		}
		
		final IInstant otherStart = other.getStart();
		final IInstant otherEnd = other.getEnd();
		// Spans that merely touch still overlap here, giving a zero-length timespan.
		if (fEnd.before(otherStart) || fStart.after(otherEnd))
			return null;
		
		// The overlap runs from the later of the two starts to the earlier of the two ends.
		IInstant start = (fStart.before(otherStart) ? otherStart : fStart);
		IInstant end = (fEnd.before(otherEnd) ? fEnd : otherEnd);
		
		return new Timespan(start, end);
	}

	public boolean eq(ITimespan other) {
		if (other != null && fStart.eq(other.getStart()) && fEnd.eq(other.getEnd())) {
			return true;
		}
		return false;
	}

	/**
	 * ITimespan objects can be compared to each other temporally,
	 * taking their center position into account.  So if two intervals
	 * have the same center time, they will effectively be equal.
	 */
	public int compareTo(ITimespan other) {
		// Orders by midpoint. For example, 0–100 and 40–60 both have midpoint 50 and compare as 0.
		return __comparisonValue(this) - __comparisonValue(other);
	}
	
	@Override
	public String toString() {
		return new StringBuilder(fStart.toString()).append(" - ").append(fEnd.toString()).toString(); //$NON-NLS-1$
	}

	/**
	 * @return a comparison value used to determine which time is greater than each other
	 */
	private static int __comparisonValue(ITimespan timespan) {
		long start = timespan.getStart().getTime();
		long end = timespan.getEnd().getTime();
		return (int) ((end - start)/2 + start);
	}
	
}
