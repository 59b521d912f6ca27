package com.ibm.team.integration.lqe.lib.indexer.error;

/**
 * How a failed fetch is retried: how often, and how long to wait between the tries. The waits
 * grow by the multiplier from one try to the next, up to the threshold (both in seconds).
 */
public interface IRetryParams {

	/** @return how many times a failed fetch is tried again; a negative number means without end */
	int getNumberOfRetries();

	/** @return the first wait, and the factor each later wait grows by */
	long getRetryIntervalMultiplier();

	/** @return the longest wait */
	long getRetryIntervalThreshold();
}
