/*
 * ITransactionStatus whose result and completion state are fixed at construction and never change,
 * so no call waits. The no-argument form reports success and completed. Operations with no meaning
 * for a fixed status either throw UnsupportedOperationException or return a constant.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.ITransactionStatus;

import java.lang.ref.ReferenceQueue;
import java.util.concurrent.TimeUnit;

/**
 * Transaction status with a fixed result and completion state.
 */
public class StaticTransactionStatus implements ITransactionStatus {

	/**
	 * Boxed from the constructor's boolean, so get never returns null.
	 */
	private final Boolean status;
	private final boolean completed;
	
	public StaticTransactionStatus() {
		this(Boolean.TRUE, true);
	}
	
	public StaticTransactionStatus(boolean success, boolean completed) {
		this.status = success;
		this.completed = completed;
	}
	
	public String getId() {
		throw new UnsupportedOperationException();
	}

	public boolean isRemote() {
		return false;
	}

	public byte transactionType() {
		return 4;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	public Boolean get() {
		return status;
	}

	/**
	 * Returns at once and ignores the timeout, since the outcome is already fixed.
	 */
	public Boolean get(long timeout, TimeUnit unit) {
		return status;
	}
 
	/**
	 * The inverse of completed: a status built with completed false reports cancelled and not
	 * done, even though cancel always returns false.
	 */
	public boolean isCancelled() {
		return !completed;
	}

	public boolean isDone() {
		return completed;
	}

	public boolean isDone(boolean waitIfEnding) {
		return completed;
	}

	public <T> MemoryAnchor<T> createMemoryAnchor(T context,
			ReferenceQueue<Object> q) {
		return null;
	}

    public void registerOnCompleteRunnable(Runnable r) {
        throw new UnsupportedOperationException("Because this status is static, and will never complete, it doesn't make sense to register a onComplete runnable");
    }

    public String toString(){
        return NLS.bind("{0}[completed={1}, status={2}]", this.getClass().getName(), completed, status); //$NON-NLS-1$
    }
}
