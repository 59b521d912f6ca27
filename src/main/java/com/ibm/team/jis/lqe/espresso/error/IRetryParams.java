package com.ibm.team.jis.lqe.espresso.error;

/**
 * How a failed fetch is retried: how many times, and how long to wait between tries.
 */
public interface IRetryParams {

	/**
	 * @return the number of retries; a negative number means retries without limit
	 */
	int getNumberOfRetries();

	/**
	 * @return the first wait, in seconds, and the factor each later wait is multiplied by
	 */
	long getRetryIntervalMultiplier();

	/**
	 * @return the longest wait between two tries, in seconds
	 */
	long getRetryIntervalThreshold();
}
