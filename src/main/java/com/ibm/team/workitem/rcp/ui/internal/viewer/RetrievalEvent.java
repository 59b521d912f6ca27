/*
 * Describes a change in a retrieval's state and cannot be changed once built. A retrieval strategy
 * creates it through one static factory per type and sends it to its listeners. Each event carries
 * the strategy, the parent element whose children are being fetched, a type code and a status.
 */
package com.ibm.team.workitem.rcp.ui.internal.viewer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RetrievalEvent {
    
    /**
     * These are the type codes returned by getType, and each factory fixes one of them.
     */
    public final static int STARTED = 0;
    public final static int PROGRESS = 1;
    public final static int CANCELED = 2;
    public final static int FINISHED = 3;
    public final static int FAILED = 4;
    
    private final int fType;
    /**
     * The factories set both counts to -1 for every type except PROGRESS, where they hold the
     * total expected and the number fetched so far.
     */
    private final int fExpectedCount;
    private final int fCurrentCount;
    /**
     * Only the finished factory passes an elapsed time; the other factories pass 0.
     */
    private final long fElapsedTime;
    private final IStatus fStatus;
    private final IResultRetrievalStrategy fStrategy;
    private final Object fParentElement;
    
    public static RetrievalEvent getStartedEvent(IResultRetrievalStrategy strategy, Object parent) {
        // Started and progress events carry the OK status and canceled carries the cancel status.
        // Finished and failed carry the status supplied by the caller.
        return new RetrievalEvent(strategy, parent, STARTED, 0L, -1, -1, Status.OK_STATUS);
    }

    public static RetrievalEvent getFinishedEvent(IResultRetrievalStrategy strategy, Object parent, long elapsedTime, IStatus status) {
        return new RetrievalEvent(strategy, parent, FINISHED, elapsedTime, -1, -1, status);
    }

    public static RetrievalEvent getProgressEvent(IResultRetrievalStrategy strategy, Object parent, int expectedCount, int currentCount) {
        return new RetrievalEvent(strategy, parent, PROGRESS, 0L, expectedCount, currentCount, Status.OK_STATUS);
    }

    public static RetrievalEvent getCanceledEvent(IResultRetrievalStrategy strategy, Object parent) {
        return new RetrievalEvent(strategy, parent, CANCELED, 0L, -1, -1, Status.CANCEL_STATUS);
    }

    public static RetrievalEvent getFailedEvent(IResultRetrievalStrategy strategy, Object parent, IStatus status) {
        return new RetrievalEvent(strategy, parent, FAILED, 0L, -1, -1, status);
    }

    /**
     * The public constructor takes its arguments unchecked, so callers that build events directly
     * choose their own counts, time and status outside the conventions the factories keep.
     */
    public RetrievalEvent(IResultRetrievalStrategy strategy, Object parent, int type, long elapsedTime, int expectedCount, int currentCount, IStatus status) {
        super();
        fType = type;
        fElapsedTime = elapsedTime;
        fExpectedCount = expectedCount;
        fCurrentCount = currentCount;
        fStatus = status;
        fStrategy = strategy;
        fParentElement = parent;
    }
    
    public int getType() {
        return fType;
    }
    
    public int getCurrentCount() {
        return fCurrentCount;
    }
    
    public int getExpectedCount() {
        return fExpectedCount;
    }
    
    public IStatus getStatus() {
        return fStatus;
    }
    
    public long getElapsedTime() {
        return fElapsedTime;
    }
    
    public IResultRetrievalStrategy getResultRetrievalStrategy() {
        return fStrategy;
    }

    public Object getParentElement() {
        return fParentElement;
    }
    
}
