/*
 * Holds a mutable span of epoch milliseconds with inclusive containment, strict overlap tests and
 * in-place zoom, pan and recentring. The setters and the multiply, shift and setCenter methods
 * change this instance, so make a copy with the copy constructor before altering a range that
 * other code still holds.
 */
package com.ibm.team.jface.timeline;

import com.ibm.icu.text.DateFormat;

import java.util.Date;

import org.eclipse.osgi.util.NLS;

/**
 * A representation of a range between a start and end time.
 * <p>
 * Has a couple of helper methods to modify the range.
 * </p>
 */
public class Range {

	private long fStart;

	private long fEnd;

	/**
	 * Convenience method to copy a range
	 * 
	 * @param range
	 */
	public Range(Range range) {
		fStart = range.getStart();
		fEnd = range.getEnd();
	}

	public Range(long start, long end) {
		fStart = start;
		fEnd = end;
	}

	public long getStart() {
		return fStart;
	}

	public long getEnd() {
		return fEnd;
	}

	public void setEnd(long end) {
		fEnd = end;
	}

	public void setStart(long start) {
		fStart = start;
	}

	/**
	 * Both ends are inclusive: for a range from 10 to 20, the values 10, 15 and 20 are contained
	 * and 21 is not.
	 */
	public boolean contains(long value) {
		if (value > fStart && value < fEnd) {
			return true;
		} else if (value == fStart || value == fEnd) {
			return true;
		}
		return false;
	}

	public boolean contains(Range range) {
		if (contains(range.getStart()) && contains(range.getEnd())) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if the two ranges overlap
	 * 
	 * @param range
	 * @return
	 */
	public boolean overlaps(Range range) {
		// The comparisons are strict, so ranges that only touch do not overlap: 0..10 and 10..20
		// give false, while 0..10 and 9..20 give true.
		if (range.fStart < fEnd && range.fEnd > fStart) {
			return true;
		}
		return false;
	}

	public long getDif() {
		return fEnd - fStart;
	}

	public long getCenter() {
		return fStart + getDif() / 2;
	}

	/**
	 * The length is kept, but integer division drops an odd millisecond: a length of 11 recentred
	 * on 100 gives 95..105.
	 */
	public void setCenter(long center) {
		long dif = getDif();
		fStart = center - dif / 2;
		fEnd = center + dif / 2;
	}

	/**
	 * Divides the length by factor and centres the result on center. Factor 2 halves the span and
	 * 0.5 doubles it; a length of 1000 with factor 2 around 5000 gives 4750..5250.
	 */
	public void multiply(long center, float factor) {
		float range = getDif();
		range = range / factor;
		fStart = center - (long) range / 2;
		fEnd = center + (long) range / 2;
	}

	public void shift(long value) {
		fStart += value;
		fEnd += value;
	}

	/**
	 * The span must be strictly longer than value; a span exactly equal to value gives false.
	 */
	public boolean exceeds(long value) {
		long range = getDif();
		if (range > value) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		DateFormat dF = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
		StringBuilder strBuf = new StringBuilder();
		strBuf.append(NLS.bind(Messages.Range_FROM_TO, dF.format(new Date(fStart)), dF.format(new Date(fEnd))));
		return strBuf.toString();
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + (int) (fStart ^ (fStart >>> 32));
		result = PRIME * result + (int) (fEnd ^ (fEnd >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Range other = (Range) obj;
		if (fStart != other.fStart)
			return false;
		if (fEnd != other.fEnd)
			return false;
		return true;
	}
}
