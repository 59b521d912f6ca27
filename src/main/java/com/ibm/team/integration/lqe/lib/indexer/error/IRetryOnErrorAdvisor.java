package com.ibm.team.integration.lqe.lib.indexer.error;

/**
 * Decides whether a failure is tried again.
 */
public interface IRetryOnErrorAdvisor {

	/**
	 * @param throwable the failure
	 * @return how to retry after that failure, or null when it is not retried
	 */
	IRetryParams getRetryParams(Throwable throwable);
}
