package com.ibm.team.integration.lqe.lib.indexer.reader;

import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelUpdate;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import org.apache.http.client.HttpClient;

/**
 * Fetcher for a patch whose model has to be read from the resource, possibly using paged responses.
 * The model fetched by the base Fetcher (including eTag and next-page handling) is set on the patch.
 */
public class CreationPatchFetcher extends Fetcher {

	private final NamedModelPatch patch;

	public CreationPatchFetcher(NamedModelPatch patch, String uri,
			HttpClient httpClient, IHttpContextFactory httpContextFactory,
			String trsUrl, ITaskController taskController,
			IRetryOnErrorAdvisor retryAdvisor, RunningStat fetchStats,
			boolean strictSyntax) {
		super(uri, httpClient, httpContextFactory, trsUrl, taskController, retryAdvisor,
				fetchStats, strictSyntax);
		this.patch = patch;
	}

	@Override
	public NamedModelUpdate call() throws FetchException, TaskAbortedException {
		// The base call fetches every page, records the ETag and adds the TRS provider triple.
		// Only its model is kept here.
		NamedModelUpdate nmu = super.call();
		this.patch.setModel(nmu.getModel());
		// Callers receive the patch itself rather than the replace update built by the base call,
		// so the rest of the patch is kept.
		return patch;
	}

}
