/*
 * Access to a TRS base: its cutoff event URI, and its members one page at a time.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.util.Set;

public interface IBaseHandle
{
    public String getCutoffEvent(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException;

    /**
     * In AbstractTRS.BaseHandle, each call returns the next page's members, and null after the
     * last page.
     */
    public Set<String> getMembers(IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InvalidTRSException, InterruptedException, IOException;
}
