package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.client.JazzHttpClientParams;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class OAuthEnabledHttpClient {

    /**
     * One client is created at class load and shared by every instance, so its connection pool and
     * parameters are common to all callers.
     */
    private static final JazzHttpClient  JAZZ_HTTP_CLIENT = new JazzHttpClient();
    static {
        // Caching is switched on once for the shared client, so it applies to every request sent
        // through any instance.
        JazzHttpClientParams.setHttpCachingEnabled(JAZZ_HTTP_CLIENT.getParams(), true);
    }

    private OAuthConsumerProperties      fConsumer;
    private OAuthAccessToken             fAccessToken;

    public OAuthEnabledHttpClient() {
        // Without a consumer and access token, requests submitted to send() will not have
        // any OAuth header added, which may or may not succeed depending upon the request
        // and the server targeted.
    }

    /**
     * Neither argument is checked, and a null for either one makes send() skip the OAuth header.
     */
    public OAuthEnabledHttpClient(OAuthConsumerProperties consumer, OAuthAccessToken token) {
            fConsumer = consumer;
            fAccessToken = token;
    }

    /**
     * Send the request with the shared Jazz http client, checking for OAuth errors in the response.
     * <p>
     * <i>Clients must call finalizeResponse() to release the underlying connection
     * back to the connection pool or the system may run out of connections</i>
     * </p>
     * 
     * @param host the target host
     * @param request the request to send
     * @param addSecretAsParam passed on to the OAuth helper when adding the authorization header
     * @return HttpResponse from executing the request
     * @throws HttpException
     * @throws IOException
     * @throws URISyntaxException
     * @throws JfsHttpException
     */
    public HttpResponse send(HttpHost host, HttpRequest request,
            boolean addSecretAsParam) throws HttpException, IOException, URISyntaxException,
            JfsHttpException {
        // The header is added only when the request, consumer and token are all non-null.
        // Otherwise the request goes out unsigned.
        if (request != null && fAccessToken != null && fConsumer != null) {
            OAuthHelper.addAuthorizationHeader(request, host, fConsumer, fAccessToken,
                    addSecretAsParam);
        }

        HttpResponse response;
        response = getJazzHttpClient().execute(host, request);
        OAuthHelper.checkResponseForOAuthErrors(response);
        // Do not finalize the response here.  Clients must call finalizeResponse() to release the underlying connection.
        return response;
    }

    /**
     * Free the connection held by the HTTP response
     * 
     * @param response previously returned from send()
     * @throws IOException
     */
    public void finalizeResponse(HttpResponse response) throws IOException {
        // Call this once for each response returned by send(), so its connection goes back to the
        // shared pool.
        HttpResponseUtil.finalize(response);
    }

    /**
     * One client instance is created and reused for all requests.
     * 
     * @return a reusable instance of JazzHttpClient
     */
    private static JazzHttpClient getJazzHttpClient() {
        return JAZZ_HTTP_CLIENT;
    }
}
