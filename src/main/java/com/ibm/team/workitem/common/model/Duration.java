package com.ibm.team.workitem.common.model;

/**
 * A length of time in milliseconds, as held by the estimate and time spent attributes of a work
 * item. -1 stands for "no value" ({@link #UNSPECIFIED}); {@link #INVALID} marks text that could
 * not be read as a duration and is never stored.
 */
public final class Duration {

	private static final long UNSPECIFIED_VALUE = -1L;

	/** No duration given. */
	public static final Duration UNSPECIFIED = new Duration(UNSPECIFIED_VALUE);

	/** Not a duration: the marker of input that could not be read. */
	public static final Duration INVALID = new Duration(-2L);

	private final long fMilliseconds;

	/**
	 * @param milliseconds the length in milliseconds, or -1 for no value
	 */
	public Duration(long milliseconds) {
		fMilliseconds = milliseconds;
	}

	/**
	 * @return the length in milliseconds, -1 if unspecified
	 */
	public long longValue() {
		return fMilliseconds;
	}

	/**
	 * @return whether a duration is given, that is this is not {@link #UNSPECIFIED}
	 */
	public boolean isSpecified() {
		return fMilliseconds != UNSPECIFIED_VALUE;
	}

	/**
	 * @return whether this is a duration or {@link #UNSPECIFIED}, not {@link #INVALID}
	 */
	public boolean isValid() {
		return fMilliseconds >= UNSPECIFIED_VALUE;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Duration && ((Duration) obj).fMilliseconds == fMilliseconds;
	}

	@Override
	public int hashCode() {
		return (int) (fMilliseconds ^ (fMilliseconds >>> 32));
	}
}
