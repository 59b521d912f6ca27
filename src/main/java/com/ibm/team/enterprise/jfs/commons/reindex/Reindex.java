/*
 * Builds an RDF/XML reindex request for the query index, with one storage URL per namespace, posts
 * it to the configured indexing service, and treats only a 202 Accepted reply as success.
 * performReindex builds the body. postResource wraps it as a UTF-8 application/rdf+xml POST and
 * derives the target host from the request URI. send signs the request with the OAuth consumer and
 * access token held by this instance, then runs it on the shared client from Config. Errors in
 * signing or sending are logged at debug level and rethrown unchanged.
 */
package com.ibm.team.enterprise.jfs.commons.reindex;

import com.ibm.team.enterprise.jfs.commons.Config;
import com.ibm.team.enterprise.jfs.commons.HttpResponseHelper;
import com.ibm.team.enterprise.jfs.commons.JFSResponseHandler;
import com.ibm.team.enterprise.jfs.commons.OAuthInfo;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;

import java.net.URI;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class Reindex {

    public static Log logger = LogFactory.getLog(Reindex.class);

    /**
     * Read on every send for the consumer and access token; if either is null the request goes out
     * without an OAuth header.
     */
    private OAuthInfo oauthInfo;

    public Reindex(OAuthInfo oauthInfo) {
        this.oauthInfo = oauthInfo;
    }

    /**
     * Resolved again on each post, so it follows whatever base URL Config returns at that moment.
     */
    private static String getReindexServiceURL() {
        return Config.getAbsoluteURL("indexing");
    }

    /**
     * Post a request to the reindexing service to start reindexing.
     *
     * @param filterNamespaces A list of namespaces to reindex.
     * @throws Exception
     */
    public void performReindex(List<String> filterNamespaces) throws Exception {

        StringBuffer content = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?> \n");
        content.append("<jazz:ReindexRequest \n");
        content.append("      xmlns:jazz=\"http://galbenia.net/xmlns/foundation/1.0/\" \n");
        content.append("      xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" \n");
        content.append("      xmlns:dc=\"http://purl.org/dc/terms\" \n");
        content.append("      rdf:about=\"\"> \n");
        // Reindex Query Index
        content.append("<jazz:indexScope>query</jazz:indexScope> \n");
        // Filter by Namespace
        for (String namespace: filterNamespaces) {
            content.append(" <dc:isPartOf rdf:resource=\"");
            content.append(Config.getAbsoluteURL("storage/"+namespace));
            content.append("\" /> \n");
        }
        content.append("</jazz:ReindexRequest> \n");
        logger.debug("Completed construction of reindex request.");

        // Post request to reindexing service
        HttpResponseHelper response = postResource(content.toString());
        int statusCode = response.getStatusLine().getStatusCode();
        // Any other status fails, including 200 OK, and the exception message carries the full
        // status line.
        if (statusCode != HttpStatus.SC_ACCEPTED) {
            throw new HttpException("Failed to run the reindexing service. Response Status Line: "+response.getStatusLine());
        } else {
            logger.debug("Reindex request completed with status code: "+statusCode);
        }
    }

    private HttpResponseHelper postResource(String content) throws Exception, JfsHttpException {
        logger.debug("Posting resource: \n"+ content);
        HttpPost postIndexingRequest = new HttpPost(getReindexServiceURL());

        // The charset matches the utf-8 encoding declared in the XML header, so the bytes sent
        // agree with what the body claims.
        StringEntity entity = new StringEntity(content, "UTF-8");
        entity.setContentType("application/rdf+xml");
        postIndexingRequest.setEntity(entity);

        URI uri = postIndexingRequest.getURI();
        // A URL with no explicit port gives -1 from getPort, which HttpHost treats as the scheme's
        // default port.
        HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
        HttpResponseHelper response = send(host, postIndexingRequest);
        logger.debug("Response received: "+response.getStatusLine());
        return response;
    }

    private HttpResponseHelper send(HttpHost host, HttpRequest request) throws Exception {
        OAuthConsumerProperties oauthConsumer = oauthInfo.getConsumer();
        OAuthAccessToken accessToken = null;
        accessToken = oauthInfo.getAccessToken();
        HttpResponseHelper response = null;

        // Signing happens only when all three values are present; otherwise the request is still
        // sent, just unsigned.
        if (request != null && oauthConsumer != null && accessToken != null) {
            try {
                OAuthHelper.addAuthorizationHeader(request, host, oauthConsumer, accessToken, false);
            }
            catch (Exception ex) {
                logger.debug("Exception occured during OAuthHelper.addAuthorizationHeader. request = "
                        + request.getRequestLine().getMethod() + " for: " + request.getRequestLine().getUri());
                logger.debug("Exception = " + ex.toString());
                logger.debug("Exception message = " + ex.getMessage());
                logger.debug(ex.getStackTrace());
                throw ex;
            }
        }

        try {
            // The response handler turns the reply into an HttpResponseHelper, from which callers
            // read the status line.
            response = Config.getJazzHttpClient().execute(host, request, new JFSResponseHandler());
        }
        catch (Exception ex) {

            // The method and URI are logged before rethrowing, so the debug log shows which
            // request failed while the caller still gets the original exception.
            logger.debug("Exception occured during HTTP send. request = "
                    + request.getRequestLine().getMethod() + " for: " + request.getRequestLine().getUri());
            logger.debug("Exception = " + ex.toString());
            logger.debug("Exception message = " + ex.getMessage());
            logger.debug(ex.getStackTrace());
            throw ex;
        }

        logger.debug("send: request = " + request.getRequestLine().getMethod()
                + " for: " + request.getRequestLine().getUri());
        logger.debug("response status = " + response.getStatusLine().getStatusCode()
                + " reason = " + response.getStatusLine().getReasonPhrase());

        return response;
    }
}
