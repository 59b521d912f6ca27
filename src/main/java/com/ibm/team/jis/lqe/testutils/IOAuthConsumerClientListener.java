package com.ibm.team.jis.lqe.testutils;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Interface to allow clients to respond to particular loss cases in
 * the OAuth Consumer Client authentication process.
 * 
 *
 */
public interface IOAuthConsumerClientListener {
    /**
     * When form-based authentication is required, this custom will be
     * notified and passed the form-based response. A client then may
     * provide listeners with an HTTP request that will execute the
     * form-based authentication.
     * @param requestedUri the URI that triggered the authentication challenge
     * @param response the challenge response.
     * @return HTTP request for the client to execute to perform form-based authentication.
     */
    HttpUriRequest onFormAuthentication(URI requestedUri, HttpResponse response);
    
    /**
     * When OAuth authorization is required, this custom will be
     * notified and passed the OAuth authorization response. A client then may
     * provide listeners with an HTTP request that will execute the
     * OAuth authorization.
     * @param requestedUri the URI that triggered the authentication challenge
     * @param response the challenge response.
     * @return HTTP request for the client to execute to perform OAuth authorization.
     */
    HttpUriRequest onOAuthAuthorization(URI requestedUri, HttpResponse response);

    /**
     * When the access token has been acquired following a completed oauth dance, this method will be called. 
     * The cookie store will contain access_token and access_token_secret cookies, represented by a {@link OAuthAccessToken}.
     * This should be called and used after each successful call to {@link OAuthConsumerClientHelper#performOAuthChallenge}.
     * 
     * @param uri the URI that triggered the authentication challenge
     * @param cookieStore the cookie store
     */
    void onComplete(URI uri, CookieStore cookieStore);
    
}
