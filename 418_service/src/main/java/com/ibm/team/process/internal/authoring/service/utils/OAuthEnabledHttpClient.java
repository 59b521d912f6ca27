/*
 * Sends requests through one static HttpClientService backed by one static HttpCache, so all
 * instances share the cache and the service. When both the consumer and the access token are set,
 * each request gets an OAuth Authorization header before it is sent. OAuthHelper checks every
 * response for OAuth errors. The IHttpClient send takes the target host from an absolute request
 * URI and delegates. Callers release each response through finalizeResponse, which uses the same
 * shared service.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.http.client.IHttpClientService;
import com.ibm.team.http.client.impl.HttpClientService;
import com.ibm.team.jfs.app.cache.CommonCache;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.cache.HttpCache;
import com.ibm.team.jfs.app.http.cache.IHttpCacheService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.process.internal.jfs.IHttpClient;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class OAuthEnabledHttpClient implements IHttpClient {
    
    /**
     * Shared by all instances and exposed through getHttpCacheService.
     */
    private static IHttpCacheService httpCache = new HttpCache(new CommonCache());

    private static final IHttpClientService HTTP_CLIENT_SERVICE = new HttpClientService(httpCache);
    
    private OAuthConsumerProperties consumer;

    /**
     * Protected, so subclasses can assign the token after construction.
     */
    protected OAuthAccessToken accessToken;
    
    /**
     * Leaves the consumer and the token null, so requests are sent without an Authorization
     * header.
     */
    public OAuthEnabledHttpClient() {
        super();
    }

    public OAuthEnabledHttpClient(OAuthConsumerProperties consumer, OAuthAccessToken accessToken) {
        super();
        this.consumer = consumer;
        this.accessToken = accessToken;
    }

    public HttpResponse send(HttpHost httpHost, HttpRequest httpRequest) 
    throws HttpException, IOException, URISyntaxException, JfsHttpException {
        // Signing is skipped when the request, the token or the consumer is null; the request
        // still goes out unsigned.
        if (httpRequest != null && accessToken != null && consumer != null) {
            OAuthHelper.addAuthorizationHeader(httpRequest, httpHost, consumer, accessToken, false);
        }
                
        HttpResponse httpResponse = getHttpClientService().send(httpHost, httpRequest);
        
        // Runs on every response, whether the request was signed or not.
        OAuthHelper.checkResponseForOAuthErrors(httpResponse);

        return httpResponse;
    }
    
    public void finalizeResponse(HttpResponse httpResponse) throws IOException {
        getHttpClientService().finalizeResponse(httpResponse);
    }
    
    public IHttpCacheService getHttpCacheService() {
        return httpCache;
    }

    private static IHttpClientService getHttpClientService() {
        return HTTP_CLIENT_SERVICE;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.jfs.IHttpClient#send(org.apache.http.client.methods.HttpUriRequest)
     */
    @Override
    public HttpResponse send(HttpUriRequest request) throws HttpException, IOException {
        HttpHost httpHost = null;
        URI uri = request.getURI();
        // A relative URI leaves the host null. For an absolute URI with no explicit port, getPort
        // returns -1, which HttpHost treats as the default port of the scheme.
        if (uri.isAbsolute()) {
            httpHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
        }
        try {
            return send(httpHost, request);
        } catch (URISyntaxException e) {
            throw new HttpException(e.getMessage(), e);
        }
        
    }
}
