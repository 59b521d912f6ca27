/*
 * Downloads the Tracked Resource Set document at a URL once and reads its version from the fetched
 * resource. It then builds the matching ITRS implementation, handing it that already-fetched
 * resource along with the client, context factory, task controller and retry advisor. Any version
 * other than 1.0 or 2.0 ends in InvalidTRSException.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.nls.Messages;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;

import org.apache.http.client.HttpClient;

public class TRSFactory {
    
    private final HttpClient httpClient;

    public TRSFactory(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public ITRS create(String trsUrl, IHttpContextFactory httpContextFactory, ITaskController taskController, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InterruptedException, IOException, InvalidTRSException {

        // This first fetch passes null as the retry advisor; the caller's advisor only goes to the
        // implementation built below. Credentials come from a context made with CLIENT_CREDS_USER.
        Resource trsResource = TRSUtil.getResource(trsUrl, httpClient, httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER),taskController, null);

        switch (TRSVersion.get(trsResource)) {
          case TRS_1_0:
              return new TRS_1_0(trsUrl, trsResource, httpClient, httpContextFactory, taskController, retryAdvisor);
          case TRS_2_0:
              return new TRS_2_0(trsUrl, trsResource, httpClient, httpContextFactory, taskController, retryAdvisor);
          // An unrecognised type and any unlisted enum value share this branch, so a version added
          // to TRSVersion also needs its own case here or it will be rejected.
          case UNKNOWN:
          default: 
            // The resource doesn't have a supported TRS rdf:type
            throw new InvalidTRSException(Messages.getServerString("validators.missing.rdf.type.oslc.trs"));
        }
    }

}
