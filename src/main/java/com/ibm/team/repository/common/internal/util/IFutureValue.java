package com.ibm.team.repository.common.internal.util;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A value that is set once, by the thread that owns it, and that other threads wait for. Unlike
 * other futures it never ends in an exception: it is set or cancelled.
 *
 * @param <T> the type of the value
 */
public interface IFutureValue<T> extends Future<T> {

	/**
	 * Waits until the value is set.
	 *
	 * @throws java.util.concurrent.CancellationException if it was cancelled
	 * @throws IllegalStateException if the value is not set and this thread owns it (it would wait
	 *             for itself)
	 */
	T get() throws InterruptedException;

	/**
	 * Waits at most the time given until the value is set.
	 *
	 * @throws TimeoutException if the value was not set in time
	 * @throws java.util.concurrent.CancellationException if it was cancelled
	 * @throws IllegalStateException if the value is not set and this thread owns it
	 */
	T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException;

	/**
	 * @return the value if it is set, without waiting; <code>null</code> if it is not set yet or
	 *         was cancelled
	 */
	T getIfSet();
}
