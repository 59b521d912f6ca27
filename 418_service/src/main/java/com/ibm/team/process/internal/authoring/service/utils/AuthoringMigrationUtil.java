/*
 * Walks a storage area's paged Atom listing and passes the resource URIs of each page to a
 * caller-supplied handler. The first page is requested with an "?iterate" query, and each
 * next-page link is resolved against the storage area URL before it is fetched. The walk stops
 * when the feed or the next-page link is missing, and an error is raised when a page answers with
 * a status other than 200.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.model.IQueryResult;
import com.ibm.team.process.internal.authoring.common.model.QueryResultModel;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class AuthoringMigrationUtil {

    /**
     * Each page's URIs reach the handler before the next page is requested, so the handler sees
     * the results one page at a time, in page order.
     */
    public static void iterateStorageArea(String storageAreaUrl, ProcessAuthoringJfsClient jfsClient, IResourceHandler resourceHandler) throws ProcessAuthoringException {
        HttpResponse response = null;
        try {
        	URI storageAreaUri = URI.create(storageAreaUrl);
            response = jfsClient.getResponse(storageAreaUrl + "?iterate", "application/atom+xml");
            // Paging continues only while each response has status 200; any other status ends the
            // loop and is reported below.
            while (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                QueryResultModel model = new QueryResultModel();
                String xml = EntityUtils.toString(entity, "UTF-8");
                Exception ex = model.initialize(xml);
                if (ex != null) {
                    throw new ProcessAuthoringException(ex);
                }
                List<String> result = null;            
                IQueryResult.IFeed feed = model.getFeed();
                if (feed == null) {
                    // A response with no feed ends the walk without an error.
                    break;
                }
                
                List<IQueryResult.IResultEntry> entries = feed.getEntries();
                if (entries.size() > 0) {
                    result = new ArrayList<String>();
                    for (IQueryResult.IResultEntry entry : entries) {
                        List<IQueryResult.IBinding> bindings = entry.getBindings();
                        // only the first "uri" binding of each entry is collected
                        for (IQueryResult.IBinding binding : bindings) {
                            String name = binding.getName();
                            if ("uri".equals(name)) {
                                result.add(binding.getUri());
                                break;
                            }
                        }
                    }
                }
                // Pages that yield no URIs, such as entries with no "uri" binding, do not call the
                // handler.
                if (result != null && !result.isEmpty()) {
                    resourceHandler.handleResources(result, jfsClient);

                }
                String nextPageUri = feed.getNextPageUri();
                if (nextPageUri == null) {
                    break;
                }
                // Next-page links may be relative, so they are resolved against the storage area
                // URI.
                nextPageUri = storageAreaUri.resolve(nextPageUri).toString();

                response = jfsClient.getResponse(nextPageUri);
            }
            // Reached after the loop ends on a non-200 status; the body of that response becomes
            // the error message.
            if (response.getStatusLine().getStatusCode() != 200) {
                String message = EntityUtils.toString(response.getEntity(), "UTF-8");
                throw new ProcessAuthoringException(message);
            }
        } catch (IOException e) {
            throw new ProcessAuthoringException(e);
        } finally {
            // Failures while releasing the last response are ignored so they cannot hide the
            // result or the exception already thrown.
            if (response != null) {
                try {
                    jfsClient.finalizeResponse(response);
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Receives each page's URIs together with the client that fetched them.
     */
    public interface IResourceHandler {
        public void handleResources(List<String> uris, ProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException;
    }
}
