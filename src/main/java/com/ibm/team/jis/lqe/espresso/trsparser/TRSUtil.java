/*
 * Fetches a TRS document over HTTP into a Jena model through FetchUtils and returns the node for
 * the requested URI inside that model, so callers can read its properties directly.
 */
package com.ibm.team.jis.lqe.espresso.trsparser;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.jis.lqe.espresso.reader.FetchException;
import com.ibm.team.jis.lqe.espresso.reader.FetchUtils;
import com.ibm.team.jis.lqe.util.ITaskController;
import com.ibm.team.jis.lqe.util.ModelUtil;
import com.ibm.team.jis.lqe.util.TaskAbortedException;

import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class TRSUtil {

    private static final Log _logger = LogFactory.getLog(ITRS.class);

    /**
     * Retrieve a resource from a TRS and parse it into a {@link Resource}.
     * 
     * @param resourceURI
     *            the URI of the resource to retrieve
     * @return Resource
     */
    public static Resource getResource(String resourceURI, HttpClient httpClient, HttpContext httpContext,
            ITaskController taskController, IRetryOnErrorAdvisor retryAdvisor)
            throws TaskAbortedException, FetchException, InterruptedException, IOException {
        // The model holds everything returned for the URI, not only statements about it; the last
        // argument is passed to FetchUtils as null.
        Model model = FetchUtils.fetchResource(resourceURI, httpClient, httpContext, taskController, retryAdvisor,
                null);
        // Serializing the whole model to text is costly, so it happens only when debug logging is
        // on; the bytes are decoded as UTF-8.
        if (_logger.isDebugEnabled()) {
            _logger.debug(
                    MessageFormat.format("Received response to request for {0}\n {1}", resourceURI, new String(ModelUtil.serializeModel(model),"UTF-8")));
        }
        // createResource binds the URI to the fetched model and does not return null, so a
        // response with no statements about this URI gives a resource with no properties.
        return model.createResource(resourceURI);
    }
}
