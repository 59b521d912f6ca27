package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

public interface IChangeLogHandle
{
    /**
     * Returns a deque containing ChangeLogEntries. The deque is constructed such that the oldest entry after lastProcessed is at the 0 index, the newest at the end.
     * If lastProcessed is not found in any of the change log entries, the method will throw an exception, as this means the dataset has fallen too far behind the 
     * TRS.
     * @param lastProcessed The key that the dataset is currently on. If this key is not found in the TRS, then the lastProcessed position must be recomputed to a
     * key that exists, e.g. just before the cutoff event.
     * @param retryAdvisor
     * @param counter
     * @return A deque with all entries newer than lastProcessed in order
     */
    public LinkedList<ChangeLogEntry> getChangeEntries(ChangeLogEntry lastProcessed, IRetryOnErrorAdvisor retryAdvisor,  AtomicLong counter) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException, RollbackDetectedException, TruncatedChangeLogException;
    
    /**
     * This is a specialized method to locate a specific change log entry on the change log, given the canonical URI for an event. It is used in indexing to look up
     * the change log entry, and hence timestamp, corresponding to the cutoffEvent, and then create a TRS log entry from that for creating the TRS state information
     * necessary to continue indexing.
     * 
     * @param cutoffEvent
     * @param retryAdvisor
     * @param counter
     */
    public ChangeLogEntry findChangeLogEntryForCutoffEvent(String cutoffEvent, IRetryOnErrorAdvisor retryAdvisor, AtomicLong counter) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException;
}
