/*
 * Signals a failed or refused compaction step, carrying a Reason that names which step failed.
 * Callers such as prepareForCompaction and doSizeCheck pick the reason.
 */
package com.ibm.team.jis.lqe.compaction;

public class CompactionException extends Exception {

    private final Reason reason;

    private static final long serialVersionUID = 1L;

    /* Exception reason */
    public enum Reason {
        NO_SPACE,
        LOCATION,
        TDB,
        SECURITY,
        DIR_CREATE,
        OTHER,
        RENAME,
        COMPACTION_FAIL,
        INDEXTDB_DELETE,
        PROCESS_FAIL,
        BACKUP,
        SHUTDOWN;
    }

    public CompactionException(Reason reason) {
        this.reason = reason;
    }

    public CompactionException(Reason reason, String message){
        super(message);
        this.reason = reason;
    }

    public CompactionException(Reason reason, Exception e){
        super(e);
        this.reason = reason;
    }

    /**
     * A message-only exception is classed as OTHER; the other constructors store whatever reason
     * they are given.
     */
    public CompactionException(String message){
        super(message);
        this.reason = Reason.OTHER;
    }

    public final Reason getReason(){
        return reason;
    }

}
