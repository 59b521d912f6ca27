/*
 * Fetches an RDF document over HTTP through FetchUtils and returns the resource for the requested
 * URI inside the fetched model, so callers can read its properties directly.
 */
package com.ibm.team.integration.lqe.lib.indexer.trsparser;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchUtils;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class TRSUtil {

    /**
     * Logs under the ITRS category, the same one AbstractTRS uses.
     */
    private static final Log _logger = LogFactory.getLog(ITRS.class);

    public static Resource getResource(String uri, HttpClient httpClient, HttpContext httpContext, ITaskController taskController, IRetryOnErrorAdvisor retryAdvisor) throws TaskAbortedException, FetchException, InterruptedException, IOException {
        Model model = FetchUtils.fetchResource(uri, httpClient, httpContext, taskController, retryAdvisor, null);
        if (_logger.isDebugEnabled()) {
            // The model is serialized only when debug logging is on, so the serialization cost is
            // paid only then; the bytes are decoded as UTF-8.
            _logger.debug(MessageFormat.format("Received response to request for {0}\n {1}", uri, new String(ModelUtil.serializeModel(model), Consts.UTF_8)));
        }
        // createResource returns a handle bound to this model for the given URI. Statements about
        // that URI already in the document are reachable through it, and none are added if the
        // document never mentions the URI.
        return model.createResource(uri);
    }
}
