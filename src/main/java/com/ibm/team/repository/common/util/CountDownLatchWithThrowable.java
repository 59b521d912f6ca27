package com.ibm.team.repository.common.util;

import java.util.concurrent.CountDownLatch;

/**
 * A count-down latch that also carries the failure of the work it waits for: the worker sets it
 * before counting down, and a waiter reads it once released.
 */
public class CountDownLatchWithThrowable extends CountDownLatch {

	private volatile Throwable exception;

	public CountDownLatchWithThrowable(int count) {
		super(count);
	}

	/**
	 * Records the failure of the work.
	 */
	public void setException(Throwable exception) {
		this.exception = exception;
	}

	/**
	 * @return the failure of the work, or null where it did not fail
	 */
	public Throwable getException() {
		return exception;
	}
}
