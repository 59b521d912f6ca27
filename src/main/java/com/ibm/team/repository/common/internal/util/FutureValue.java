package com.ibm.team.repository.common.internal.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A value that is set once and that other threads wait for. The thread that makes it owns it: it
 * is the one expected to set it, so it may not wait for it while it is not set. {@link #done()} is
 * called once, on the thread that sets or cancels the value.
 *
 * @param <T> the type of the value
 */
public class FutureValue<T> implements IFutureValue<T> {

	private static final int PENDING = 0;

	private static final int SET = 1;

	private static final int CANCELLED = 2;

	private final Thread owner;

	private int state = PENDING;

	private T value;

	public FutureValue() {
		this.owner = Thread.currentThread();
	}

	/**
	 * Sets the value, unless it is already set or cancelled, and wakes the threads that wait for
	 * it.
	 *
	 * @return whether the value was set by this call
	 */
	public boolean set(T newValue) {
		synchronized (this) {
			if (state != PENDING) {
				return false;
			}
			value = newValue;
			state = SET;
			notifyAll();
		}
		done();
		return true;
	}

	/**
	 * Cancels the value, unless it is already set or cancelled: the threads that wait for it are
	 * woken, and get a CancellationException.
	 *
	 * @param mayInterruptIfRunning whether the owning thread is interrupted
	 * @return whether the value was cancelled by this call
	 */
	public boolean cancel(boolean mayInterruptIfRunning) {
		synchronized (this) {
			if (state != PENDING) {
				return false;
			}
			state = CANCELLED;
			notifyAll();
		}
		if (mayInterruptIfRunning) {
			owner.interrupt();
		}
		done();
		return true;
	}

	/**
	 * Called once the value is set or cancelled, on the thread that did it.
	 */
	protected void done() {
		// nothing to do by default
	}

	public synchronized boolean isCancelled() {
		return state == CANCELLED;
	}

	public synchronized boolean isDone() {
		return state != PENDING;
	}

	/**
	 * @return the value if it is set, else null
	 */
	public synchronized T getIfSet() {
		return state == SET ? value : null;
	}

	public synchronized T get() throws InterruptedException {
		while (state == PENDING) {
			checkNotOwner();
			wait();
		}
		return result();
	}

	public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
		if (state == PENDING) {
			checkNotOwner();
			long deadline = System.nanoTime() + unit.toNanos(timeout);
			long remaining = deadline - System.nanoTime();
			while (state == PENDING && remaining > 0) {
				TimeUnit.NANOSECONDS.timedWait(this, remaining);
				remaining = deadline - System.nanoTime();
			}
			if (state == PENDING) {
				throw new TimeoutException();
			}
		}
		return result();
	}

	/**
	 * @return whether the calling thread is the one that made the value
	 */
	protected boolean isCreatorThread() {
		return Thread.currentThread() == owner;
	}

	private void checkNotOwner() {
		if (Thread.currentThread() == owner) {
			throw new IllegalStateException("The thread that owns the value would wait for itself"); //$NON-NLS-1$
		}
	}

	private T result() {
		if (state == CANCELLED) {
			throw new CancellationException();
		}
		return value;
	}
}
