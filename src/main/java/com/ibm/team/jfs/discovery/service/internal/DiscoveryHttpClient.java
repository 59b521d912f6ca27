/*
 * HTTP client for fetching application services catalogs. getResource reads file: URLs directly
 * and wraps them in a synthetic 200 response, and sends other locations as a conditional GET
 * through the inherited execute with the given context. executeLocalRequest signs a request with
 * OAuth credentials from the implicit key service for this component and for the user id that
 * getHttpContext stored in the context. A context passed to it must therefore come from
 * getHttpContext.
 */
package com.ibm.team.jfs.discovery.service.internal;

import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import net.oauth.OAuthException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class DiscoveryHttpClient extends JazzHttpClient {

    private final IOAuthImplicitKeyService implicitKeyService;
    private final String componentId;
    /**
     * Three minutes in milliseconds: 3 × 60 × 1000 = 180000.
     */
    private static int SO_TIMEOUT = 3 * 60 * 1000;

    public DiscoveryHttpClient(IOAuthImplicitKeyService implicitKeyService, String componentId) {
        // Set the socket timeout so that httpclient doesn't block forever, e.g. when one of the
        // downstream applications is offline.
        HttpParams params = getParams();
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        this.implicitKeyService = implicitKeyService;
        this.componentId = componentId;
    }

    public HttpContext getHttpContext(String authenticatedUserId) throws TeamRepositoryException, URISyntaxException, OAuthException,
            IOException, HttpException {
        // The user id is stored under CTX_PARAM_USERID, which is the only place
        // executeLocalRequest looks for it.
        HttpContext context = createDefaultHttpContext();
        context.setAttribute(DiscoveryHttpClient.CTX_PARAM_USERID, authenticatedUserId);
        return context;
    }

    private static final String CTX_PARAM_USERID = "com.ibm.team.repository.discovery.userid";

    public HttpResponse executeLocalRequest(HttpUriRequest request, HttpContext context) throws OAuthException, IOException,
            URISyntaxException {
        // The cross-site request flag is cleared for this signed call, and the finally block
        // restores the earlier value so that a thrown exception does not leave the flag cleared.
        Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
        try {
            final String userId = (String) context
                .getAttribute(DiscoveryHttpClient.CTX_PARAM_USERID);
            // get OAuth access token from the implicit key service
            IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = implicitKeyService.getKeyAndSecret(componentId, userId);
            OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
            // The access token is looked up by the consumer key, so the key and secret are fetched
            // first. The token is then paired with the consumer secret, and no body hash is added.
            String token = implicitKeyService.getAccessToken(keyAndSecret.key, userId);
            OAuthAccessToken accessToken = new OAuthAccessToken(token, keyAndSecret.secret);
            OAuthHelper.addAuthorizationHeader(request, null, consumerProperties, accessToken, false/* useBodyHash */);
            // The context is not passed to this call; here it serves only to supply the user id.
            return super.execute(request);
        } finally {
            SecurityHelper.setCouldBeSCRFAttack(oldValue);
        }
    }

    public HttpResponse getResource(String location, String eTag, HttpContext context) throws IOException, URISyntaxException {

        HttpResponse response = null;
        /**
         * Send an HTTP GET for application catalogs, else implement a file: URL handler inline
         */
        URL url = new URL(location);
        if (url.getProtocol().equals("file")) {
            URLConnection connection = url.openConnection();
            connection.setDoInput(true);
            response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
            // A content length the connection does not know is passed through unchanged. The eTag
            // argument is not consulted for file URLs, so the file is always returned in full with
            // status 200.
            InputStreamEntity entity = new InputStreamEntity(connection.getInputStream(), connection.getContentLength());
            entity.setContentType("application/rdf+xml; charset=UTF-8");
            response.setEntity(entity);
            long lastModified = connection.getLastModified();
            // A last-modified time of 0 means unknown and adds no ETag; any other value is sent as
            // the ETag in milliseconds.
            if (lastModified != 0) {
                response.addHeader("ETag", Long.toString(lastModified));
            }
        } else {
            HttpUriRequest request = new JfsGet(location, "application/rdf+xml");
            // When an ETag from an earlier fetch is given, If-None-Match lets the server answer
            // that the catalog is unchanged instead of sending it again.
            if (eTag != null) {
                request.setHeader("If-None-Match", eTag);
            }
            response = super.execute(request, context);

        }
        return response;
    }

}
