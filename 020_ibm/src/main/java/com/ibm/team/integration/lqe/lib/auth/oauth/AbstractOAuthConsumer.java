/*
 * Carries out the consumer side of the OAuth 1.0 token exchange: it signs requests with the
 * net.oauth library and sends them through one Apache HttpClient per instance.
 * getNewRequestTokenFromProvider POSTs to the request token URL with an optional callback.
 * exchangeRequestTokenForAccessToken then POSTs the request token, its secret and the verifier to
 * the access token URL. Both calls build their Authorization header with
 * getAuthorizationHeaderInternal, require status 200 and read oauth_token and oauth_token_secret
 * from a form-encoded body. Message signing is serialized on one static lock shared by every
 * instance.
 */
package com.ibm.team.integration.lqe.lib.auth.oauth;

import com.ibm.team.integration.lqe.lib.httpclient.util.HttpClientUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class AbstractOAuthConsumer
{
    private static Log logger = LogFactory.getLog(OAuthConsumer.class);

    // we can reuse this object when we generate nonce
    private static Random randomNumberGenerator = new Random();

    // constants
    private static final String EMPTY_STRING = "";
    /**
     * Static, so message creation is serialized across all instances and threads, not just within
     * one consumer object.
     */
    private static final Object OAUTH_SIG_LOCK = new Object();

    private final static String OAUTH_CALLBACK = "oauth_callback";
    private final static String OAUTH_VERIFIER = "oauth_verifier";
    private final static String CONTENT_TYPE = "Content-Type";
    private static final String AUTHORIZATION = "Authorization";

    /**
     * One client per instance, reused by both token calls and visible to subclasses; its
     * connection manager is created by HttpClientUtil with a null argument.
     */
    protected final DefaultHttpClient httpClient;

    public AbstractOAuthConsumer()
    {
        httpClient = new DefaultHttpClient(HttpClientUtil.createConnectionManager(null), HttpClientUtil.getDefaultHttpParams());
    }

    // Member functions:

    /**
     * 
     * Builds the OAuth Authorization header for the given request, signed with the consumer's credentials.
     * 
     * For form encoded POST requests the form parameters are included in the signature; the request entity is
     * buffered so that it can still be sent.
     * 
     * @return the Authorization header value
     * @throws IOException
     * @throws URISyntaxException
     */
    protected String getAuthorizationHeaderInternal(HttpRequest request, String url, String httpMethod, OAuthConsumerProperties appProperties,
            String requestToken, String accessToken, String tokenSecret, boolean tokenSecretIsParameter, String callback, String verifier)
        throws IOException, URISyntaxException
    {
        // Any OAuthException from the library is rethrown as an IOException, with its message
        // appended directly to the text and no separator.
        try
        {
            // Every parameter collected here goes into the signed message, so any change to this
            // list changes the signature the provider checks.
            List<OAuth.Parameter> parameterList = new ArrayList<OAuth.Parameter>();

            // this parameter should be present for access token
            if (null == accessToken && null != requestToken)
            {
                // The token is sent only when no access token is given. Both token calls here pass
                // a null access token, so the request-token call sends no oauth_token and the
                // exchange call sends the request token.
                parameterList.add(new OAuth.Parameter(OAuth.OAUTH_TOKEN, requestToken));
            }

            // Added only with an access token and tokenSecretIsParameter set; both callers in this
            // class pass a null access token and false, so they never reach this branch.
            if (null != accessToken && null != tokenSecret && tokenSecretIsParameter)
            {
                parameterList.add(new OAuth.Parameter(OAuth.OAUTH_TOKEN_SECRET, tokenSecret));
            }
            if (null != callback)
            {
                parameterList.add(new OAuth.Parameter(OAUTH_CALLBACK, callback));
            }
            if (null != verifier)
            {
                parameterList.add(new OAuth.Parameter(OAUTH_VERIFIER, verifier));
            }

            // The nonce is nanoTime plus a random long, turned into a decimal string. For example,
            // 1000 + 42 gives "1042". An overflowing sum wraps to a negative value, which is still
            // a valid decimal string.
            parameterList.add(new OAuth.Parameter(OAuth.OAUTH_NONCE, (System.nanoTime() + randomNumberGenerator.nextLong()) + EMPTY_STRING));

            // Only POST requests that can carry a body are examined, and the method name must
            // match "POST" exactly.
            if (httpMethod.equals(HttpPost.METHOD_NAME) && request != null && request instanceof HttpEntityEnclosingRequest)
            {
                for (Header header : request.getHeaders(CONTENT_TYPE))
                {
                    // Lower-casing makes a header such as "Application/X-WWW-Form-Urlencoded"
                    // match as well.
                    String headerValue = header.getValue().toLowerCase();
                    if (OAuth.isFormEncoded(headerValue))
                    {
                        HttpEntityEnclosingRequest entityRequestOld = (HttpEntityEnclosingRequest)request;
                        HttpEntity orignalEntity = entityRequestOld.getEntity();
                        if (orignalEntity != null)
                        {
                            // Buffer the entity so it is repeatable
                            HttpEntity entity = new BufferedHttpEntity(orignalEntity);

                            String content = EntityUtils.toString(entity);
                            // Form fields join the signed parameters, because OAuth 1.0 includes
                            // the body parameters of form-encoded requests in the signature base
                            // string.
                            parameterList.addAll(OAuth.decodeForm(content));

                            // Reset the entity on the orginal request
                            entityRequestOld.setEntity(entity);
                        }
                        // Only the first form-encoded Content-Type header is used, even when the
                        // request has no entity.
                        break;
                    }
                }
            }

            // A new consumer and accessor are built on every call, so no token state carries over
            // between calls; no callback URL or service provider is set on them.
            OAuthConsumer consumer = new OAuthConsumer(null, appProperties.consumerKey, appProperties.consumerSecret, null);
            OAuthAccessor accessor = new OAuthAccessor(consumer);
            accessor.requestToken = requestToken;
            accessor.accessToken = accessToken;
            accessor.tokenSecret = tokenSecret;

            // DO NOT MESS WITH THIS CODE. the net.oauth library is thread unsafe!
            OAuthMessage request2;
            // Only message creation and signing happen inside the lock; the header is formatted
            // afterwards, outside it.
            synchronized (OAUTH_SIG_LOCK)
            {
                request2 = accessor.newRequestMessage(httpMethod, url, parameterList);
            }
            // A null realm means the header carries no realm parameter.
            return request2.getAuthorizationHeader(null);
        }
        catch (OAuthException ex)
        {
            throw new IOException("Exception building OAuth Authorization Header." + ex.getMessage());
        }
    }

    protected OAuthRequestToken getNewRequestTokenFromProvider(OAuthProviderProperties providerProperties, OAuthConsumerProperties appProperties,
        String callbackUrl) throws IOException, ClientProtocolException, URISyntaxException
    {

        // The request-token POST carries no token or secret, only the callback. A null callbackUrl
        // means no oauth_callback is sent.
        OAuthRequestToken requestTokenResponse = getToken(new HttpPost(providerProperties.requestTokenURL), appProperties, null, null, callbackUrl);
        logger.debug("Successfully received a new request token from:" + providerProperties.requestTokenURL);
        return requestTokenResponse;
    }

    private OAuthRequestToken getToken(HttpRequestBase request, OAuthConsumerProperties appProperties, String authorizedRequestToken,
            String tokenSecret, String callbackURL) throws IOException, ClientProtocolException, URISyntaxException
    {
        HttpResponse response = null;
        HttpHost target = null;
        URI uri = request.getURI();
        // A target host is built only for absolute URIs; for a relative URI the target stays null,
        // and the client must resolve the host itself.
        if (uri.isAbsolute())
        {
            target = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
        }
        String authorizationHeader = getAuthorizationHeaderInternal(request, uri.toString(), request.getMethod(), appProperties, authorizedRequestToken,
            null, tokenSecret, false, callbackURL, null);
        request.setHeader(AUTHORIZATION, authorizationHeader);

        try
        {
            response = httpClient.execute(target, request);
            int sc = response.getStatusLine().getStatusCode();
            // The body is read before the status is checked, so the entity is drained on error
            // responses too.
            String responseString = EntityUtils.toString(response.getEntity());
            if (sc != HttpStatus.SC_OK)
            {
                // Any status other than 200 throws, including other 2xx codes.
                throw new HttpResponseException(sc, response.getStatusLine().getReasonPhrase());
            }
            // With the body "oauth_token=ab&oauth_token_secret=cd" the token is "ab" and the
            // secret "cd". Other keys are ignored, a missing key leaves an empty string, and a
            // repeated key keeps its last value.
            List<OAuth.Parameter> decodedForm = OAuth.decodeForm(responseString);
            String token = EMPTY_STRING;
            String secret = EMPTY_STRING;
            for (OAuth.Parameter param : decodedForm)
            {
                if (param.getKey().equals(OAuth.OAUTH_TOKEN))
                {
                    token = param.getValue();
                }
                else
                {
                    if (param.getKey().equals(OAuth.OAUTH_TOKEN_SECRET))
                    {
                        secret = param.getValue();
                    }
                }
            }

            OAuthRequestToken tokenResponse = new OAuthRequestToken(token, secret);
            return tokenResponse;
        }
        finally
        {
            try
            {
                // Consuming the entity releases the connection back to the manager. Any exception
                // here is swallowed, including the one raised when execute failed and response is
                // still null, so the original exception propagates instead.
                EntityUtils.consume(response.getEntity()); // just make sure we always consume the entity!
            }
            catch (Exception e)
            {
            }
        }
    }

    protected IAccessToken exchangeRequestTokenForAccessToken(OAuthProviderProperties providerProperties, OAuthConsumerProperties appProperties,
            OAuthRequestToken requestToken) throws IOException, ClientProtocolException, URISyntaxException
    {
        // Returns the access token from getAccessToken unchanged.
        IAccessToken authorizedRequestToken = getAccessToken(providerProperties, appProperties, requestToken);
        return authorizedRequestToken;
    }

    /**
     * Exchanges the request token for an access token at the provider's access token URL.
     * 
     * @param providerProperties
     * @param appProperties
     * @param requestToken
     * @throws IOException
     * @throws URISyntaxException
     */
    private IAccessToken getAccessToken(OAuthProviderProperties providerProperties, OAuthConsumerProperties appProperties,
        OAuthRequestToken requestToken) throws IOException, ClientProtocolException, URISyntaxException
    {
        HttpResponse response = null;
        HttpRequestBase request = new HttpPost(providerProperties.accessTokenURL);
        HttpHost target = null;

        // sending access token request
        URI uri = request.getURI();
        if (uri.isAbsolute())
        {
            target = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
        }

        // Signs with the request token and its secret and sends the verifier as oauth_verifier; no
        // callback is sent on this step.
        String authorizationHeader = getAuthorizationHeaderInternal(request, uri.toString(), request.getMethod(), appProperties, requestToken.token, null,
            requestToken.secret, false, null, requestToken.verifier);
        request.setHeader(AUTHORIZATION, authorizationHeader);

        try
        {
            response = httpClient.execute(target, request);
            int sc = response.getStatusLine().getStatusCode();
            String responseString = EntityUtils.toString(response.getEntity());
            if (sc != HttpStatus.SC_OK)
            {
                throw new HttpResponseException(sc, response.getStatusLine().getReasonPhrase());
            }

            // The response is parsed the same way as in getToken: the last oauth_token and
            // oauth_token_secret win, and a missing value becomes an empty string.
            List<OAuth.Parameter> decodedForm = OAuth.decodeForm(responseString);
            String token = EMPTY_STRING;
            String secret = EMPTY_STRING;
            for (OAuth.Parameter param : decodedForm)
            {
                if (param.getKey().equals(OAuth.OAUTH_TOKEN))
                {
                    token = param.getValue();
                }
                else
                {
                    if (param.getKey().equals(OAuth.OAUTH_TOKEN_SECRET))
                    {
                        secret = param.getValue();
                    }
                }
            }

            IAccessToken accessTokenResponse = new OAuthAccessToken(token, secret);
            return accessTokenResponse;
        }
        finally
        {
            try
            {
                EntityUtils.consume(response.getEntity()); // just make sure we always consume the entity!
            }
            catch (Exception e)
            {
            }
        }
    }
}
