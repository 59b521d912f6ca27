package com.ibm.team.repository.service.internal.counters;

/**
 * A resettable counter, i.e. one whose current counted value may return to zero
 * (in addition to incrementing upwards).
 */
public interface IResettableCounter extends ICounter {

	/**
	 * Reset/zero this counter.
	 */
	public void reset();
}
