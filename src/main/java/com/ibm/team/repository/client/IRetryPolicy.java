package com.ibm.team.repository.client;

import java.lang.reflect.Method;

/**
 * Decides whether, how often and after what pause a failed call of a service method of the
 * repository is tried again.
 */
public interface IRetryPolicy {

	/**
	 * The policy of a repository that was given no other: a failed call is never tried again,
	 * and the client does not log in again by itself.
	 */
	public static final IRetryPolicy DEFAULT = new IRetryPolicy() {
		public boolean isRetryable(String service, Method method, Throwable e) {
			return false;
		}

		public int getMaxRetries(String service, Method method) {
			return 0;
		}

		public void pauseBeforeRetry(String service, Method method, int retryAttempt) {
			// never retries, so never pauses
		}
	};

	public boolean isRetryable(String service, Method method, Throwable e);

	public int getMaxRetries(String service, Method method);

	public void pauseBeforeRetry(String service, Method method, int retryAttempt);

	/**
	 * Whether the client logs in again by itself when the server has ended its session. A
	 * policy that says nothing else does not.
	 */
	public default boolean autoReLogin() {
		return false;
	}
}
