package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.ITransactionStatus;

import java.lang.ref.ReferenceQueue;
import java.util.concurrent.TimeUnit;

/**
 * An {@link ITransactionStatus} that is used to represent transactions that are active on other nodes
 * in an aware deployment.
 * 
 * You can choose to create an {@link RemoteTransactionStatus} with it's COMPLETED state not set. If
 * you do so, you will need to do a call-back to finalize the state. This is done so you can use it
 * in the nested-transaction case.
 */
public class RemoteTransactionStatus implements ITransactionStatus {
    /**
     * Guards status and completed. Every read and write of either field holds this lock.
     */
    private Object lock = new Object();
    private Boolean status;
    private boolean completed;
    private final String remoteTransactionId;

    /**
     * Create an instance with a given status and completion state
     * @param success - the success state; true for success, false for fail
     * @param completed - the completion state, true if this transaction has completed, false otherwise
     */
    public RemoteTransactionStatus(boolean success, boolean completed , String remoteTransactionId) {
        // A null id is rejected here, so getId never returns null.
        if (remoteTransactionId == null)
            throw new IllegalArgumentException("The remoteTransactionId parameter must not be null"); //$NON-NLS-1$
        this.status = success;
        this.completed = completed;
        this.remoteTransactionId = remoteTransactionId;
    }

    @Override
    public String getId() {
        return this.remoteTransactionId;
    }
    
    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public byte transactionType() {
        return 4;
    }
    
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        throw new UnsupportedOperationException("A transaction executing on a remote node cannot be canceled"); //$NON-NLS-1$
    }

    
    @Override
    public Boolean get() {
        synchronized (lock) {
            return status;
        }
    }

    
    /**
     * Returns the current status at once. It never waits, whatever the timeout.
     */
    @Override
    public Boolean get(long timeout, TimeUnit unit) {
        synchronized (lock) {
            return status;
        }
    }

    
    @Override
    public boolean isCancelled() {
        synchronized (lock) {
            return !completed;
        }
    }

    
    @Override
    public boolean isDone() {
        synchronized (lock) {
            return completed;
        }
    }

    @Override
    public boolean isDone(boolean waitIfEnding) {
        synchronized (lock) {
            return completed;
        }
    }

    /**
     * Sets completed and a successful status together under the lock, so readers never see one
     * changed without the other.
     */
    public void setDone() {
        synchronized (lock) {
            completed = true;
            status = true;
        }
    }

    /**
     * Always returns null, so callers must cope with no anchor for a remote transaction.
     */
    @Override
    public <T> MemoryAnchor<T> createMemoryAnchor(T context, ReferenceQueue<Object> q) {
        return null;
    }

    @Override
    public void registerOnCompleteRunnable(Runnable r) {
        throw new UnsupportedOperationException(
                "Because this status is static, and will never complete, it doesn't make sense to register a onComplete runnable"); //$NON-NLS-1$
    }

    
    @Override
    public String toString() {
        synchronized (lock) {
            return NLS.bind(
                    "{0}[completed={1}, status={2}, remoteTransactionId={3}]", getClass().getName(), new Object[] {completed, status, remoteTransactionId}); //$NON-NLS-1$
        }
    }

}
