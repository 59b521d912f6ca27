/*
 * Asks the indexing service to reindex a storage area. The storage selection URL is placed into an
 * RDF/XML ReindexRequest and posted through the JFS client to the indexing service URL taken from
 * its root services. Any status other than 202 Accepted becomes a ServiceException carrying the
 * response body.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.Collections;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

public class IndexingHelper {

    private static final String REINDEX_STORAGE_AREA_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" //$NON-NLS-1$
            + "<jazz:ReindexRequest\n" //$NON-NLS-1$
            + "\t\txmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" //$NON-NLS-1$
            + "\t\txmlns:jazz=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" //$NON-NLS-1$
            + "\t\txmlns:dc=\"http://purl.org/dc/terms/\"\n" //$NON-NLS-1$
            + "\t\trdf:about=\"\">\n" + "\t<dc:isPartOf rdf:resource=\"{0}\" />\n" + "</jazz:ReindexRequest>"; //$NON-NLS-1$ //$NON-NLS-2$

    public static final void reindexStorageArea(String processRepositoryStorageSelectionUrl, ProcessAuthoringJfsClient jfsClient)
            throws ProcessAuthoringException {
        final String entityStr;
        // The URL is the single {0} argument; MessageFormat inserts argument text as is, and the
        // template contains no single quotes that would need escaping.
        entityStr = MessageFormat.format(REINDEX_STORAGE_AREA_TEMPLATE, processRepositoryStorageSelectionUrl);

        HttpResponse response;
        try {
            HttpEntity entity = new StringEntity(entityStr, "UTF-8"); // throws UnsupportedCharsetException
            // The singleton map adds exactly one header, Content-Type application/rdf+xml.
            response = jfsClient.post(jfsClient.getRootServicesUtil().getIndexingService(), entity,
                    Collections.singletonMap(HttpHeaders.CONTENT_TYPE, "application/rdf+xml")); // throws TeamRepositoryException
        } catch (UnsupportedCharsetException e) {
            throw new ProcessAuthoringException(e);
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }

        int responseCode = response.getStatusLine().getStatusCode();

        // Example: status 202 returns normally; status 500 with body "failed" throws
        // ServiceException("failed", 500).
        if (responseCode != HttpStatus.SC_ACCEPTED) {
            // The reindex request was not accepted; report the response body as the error message
            String msg = null;
            if (response.getEntity() != null) {
                try {
                    // The body is read before finalizeResponse, so the message is captured first;
                    // a read failure leaves msg null and the status code is still reported.
                    msg = EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (Exception e) {
                    // keep msg null
                }
            }
            jfsClient.finalizeResponse(response);
            throw new ServiceException(msg, responseCode);
        } else {
            jfsClient.finalizeResponse(response);
        }
    }

}
