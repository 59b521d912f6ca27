package com.ibm.team.build.internal.common.helper;

/**
 * A delay, in seconds, that starts at one second and doubles with each {@link #backoff()} up to the
 * maximum the subclass gives; {@link #reset()} returns it to one second.
 */
public abstract class ExponentialBackoffDelay {

	private static final long INITIAL_DELAY = 1L;

	private long fDelay = INITIAL_DELAY;

	/**
	 * @return the largest delay, in seconds
	 */
	protected abstract long getMaxDelay();

	/**
	 * @return the current delay, in seconds, never above {@link #getMaxDelay()}
	 */
	public synchronized long getDelay() {
		return Math.min(fDelay, getMaxDelay());
	}

	/**
	 * Doubles the delay, up to the maximum.
	 */
	public synchronized void backoff() {
		fDelay = Math.min(fDelay * 2, Math.max(getMaxDelay(), INITIAL_DELAY));
	}

	/**
	 * Returns the delay to its first value.
	 */
	public synchronized void reset() {
		fDelay = INITIAL_DELAY;
	}
}
