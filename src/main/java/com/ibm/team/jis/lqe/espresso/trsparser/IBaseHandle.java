package com.ibm.team.jis.lqe.espresso.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.io.IOException;
import java.util.Set;

/**
 * Handle to a TRS's base resources.
 */
public interface IBaseHandle {
	
	/**
	 * Resolves the base resource (if necessary) and returns the server-determined cut-off event for all returned pages.
	 * @param retryAdvisor An error retry advisor
	 * @return A string representing the cut-off event
	 * @throws TaskAbortedException When a task controller is checked in and the task is cancelled.
	 * @throws FetchException When any error reading from the network occurs.
	 * @throws InvalidTRSException When the TRS types are incorrectly formed.
	 * @throws InterruptedException When the thread is interrupted (different from task cancellation).
	 * @throws IOException When any other I/O occurs during reading.
	 */
	public String getCutoffEvent(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException;

	/**
	 * Fetches and returns the next page of paginated base resources, or returns null if no more base pages exist.
	 * @param retryAdvisor An error retry advisor
	 * @return The member URIs of the next base page, or null if no more base pages exist
	 * @throws TaskAbortedException When a task controller is checked in and the task is cancelled.
	 * @throws FetchException When any error reading from the network occurs.
	 * @throws InvalidTRSException When the TRS types are incorrectly formed.
	 * @throws InterruptedException When the thread is interrupted (different from task cancellation).
	 * @throws IOException When any other I/O occurs during reading.
	 */
	public Set<String> getMembers(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException;
}
