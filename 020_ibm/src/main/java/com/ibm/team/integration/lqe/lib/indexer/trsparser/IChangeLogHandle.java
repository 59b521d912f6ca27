package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * getChangeEntries returns entries oldest first. totalPages, totalEntries and logger may each be
 * null. EMPTY_LOG_ENTRY as lastProcessed reads the whole log without a truncation error.
 * findChangeLogEntryForCutoffEvent returns EMPTY_LOG_ENTRY for the RDF.nil cutoff and null when
 * the event is absent.
 */
public interface IChangeLogHandle
	{
		/**
		 * Obtain and sort the change log entries newer than lastProcessed. Change log segments are
		 * followed until the last processed entry is found or no further segment exists.
		 * 
		 * @param lastProcessed the last processed change log entry
		 * @param retryAdvisor the advisor for retrying on error
		 * @throws IOException
		 * @throws InterruptedException
		 * @throws InvalidTRSException
		 * @throws FetchException
		 * @throws TaskAbortedException
		 * @throws RollbackDetectedException if a rollback of the change log is detected
		 * @throws TruncatedChangeLogException if the last processed entry is no longer in the change log
		 */
		public LinkedList<ChangeLogEntry> getChangeEntries(ChangeLogEntry lastProcessed, IRetryOnErrorAdvisor retryAdvisor, AtomicLong totalPages, AtomicLong totalEntries, Logger logger) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException, RollbackDetectedException, TruncatedChangeLogException;

		/**
		 * Find a change event by identifier, following the change log segments.
		 * @throws IOException
		 * @throws InterruptedException
		 * @throws InvalidTRSException
		 * @throws FetchException
		 * @throws TaskAbortedException
		 */
		public ChangeLogEntry findChangeLogEntryForCutoffEvent(String eventIdentifier, IRetryOnErrorAdvisor retryAdvisor, AtomicLong counter) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException;
	}
