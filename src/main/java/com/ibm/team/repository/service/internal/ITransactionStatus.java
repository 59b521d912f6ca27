package com.ibm.team.repository.service.internal;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Provides information about the tracked status of a given transaction.  Each status is uniquely
 * identified by a string ID unique to the containing repository.  It is held by the mediator service
 * at a lower-level than RDMS/JTA/Spring transactions to provide a framework for doing global coordination
 * between the client, servlet host, and underlying handler system.
 *
 * @see ITransactionStatusSource
 */
public interface ITransactionStatus extends Future<Boolean> {

    /**
     *
     * @return id of transaction, must be unique to respository
     */
    public String getId();

    /**
     * Narrows Future.get by dropping ExecutionException, so callers only handle interruption.
     */
    @Override
    public Boolean get() throws InterruptedException;

    /**
     * The timed form likewise drops ExecutionException and keeps TimeoutException.
     */
    @Override
    public Boolean get(long timeout, TimeUnit unit) throws TimeoutException, InterruptedException;

    /**
     * @return type of transaction as one of the flags in IRepositoryDatabase, such as TXN_READ.
     */
    public byte transactionType();

    /**
     * Non-blocking boolean evaluation of {@link #isDone()}.
     *
     * @param ignoreCache (boolean) forces a round trip to our remote server
     */
    public boolean isDone(boolean ignoreCache) throws InterruptedException;


    /**
     * @param handbackObject opaque object to return back from the memory anchor's context
     * @param anchor reference queue to register the MemoryAnchor with
     * @return memory anchor
     */
    public <T>MemoryAnchor<T> createMemoryAnchor(T handbackObject, ReferenceQueue<Object> anchor);

    /**
     * Registers a callback on reaching a completed transaction state
     * @param listener (Runnable)
     */
    public void registerOnCompleteRunnable(Runnable listener);

    /**
     * @return (boolean) true if this status represents a remote transaction, false otherwise
     */
    public boolean isRemote();

    /**
     * <p>
     * Implementation of a WeakReference which holds a context object that stays reachable after the referent is
     * collected.
     * </p>
     *
     * <p>
     * The caller must clear the context after he is done reading from it to denote the work is complete.
     * </p>
     */
    public static class MemoryAnchor<T> extends WeakReference<Object> {
        /**
         * volatile so that a clearContext on one thread is seen by a thread reading the context
         * after the anchor is enqueued.
         */
        private volatile T context;

        /**
         * The context is held strongly and the anchor weakly. Once the anchor is collected, this
         * reference is queued on q while the context stays readable.
         */
        public MemoryAnchor(T context, Object anchor, ReferenceQueue<Object> q) {
            super(anchor, q);
            this.context=context;
        }

        @Override
        public Object get() {
            // The weakly held anchor is never handed out. This keeps it collectible, and callers
            // read getContext instead.
            throw new UnsupportedOperationException();
        }

        public T getContext() {
            return context;
        }

        /**
         * The caller clears this when done, which marks the work complete and drops the strong
         * hold on the context.
         */
        public void clearContext() {
            this.context=null;
        }
    }
}
