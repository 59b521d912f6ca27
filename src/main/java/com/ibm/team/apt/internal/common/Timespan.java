package com.ibm.team.apt.internal.common;

import java.util.Date;

/**
 * A span of time from a start to an end date. A missing date leaves the span open at that side.
 */
public class Timespan {

	private final Date fStart;

	private final Date fEnd;

	public Timespan(Date start, Date end) {
		fStart = start;
		fEnd = end;
	}

	public Date getStart() {
		return fStart;
	}

	public Date getEnd() {
		return fEnd;
	}

	/**
	 * @return whether the date lies in the span, its start and end included
	 */
	public boolean contains(Date date) {
		if (date == null) {
			return false;
		}
		return (fStart == null || !date.before(fStart)) && (fEnd == null || !date.after(fEnd));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Timespan)) {
			return false;
		}
		Timespan other = (Timespan) obj;
		return (fStart == null ? other.fStart == null : fStart.equals(other.fStart)) && (fEnd == null ? other.fEnd == null : fEnd.equals(other.fEnd));
	}

	@Override
	public int hashCode() {
		return 31 * (fStart == null ? 0 : fStart.hashCode()) + (fEnd == null ? 0 : fEnd.hashCode());
	}

	@Override
	public String toString() {
		return "[" + fStart + ", " + fEnd + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
