package com.ibm.team.jis.lqe.espresso.error;

/**
 * Tells whether, and how, a fetch that failed with an error is tried again.
 */
public interface IRetryOnErrorAdvisor {

	/**
	 * @param throwable the error the fetch failed with
	 * @return how to retry, or null when the error is not retried
	 */
	IRetryParams getRetryParams(Throwable throwable);
}
