/*
 * Fetches the TRS document once, reads its version from the fetched resource and builds the
 * matching TRS_1_0 or TRS_2_0 instance. That instance shares the same client, context factory and
 * controller and receives the already fetched resource.
 */
package com.ibm.team.jis.lqe.espresso.trsparser;

import com.ibm.team.integration.lqe.lib.indexer.trsparser.TRSVersion;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.io.IOException;

import org.apache.http.client.HttpClient;

/**
 * A factory for creating TRS abstract objects based on the data in the TRS file.
 */
public class TRSFactory {
	public static ITRS create(String trsUrl, HttpClient httpClient, IHttpContextFactory httpContextFactory, ITaskController taskController, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InterruptedException, IOException, InvalidTRSException { 
		// This first fetch uses a null retry advisor; the caller's advisor is only passed on to
		// the constructor.
		Resource trsResource = TRSUtil.getResource(trsUrl, httpClient, httpContextFactory.createFunctionalUserContext(trsUrl), taskController, null);
		
		switch (TRSVersion.get(trsResource)) {
		case TRS_2_0: return new TRS_2_0(trsUrl, trsResource, httpClient, httpContextFactory, taskController, retryAdvisor);
		case TRS_1_0: return new TRS_1_0(trsUrl, trsResource, httpClient, httpContextFactory, taskController, retryAdvisor); 
		// Any other version result is reported as an InvalidTRSException about the missing TRS
		// type.
		default: 
			throw new InvalidTRSException(Messages.getServerString("validators.missing.rdf.type.oslc.trs"));
		}
	}
}
