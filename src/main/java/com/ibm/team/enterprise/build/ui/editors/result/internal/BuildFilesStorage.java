package com.ibm.team.enterprise.build.ui.editors.result.internal;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A wrapper of an {@link ArrayBlockingQueue} where the problem to be managed is
 * that (besides the {@link ArrayBlockingQueue} functionality < <code>E</code>>
 * objects) we must provide this class with knowledge regarding the receive-side
 * of this {@linkplain BuildFilesStorage} was already consumed or not.
 * <p>
 * This class (once initialized) <b>must</b> have its <b>END</b> method marked,
 * that is, its method
 * {@link BuildFilesStorage#markEnd()} must be called between enqueuing
 * <code>E</code> objects and testing the queue emptiness, that is, its method
 * {@link ArrayBlockingQueue#isEmpty()} to avoid <it>dead-lock</it> scenarios
 * between the *producer* and *consumer* of these generic <code>E</code>
 * elements (each one by a distinct <tt>Thread</tt>).
 */
public class BuildFilesStorage<E> extends ArrayBlockingQueue<E> {

	/**
	 * Only the queued elements are serialized state; the end flag is a separate field.
	 */
	private static final long	serialVersionUID	= 1L;

	/**
	 * The flag to hold that we have reached the end (from the Thread that ends
	 * the initialization of this {@linkplain BuildFilesStorage}.
	 */
	private AtomicBoolean isCompleted = new AtomicBoolean(false);

	/**
	 * Creates a {@link BuildFilesStorage} with the given (fixed) capacity and
	 * default access policy.
	 * 
	 * @param capacity
	 *            the capacity of this queue
	 * 
	 * @see ArrayBlockingQueue#ArrayBlockingQueue(int)
	 */
	public BuildFilesStorage(int capacity) {
		// The capacity is fixed for the life of the queue; producers block on put while it is
		// full.
		super(capacity);
	}

	/**
	 * Checks the boolean flag to hold that we have reached the end (from the
	 * Thread that initialize this {@linkplain BuildFilesStorage}.
	 * 
	 * @return True if END flag was checked, False otherwise.
	 */
	public boolean isEnded() {
		// A consumer may treat the stream as finished only when this returns true and the queue is
		// also empty.
		return isCompleted.get();
	}

	/**
	 * Marks the boolean flag indicating that we have reached the end (from the
	 * Thread that ends the initialization of this {@linkplain BuildFilesStorage}.
	 */
	public void markEnd() {
		// Marking an already ended storage is a no-op, and the atomic flag lets the consumer
		// thread see the change.
		this.isCompleted.compareAndSet(false, true);
	}

	/**
	 * Resets the boolean flag indicating that the end was reached.
	 */
	public void reset() {
		// This clears only the end flag; elements still queued stay in the queue.
		this.isCompleted.compareAndSet(true, false);
	}

}
