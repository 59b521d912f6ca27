package com.ibm.team.repository.common.util;

import java.util.concurrent.CountDownLatch;

/**
 * A count-down latch that also carries the failure of the work it waits for: the worker sets it
 * before counting down.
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
}
