package com.ibm.team.jis.lqe.espresso.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Handle to a TRS's change log
 */
public interface IChangeLogHandle {
	
	/**
	 * Returns a deque containing the change log entries that are new since the given entry (exclusive)
	 * @param lastProcessed The {@link ChangeLogEntry} representing the last processed change, or an entry representing time 0
	 * @param retryAdvisor An error retry advisor
	 * @param counter A counter to increase for each change log page, or null
	 * @return A non-null, possibly empty deque containing the change log entries to be processed after <code>lastProcessed</code>
	 * @throws TaskAbortedException When a task controller is checked in and the task is cancelled.
	 * @throws FetchException When any error reading from the network occurs.
	 * @throws InvalidTRSException When the TRS types are incorrectly formed.
	 * @throws InterruptedException When the thread is interrupted (different from task cancellation).
	 * @throws IOException When any other I/O occurs during reading.
	 * @throws RollbackDetectedException When the TRS rolls back the change log and the hook cannot recover.
	 * @throws TruncatedChangeLogException When the change log no longer contains the last processed entry.
	 */
	public LinkedList<ChangeLogEntry> getChangeEntries(ChangeLogEntry lastProcessed, IRetryOnErrorAdvisor retryAdvisor, AtomicLong counter) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException, RollbackDetectedException, TruncatedChangeLogException;
	
	/** 
	 * Traverses the change log and returns a {@link ChangeLogEntry} representation of the change log event in question. 
	 * @param cutoffEvent
	 *            a non-<code>null</code> {@link String} cutoff event to look up
	 * @return the {@link ChangeLogEntry#EMPTY_LOG_ENTRY empty} {@link ChangeLogEntry} if the cutoffEvent is
	 *         {@link RDF#nil}, the {@link ChangeLogEntry} matching the cutoffEvent, or <code>null</code> if the
	 *         Change Log contains no such entry
	 * @throws InvalidTRSException
	 *             if the TRS types are incorrectly formed
	 * @throws TaskAbortedException
	 *             if the task is cancelled
	 * @throws FetchException
	 *             when any error occurs reading from the network
	 * @throws InterruptedException
	 *             if an {@link InterruptedException} is thrown from any called method
	 * @throws IOException
	 *             when following the links through a Change Log and an error occurs
	 */
	public ChangeLogEntry findChangeLogEntryForCutoffEvent(String cutoffEvent, IRetryOnErrorAdvisor retryAdvisor, AtomicLong counter) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException;
}
