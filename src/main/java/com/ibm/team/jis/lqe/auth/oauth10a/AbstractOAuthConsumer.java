package com.ibm.team.jis.lqe.auth.oauth10a;

import com.ibm.team.integration.lqe.lib.auth.oauth.OAuthProviderProperties;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jis.lqe.http.HttpResponseUtil;
import com.ibm.team.jis.lqe.util.Constants;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.oauth.OAuth;
import net.oauth.OAuth.Parameter;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Base for OAuth 1.0a consumers. It fetches request and access tokens from a provider and builds
 * signed Authorization header values; subclasses drive the flow through the protected methods.
 */
public abstract class AbstractOAuthConsumer {
    private static Log logger = LogFactory.getLog(OAuthConsumer.class);
    private static Random randomNumberGenerator = new Random();

    private static final String OAUTH_CALLBACK = "oauth_callback";
    private static final String OAUTH_VERIFIER = "oauth_verifier";

    /**
     * Only the consumer key and secret sign this call. No token or token secret exists yet, so
     * both are passed as null.
     */
    protected OAuthRequestToken getNewRequestTokenFromProvider(OAuthProviderProperties provider, OAuthConsumerProperties consumer, String callback) throws IOException,
            ClientProtocolException, URISyntaxException {
        OAuthRequestToken token = getToken(new HttpPost(provider.requestTokenURL), consumer, null, null, callback); /*the callback is sent to the server and then sent back to us during the exchange*/
        logger.debug("Successfully received a new request token from:" + provider.requestTokenURL); //$NON-NLS-1$
        return token;
    }

    /**
     * Signs the request, sends it through the admin HTTP client and reads oauth_token and
     * oauth_token_secret from the form-encoded response body.
     */
    private OAuthRequestToken getToken(HttpRequestBase request, OAuthConsumerProperties consumer, String authorizedRequestToken, String tokenSecret, String callback)
            throws IOException, ClientProtocolException, URISyntaxException {
        HttpResponse response = null;
        HttpHost target = null;

        //Extract a destination for use in evaluating proxy, redirection, and authentication.
        //We need to do this because the OAuth signature-generating method needs an absolute URI,
        //but the Httpclient wants only the route information of target uri
        URI uri = request.getURI();
        // A relative URI leaves target null, so the request is executed without an explicit host.
        if (uri.isAbsolute()) {
            target = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
        }

        // The signature covers the full URI string and must be in the header before execute, or
        // the provider receives an unsigned request.
        String authorizationHeader = getAuthorizationHeaderInternal(request, uri.toString(), request.getMethod(), consumer, authorizedRequestToken, null, tokenSecret, false,
                callback, null);
        request.setHeader("Authorization", authorizationHeader);

        try {
            response = HttpClientManager.getAdminHttpClient().execute(target, request);

            int statusCode = response.getStatusLine().getStatusCode();
            String responseString = EntityUtils.toString(response.getEntity());

            if (statusCode != HttpStatus.SC_OK) {
                HttpErrorHandler.responseToException(response, null);
            }

            // A key missing from the body leaves its value as the empty string, not null. A
            // repeated key keeps its last value.
            List<OAuth.Parameter> decodedForm = OAuth.decodeForm(responseString);

            String token = ""; //$NON-NLS-1$
            String secret = ""; //$NON-NLS-1$
            for (Parameter param : decodedForm) {
                if (param.getKey().equals("oauth_token")) { //$NON-NLS-1$
                    token = param.getValue();
                } else if (param.getKey().equals("oauth_token_secret")) { //$NON-NLS-1$
                    secret = param.getValue();
                }
            }

            OAuthRequestToken tokenResponse = new OAuthRequestToken(token, secret);
            return tokenResponse;
        } finally {
            // Runs on success and on failure. If execute threw, response is still null here.
            HttpResponseUtil.finalize(response);
        }

    }

    /**
     * Given a request token, fetches an OAuth access token for the specified provider.
     * 
     * @param provider
     *            the OAuth provider from which the access token will be fetched.
     * @param consumer
     *            the OAuth consumer acting on behalf of the user
     * @param token
     *            the request token
     * @return the OAuth access token.
     * @throws IOException
     *             if an error happens accessing the OAuth provider.
     * @throws ClientProtocolException
     *             if the response from the OAuth provider could not be understood
     * @throws URISyntaxException
     */
    protected OAuthAccessToken exchangeRequestTokenForAccessToken(OAuthProviderProperties provider, OAuthConsumerProperties consumer, OAuthRequestToken token)
            throws IOException, ClientProtocolException, URISyntaxException {
        return getAccessToken(provider, consumer, token);
    }

    /**
     * Same exchange as getToken, but signed with the request token, its secret and its verifier.
     * The results land in an OAuthAccessToken.
     */
    private OAuthAccessToken getAccessToken(OAuthProviderProperties provider, OAuthConsumerProperties consumer, OAuthRequestToken requestToken) throws IOException,
            ClientProtocolException, URISyntaxException {
        HttpRequestBase request = new HttpPost(provider.accessTokenURL);
        HttpResponse response = null;
        HttpHost target = null;

        //Extract a destination for use in evaluating proxy, redirection, and authentication.
        //We need to do this because the OAuth signature-generating method needs an absolute URI,
        //but the Httpclient wants only the route information of target uri
        URI uri = request.getURI();
        if (uri.isAbsolute()) {
            target = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
        }

        String authorizationHeader = getAuthorizationHeaderInternal(request, uri.toString(), request.getMethod(), consumer, requestToken.token, null, requestToken.secret, false,
                null, requestToken.verifier);
        request.setHeader("Authorization", authorizationHeader);

        try {
            response = HttpClientManager.getAdminHttpClient().execute(target, request);

            int statusCode = response.getStatusLine().getStatusCode();
            String responseString = EntityUtils.toString(response.getEntity());

            if (statusCode != HttpStatus.SC_OK) {
                HttpErrorHandler.responseToException(response, null);
            }

            List<OAuth.Parameter> decodedForm = OAuth.decodeForm(responseString);

            String token = ""; //$NON-NLS-1$
            String secret = ""; //$NON-NLS-1$
            for (Parameter param : decodedForm) {
                if (param.getKey().equals("oauth_token")) { //$NON-NLS-1$
                    token = param.getValue();
                } else if (param.getKey().equals("oauth_token_secret")) { //$NON-NLS-1$
                    secret = param.getValue();
                }
            }

            return new OAuthAccessToken(token, secret);
        } finally {
            HttpResponseUtil.finalize(response);
        }

    }

    /**
     * Builds the Authorization header value for method and url. requestToken is sent as
     * oauth_token only when accessToken is null. tokenSecret becomes a parameter only with an
     * accessToken and addSecretAsParam set. A null callback or verifier is left out.
     */
    protected String getAuthorizationHeaderInternal(HttpRequest request, String url, String method, OAuthConsumerProperties consumer, String requestToken, String accessToken,
            String tokenSecret, boolean addSecretAsParam, String callback, String verifier) throws IOException, URISyntaxException {
        try {
            /*
             * Create parameters to be used to generate an authorization header
             */
            List<Parameter> parameters = new ArrayList<Parameter>();
            if (accessToken == null && requestToken != null) {
                parameters.add(new Parameter(OAuth.OAUTH_TOKEN, requestToken));
            }
            if (accessToken != null && tokenSecret != null && addSecretAsParam) {
                parameters.add(new Parameter(OAuth.OAUTH_TOKEN_SECRET, tokenSecret));
            }
            if (callback != null) {
                parameters.add(new Parameter(OAUTH_CALLBACK, callback));
            }
            if (verifier != null) {
                parameters.add(new Parameter(OAUTH_VERIFIER, verifier));
            }
            // The nonce is nanoTime plus a random long, as a decimal string. The sum may wrap past
            // Long.MAX_VALUE and come out negative, which is still a valid string.
            parameters.add(new Parameter(OAuth.OAUTH_NONCE, System.nanoTime() + randomNumberGenerator.nextLong() + "")); //$NON-NLS-1$

            /*
             * If the request is a POST with form-encoded data add the parameters to the signature. Else we only sign the
             * URL that is being requested.
             */
            if (method.equals(HttpPost.METHOD_NAME) && request != null && request instanceof HttpEntityEnclosingRequest) {
                Header[] contentType = HttpParseUtil.getContentType(request);
                for (Header header : contentType) {
                    String headerValue = header.getValue().toLowerCase();
                    if (OAuth.isFormEncoded(headerValue)) {
                        HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
                        HttpEntity originalEntity = enclosingRequest.getEntity();
                        if (originalEntity != null) {
                            // Buffering lets the content be read here and still be sent. The
                            // buffered copy replaces the original entity, because reading a
                            // streaming entity would consume it.
                            BufferedHttpEntity entity = new BufferedHttpEntity(originalEntity);
                            String content = EntityUtils.toString(entity);
                            parameters.addAll(OAuth.decodeForm(content));
                            enclosingRequest.setEntity(entity);
                        }
                        // Only the first form-encoded Content-Type header is used.
                        break;
                    }
                }
            }

            // The callback URL and service provider are left null; any callback travels as the
            // oauth_callback parameter added above.
            OAuthConsumer oauthConsumer = new OAuthConsumer(null, consumer.consumerKey, consumer.consumerSecret, null);
            OAuthAccessor accessor = new OAuthAccessor(oauthConsumer);
            accessor.requestToken = requestToken;
            accessor.accessToken = accessToken;
            accessor.tokenSecret = tokenSecret;

            OAuthMessage message = null;
            /* Don't calculate the oauth signature in parallel */
            synchronized (Constants.OAUTH_SIG_LOCK) {
                message = accessor.newRequestMessage(method, url, parameters);
            }
            // A null realm produces a header with no realm parameter.
            return message.getAuthorizationHeader(null);
        } catch (OAuthException ex) {
            // Wrap the OAuth exception to IOException so it can be handled generically.
            throw new IOException("Exception building OAuth Authorization Header." + ex.getMessage()); //$NON-NLS-1$
        }
    }

}
