/*
 * Sends requests for the current servlet user through one shared JazzHttpClient, carrying that
 * user's OAuth token and consumer properties in an HttpContext owned by each instance. The
 * constructor gets the token and consumer from LocalOAuthEnabledHttpClient and stores them in that
 * context. send executes with the context. If the token is rejected as invalid or expired, it gets
 * a new token once, updates the context and runs the request again. The servlet request, response
 * and service context are kept only for that second token request.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthTokenRequestFailedException;
import com.ibm.team.process.internal.jfs.IHttpClient;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

public class LocalHttpClient implements IHttpClient {

    /**
     * Request attribute that holds an explicitly given user id.
     */
    public static final String USER_ID_ATTRIBUTE_NAME = "com.ibm.team.process.authoring.userId"; //$NON-NLS-1$

    private HttpServletRequest httpServletRequest;

    private HttpServletResponse servletResponse;

    private IServiceContext serviceContext;

    /**
     * Built on first use and then shared by every instance; instances differ only in their
     * HttpContext.
     */
    private static JazzHttpClient httpClientSingleton;

    private static JazzHttpClient getHttpClient() {

        if (httpClientSingleton == null)
            httpClientSingleton = HttpClientBuilder.buildOAuthProviderClient();
        return httpClientSingleton;
    }

    private JazzHttpClient jazzHttpClient;

    private HttpContext httpContext;

    public LocalHttpClient(HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
        this(null, request, response, context);
    }
    
    /**
     * A null userId leaves the request attribute untouched. A non-null one is stored before the
     * token lookup, so it is already on the request when LocalOAuthEnabledHttpClient is called.
     */
    public LocalHttpClient(String userId, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {

        // save user id
        if (userId != null)
            request.setAttribute(USER_ID_ATTRIBUTE_NAME, userId);
        
        this.httpServletRequest = request;
        this.servletResponse = response;
        this.serviceContext = context;

        // get the current token
        OAuthAccessToken oAuthAccessToken = LocalOAuthEnabledHttpClient.getAccessToken(request, response, context);
        OAuthConsumerProperties consumer = LocalOAuthEnabledHttpClient.getConsumer(request, context);

        // set oAuth access token into the context
        jazzHttpClient = getHttpClient();
        // Each instance gets its own context, so the token and consumer set here apply only to
        // requests sent through this instance.
        httpContext = jazzHttpClient.createDefaultHttpContext();
        OAuthContextUtil.setOAuthAccessToken(httpContext, oAuthAccessToken);
        OAuthContextUtil.setOAuthConsumerProperties(httpContext, consumer);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ibm.team.process.internal.jfs.IHttpClient#send
     * (org.apache.http.client.methods.HttpUriRequest)
     */
    @Override
    public HttpResponse send(HttpUriRequest request) throws HttpException, IOException {
        // At most one retry is made. A second invalid-or-expired token error on the retried
        // request is passed to the caller.
        HttpResponse response;

        try {
            response = jazzHttpClient.execute(request, httpContext);
        } catch (OAuthInvalidOrExpiredTokenException e) {
            try {
                // one attempt to re-acquire the token
                OAuthAccessToken token = LocalOAuthEnabledHttpClient.acquireAccessToken(httpServletRequest, servletResponse, serviceContext);
                OAuthContextUtil.setOAuthAccessToken(httpContext, token);
            } catch (TeamRepositoryException e1) {
                // A failure to get a new token is reported as a 500 token request failure carrying
                // the original message.
                throw new OAuthTokenRequestFailedException(500, e1.getMessage());
            }

            // retry the request
            response = jazzHttpClient.execute(request, httpContext);
        }
        return response;
    }
}
