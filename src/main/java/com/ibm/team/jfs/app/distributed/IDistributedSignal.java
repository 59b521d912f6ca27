package com.ibm.team.jfs.app.distributed;

import java.util.concurrent.CountDownLatch;

/**
 * A signal that any node of a cluster can trigger and every node can wait for.
 *
 * @param <E> the exception its operations throw when the shared store fails
 */
public interface IDistributedSignal<E extends Exception> {

	/** Triggers the signal: waiters and watchers on all nodes are woken. */
	void trigger() throws E;

	/** Waits until the signal is triggered after the last trigger this object saw. */
	void waitFor() throws E, InterruptedException;

	/**
	 * Waits as {@link #waitFor()} does, at most timeout milliseconds (a negative timeout waits
	 * without limit).
	 */
	void waitFor(long timeout) throws E, InterruptedException;

	/** Counts the latch down once, at the next trigger. */
	void watch(CountDownLatch latch) throws E;

	/** Stops watching for the latch. */
	void unwatch(CountDownLatch latch) throws E;
}
