package com.ibm.team.apt.internal.common;

import java.util.Date;

import com.ibm.team.workitem.common.model.Duration;

/**
 * A point in time, that scripts of planning compute with. It does not change: the arithmetic gives
 * new instants.
 */
public final class Instant implements Comparable<Instant> {

	private final long fTime;

	public Instant(Date date) {
		fTime = date.getTime();
	}

	private Instant(long time) {
		fTime = time;
	}

	/**
	 * @return the instant as a date (a new date on every call)
	 */
	public Date getDate() {
		return new Date(fTime);
	}

	public boolean before(Instant instant) {
		return fTime < instant.fTime;
	}

	public boolean after(Instant instant) {
		return fTime > instant.fTime;
	}

	/**
	 * @return the instant that lies the duration later
	 * @throws IllegalArgumentException if the duration is unspecified or invalid
	 */
	public Instant plus(Duration duration) {
		return new Instant(fTime + milliseconds(duration));
	}

	/**
	 * @return the instant that lies the duration earlier
	 * @throws IllegalArgumentException if the duration is unspecified or invalid
	 */
	public Instant minus(Duration duration) {
		return new Instant(fTime - milliseconds(duration));
	}

	private static long milliseconds(Duration duration) {
		if (!duration.isSpecified() || !duration.isValid()) {
			throw new IllegalArgumentException("The duration has no length: " + duration.longValue()); //$NON-NLS-1$
		}
		return duration.longValue();
	}

	public int compareTo(Instant o) {
		return fTime < o.fTime ? -1 : (fTime == o.fTime ? 0 : 1);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Instant && ((Instant) obj).fTime == fTime;
	}

	@Override
	public int hashCode() {
		return (int) (fTime ^ (fTime >>> 32));
	}

	@Override
	public String toString() {
		return getDate().toString();
	}
}
