/*
 * Runs the OAuth request-token flow against the provider described by a Config, then makes signed
 * calls on a user's behalf. authorize either exchanges a request token the incoming request
 * already carries, or obtains a new one. In that second case it approves the token by posting the
 * authorization page with the user's own Cookie header, reads the authorized token back from the
 * 302 Location, and exchanges it for an access token. executeAsUser signs a GET or POST with that
 * access token using HMAC-SHA1 through net.oauth. It sends the call over the Config's shared
 * client via a fresh GitAuthHttpClient, whose stored status and body become the returned response.
 * Failures there become TeamRepositoryException objects carrying an HTTP status code.
 */
package com.ibm.team.git.auth.internal;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.util.JSONUtil;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;
import net.oauth.OAuthServiceProvider;
import net.oauth.client.OAuthClient;

import org.apache.commons.logging.Log;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;

public abstract class GitOAuthHelper {
    
    private static final Log _trace = GitCommonPlugin.getComponentLogger();
    
    public static OAuthAccessToken authorize(HttpServletRequest servletRequest, HttpServletResponse servletResponse, Config config) throws IOException {

        try {
            // The servlet request is converted to an Apache HttpRequest so OAuthHelper can read
            // OAuth parameters and headers from it.
            HttpRequest request = HttpTransformUtil.createHttpRequest(servletRequest.getSession().getServletContext(), servletRequest, servletResponse, new BasicHttpParams());

            // continue a user authorizing a request token:
            if(OAuthHelper.hasAuthorizedRequestToken(request)) {
                // the request already carries an authorized request token,
                // so exchange it for an access token for future calls
                OAuthRequestToken requestToken = OAuthHelper.getAuthorizedRequestTokenFromRequest(request);

                OAuthAccessToken accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(
                        config.getOAuthProviderProperties(),
                        config.getOAuthConsumerProperties(),
                        requestToken);

                _trace.debug("GitAuthorizeService.authorize(): has authorized token; sending it");

                return accessToken;
            }
            
            // authorizeUser returns the Location of the approval redirect, or null when any step
            // before it fails.
            String reqTokenkUrl = authorizeUser(request, config.getOAuthProviderProperties(), config.getOAuthConsumerProperties());
            if(reqTokenkUrl == null) {
                _trace.error("GitAuthorizeService.authorize(): error retrieving request token url");
                return null;
            }

            // read the authorized request token from the redirect location
            HttpRequest tokenRequest = new BasicHttpRequest("GET", reqTokenkUrl);
            // A null token means no authorized request token could be read from the redirect URL.
            OAuthRequestToken requestToken = OAuthHelper.getAuthorizedRequestTokenFromRequest(tokenRequest);
            if(requestToken == null) {
                _trace.error("GitAuthorizeService.authorize(): error retrieving request token");
                return null;
            }

            OAuthAccessToken accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(config.getOAuthProviderProperties(), config.getOAuthConsumerProperties(), requestToken);
            return accessToken;
        } catch (Exception e) {
            // Every exception, including those from token exchange, is logged and rethrown wrapped
            // in an IOException; the null returns above report a failed step without an exception.
            _trace.error("GitOAuthHelper.authorize(): exception", e);
            IOException ioE = new IOException(e);
            throw ioE;
        }
    }
    
    private static String authorizeUser(HttpRequest request, OAuthProviderProperties provider, OAuthConsumerProperties consumer) throws IOException, URISyntaxException {
        
        OAuthRequestToken newToken = null;

        newToken = OAuthHelper.getNewRequestTokenFromProvider(provider, consumer);

        if(newToken != null) {
            // The return address put into the authorization URL is the URI of the incoming
            // request, taken from its request line.
            String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(provider, request.getRequestLine().getUri(), newToken);
            
            // The user's Cookie header is reused so the provider receives the approval POST with
            // the same session as the incoming request.
            final String cookieValue = request.getFirstHeader("Cookie").getValue();
            if (isValid(cookieValue)) {
                return fetchAndSubmitForm(authorizationURL, cookieValue);
            } else {
                _trace.error("GitAuthorizeService.authorizeUser(): invalid token");               
            }
        }

        _trace.error("GitAuthorizeService.authorizeUser(): authorize failed");
        return null;
    }

    /**
     * Checks the cookie value against a whitelist pattern and rejects encoded or raw
     * line breaks and null characters.
     * @param cookieValue
     * @return true if it passes both tests. 
     *         false if Any of the test fails.
     */
    private static boolean isValid(final String cookieValue){
        final Pattern whitelistPatern = Pattern.compile("[ \\w=%;]*");
        final Pattern blacklistPatern = Pattern.compile("%0a|%0d|\n|\r|\0");
        final Matcher wlMatcher = whitelistPatern.matcher(cookieValue);
        final Matcher blMatcher = blacklistPatern.matcher(cookieValue);
        // A value passes when the whitelist pattern finds a match and none of the blacklisted
        // sequences (encoded or raw line feed or carriage return, or NUL) appears; for example
        // "a=b%0d" fails on %0d.
        if (wlMatcher.find() && !blMatcher.find()) {
            return true;
        }
        return false;
    }
    
    private static String fetchAndSubmitForm(String authorizationURL, String cookie) throws ClientProtocolException, IOException{
        final JazzHttpClient client = new JazzHttpClient();
        // authorize=true is appended after an ampersand as an extra query parameter; a 302 answer
        // is taken as approval.
        final HttpUriRequest authRequest = new HttpPost(authorizationURL+"&authorize=true");
        authRequest.setHeader("Cookie", cookie);
        final HttpResponse response  = client.execute(authRequest);
        // Any status other than 302 yields null, which authorizeUser passes back to authorize as a
        // failure.
        if (302 == response.getStatusLine().getStatusCode()){
            return response.getFirstHeader("Location").getValue();
        }
        return null;
    }
  
    public static HttpResponse executeAsUser(OAuthAccessToken accessToken, Config config, String  serviceURL, String httpMethod, 
            Collection<? extends Map.Entry<String,String[]>> params, Collection<? extends Map.Entry<String,String>> headers) 
                    throws TeamRepositoryException {

        // A missing token is reported as 400 before any request is built.
        if (accessToken == null) {
            throw getError(HttpServletResponse.SC_BAD_REQUEST, Messages.GitOAuthHelper_1, null);
        }
        
        // Only GET and POST are allowed, compared case-sensitively; anything else, including
        // "get", is rejected as 501.
        if (!httpMethod.equals("GET") && !httpMethod.equals("POST")) {
            throw getError(HttpServletResponse.SC_NOT_IMPLEMENTED, Messages.GitOAuthHelper_2, null);
        }
        
        OAuthConsumerProperties consumerProps = config.getOAuthConsumerProperties();
        OAuthProviderProperties providerProps = config.getOAuthProviderProperties();
        
        OAuthServiceProvider serviceProvider = new OAuthServiceProvider(providerProps.requestTokenURL,
                                                                        providerProps.userAuthorizationURL,
                                                                        providerProps.accessTokenURL);
        
        // No callback URL is given; signing needs only the key, the secret and the provider
        // endpoints.
        OAuthConsumer consumer = new OAuthConsumer(null,
                                                   consumerProps.consumerKey,
                                                   consumerProps.consumerSecret, 
                                                   serviceProvider);
        
        OAuthAccessor accessor = new OAuthAccessor(consumer);
        
        accessor.accessToken = accessToken.token;
        accessor.tokenSecret = accessToken.secret;
        
        // Requests are signed with HMAC-SHA1, which combines the consumer secret with the token
        // secret set just above.
        consumer.setProperty(net.oauth.OAuth.OAUTH_SIGNATURE_METHOD, net.oauth.OAuth.HMAC_SHA1);

        // A fresh adapter per call keeps its stored status and body apart from other calls, while
        // the underlying JazzHttpClient is the one shared through Config.
        GitAuthHttpClient authHttpClient = new GitAuthHttpClient(config.getJazzHttpClient());
        
        try {
            // The message starts with no parameters; the caller's params and headers go in before
            // the OAuth ones, so signing covers them.
            OAuthMessage message = new OAuthMessage(httpMethod, serviceURL, null);
            
            addParameters(params, message);
            addHeaders(headers, message);
            
            // add the OAuth parameters required for signing
            message.addRequiredParameters(accessor);
            
            OAuthClient client = new OAuthClient(authHttpClient);
            
            // With AUTHORIZATION_HEADER style the OAuth parameters travel in the Authorization
            // header; invoke fills the adapter's status and result as a side effect, and error
            // responses surface as OAuthProblemException.
            client.invoke(message, OAuthClient.ParameterStyle.AUTHORIZATION_HEADER);
            
            // The returned response is rebuilt from the adapter's stored status line and body
            // text, encoded as UTF-8, not from the live HTTP response.
            HttpResponse response = new BasicHttpResponse(authHttpClient.getResponseStatus());
            String result = authHttpClient.getResponseResult();
            response.setEntity(new StringEntity(result, org.apache.http.protocol.HTTP.UTF_8));
            
            return response;
        } catch (OAuthException e) {
            _trace.error("GitAuthorizeService.executeAsUser(): exception", e);
            if (e instanceof OAuthProblemException) {
                OAuthProblemException ape = (OAuthProblemException) e;
                
                _trace.error("GitAuthorizeService.executeAsUser(): OAuth problem exception", ape);
                // The provider's status code and the body of the error response are used, so the
                // caller sees the remote failure.
                throw getError(ape.getHttpStatusCode(), authHttpClient.getResponseResult(), ape);
            }
            throw getError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, authHttpClient.getResponseResult(), e);
        } catch (Exception e) {
            _trace.error("GitAuthorizeService.executeAsUser(): un-anticipated exception", e);
            // For other failures there may be no response body, so the exception message becomes
            // the error text.
            throw getError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage(), e);
        }
    }
    
    /**
     * Tries to extract an error message from the text as JSON through JSONUtil; if that throws,
     * the raw text is used. The status code is attached as the exception's data, and the cause is
     * set only when one is given.
     */
    private static TeamRepositoryException getError(int statusCode, String message, Exception e) {
        String responseResult;
        try {
            responseResult = JSONUtil.getErrorMessage(message);
        } catch (Exception ex) {
            responseResult = message;
        }
        final TeamRepositoryException ex = new TeamRepositoryException(responseResult);
        ex.setData(statusCode);
        if (e != null) {
            ex.initCause(e);
        }
        return ex;
    }

    private static void addHeaders(Collection<? extends Map.Entry<String,String>> headers, OAuthMessage message) {
        if (headers == null) {
            return;
        }
        
        // Entries are appended, so a header already on the message, or repeated in the collection,
        // is sent more than once.
        message.getHeaders().addAll(headers);
    }

    private static void addParameters(Collection<? extends Map.Entry<String,String[]>> params, OAuthMessage message) {
        if (params == null) {
            return;
        }
        // Each array value becomes its own parameter under the same key: key q with values
        // {"a","b"} adds q=a and then q=b, and an empty array adds nothing.
        for (Map.Entry<String,String[]> entry : params) {
            String key = entry.getKey();
            for (String value : entry.getValue()) {
                message.addParameter(key, value);
            }
        }
    }
}
