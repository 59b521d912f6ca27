/*
 * Reads a TRS base page by page. Each getMembers call returns one page of member URIs, hasNextPage
 * reports whether another page remains, and getCutoffEvent gives the base's cutoff event URI.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.util.Set;

public interface IBaseHandle
	{
		public Set<String> getMembers(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException;

		public String getCutoffEvent(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException;
		
		public boolean hasNextPage();
	}
