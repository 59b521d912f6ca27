/*
 * Captures a snapshot of TDB transaction counters and JVM suspension counters in final public
 * fields, and converts the object to JSON through JSONUtil. The main constructor copies the
 * counter values out of a SysTxnState at construction time, so later changes to that object do not
 * show up here. The no-argument constructor gives an all-zero state with no SysTxnState.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.tdb.transaction.SysTxnState;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

/**
 * Wrap TDB transactional state and suspension state.
 */
public class TdbTxnState {
    /* Vanilla TDB txn state information. */
    public final SysTxnState sysTxnState;
    
    public final long activeReaders;
    public final long activeWriters;
    public final long finishedReaders;
    public final long committedWriters;
    public final long abortedWriters;
    public final long pendingWritebacks;
    
    /* JVM suspension information. */
    public final boolean suspensionPending;
    public final long suspensionCompletions;
    public final long suspensionTimeouts;
    public final long suspensionErrors;
    public final long heapSuspensions;
    public final long stackSuspensions;
    
    /**
     * Wrap TDB transactional state and suspension state for reporting as JSON.
     */
    TdbTxnState(SysTxnState sysTxnState, 
                boolean suspensionPending, 
                long suspensionCompletions, 
                long suspensionTimeouts, 
                long suspensionErrors, 
                long heapSuspensions, 
                long stackSuspensions) {
        // The counters below are read straight from sysTxnState, so a null is rejected here with a
        // clear message.
        if (sysTxnState == null)
            throw new IllegalArgumentException("sysTxnState == null"); 
        
        this.sysTxnState = sysTxnState;
        
        this.activeReaders = sysTxnState.activeReaders;
        this.activeWriters = sysTxnState.activeWriters;
        this.finishedReaders = sysTxnState.finishedReaders;
        this.committedWriters = sysTxnState.committedWriters;
        this.abortedWriters = sysTxnState.abortedWriters;
        // The value comes from queuedCommits but is exposed as pendingWritebacks, so the two names
        // differ between SysTxnState and this snapshot.
        this.pendingWritebacks = sysTxnState.queuedCommits;
        
        this.suspensionPending = suspensionPending;
        this.suspensionCompletions = suspensionCompletions;
        this.suspensionTimeouts = suspensionTimeouts;
        this.suspensionErrors = suspensionErrors;
        this.heapSuspensions = heapSuspensions;
        this.stackSuspensions = stackSuspensions;
    }
    
    /**
     * Builds an empty state: sysTxnState is null, every counter is zero and no suspension is
     * pending.
     */
    TdbTxnState() {
        this.sysTxnState = null;
        
        this.activeReaders = 0;
        this.activeWriters = 0;
        this.finishedReaders = 0;
        this.committedWriters = 0;
        this.abortedWriters = 0;
        this.pendingWritebacks = 0;
        
        this.suspensionPending = false;
        this.suspensionCompletions = 0;
        this.suspensionTimeouts = 0;
        this.suspensionErrors = 0;
        this.heapSuspensions = 0;
        this.stackSuspensions = 0;
    }
    
    /**
     * Convert to JSONObject.
     */
    public JSONObject toJSON() {
        // The whole object, public fields included, is handed to JSONUtil for conversion.
        return JSONUtil.toObject(this);
    }
    
    @Override
    public String toString() {
        // Reuses toJSON so the string form always matches the JSON form.
        return toJSON().toString();
    }
}
