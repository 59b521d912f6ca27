package com.ibm.team.jfs.app.oauth;

import com.ibm.team.http.client.IHttpClientService;
import com.ibm.team.http.client.impl.HttpClientService;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuth;
import net.oauth.OAuth.Parameter;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.util.EntityUtils;

/**
 * A stateless, thread-safe, helper class with static methods to ease OAuth integration.
 * It is intended to be called pre & post the typical web oauth flows and to help construct and manage the
 * interactions between OAuth Consumers, Providers and the Authorization User Agent. 
 * 
 * This helper class supports 2 usage scenarios:
 * 
 * SCENARIO 1:
 * Where the OAuthHelper is used to obtain an access token on behalf of the Servlet (as the consumer).
 * The OAuthHelper can set the access token and its secret as cookies (by default ACCESS_TOKEN_COOKIE_NAME and
 * ACCESS_TOKEN_SECRET_COOKIE_NAME).
 * 
 * SCENARIO 2:
 * Where the OAuthHelper is used with an external OAuth manager that manages all the OAuth specific flows and
 * negotiations on behalf of the servlet (as consumer). 
 * In this case the OAuthHelper will be used only to build the appropriate Authorization headers: OAuthHelper.getAuthorizationHeader.
 */
public class OAuthHelper {
    private static Log logger = LogFactory.getLog(OAuthHelper.class);

    public final static String ACCESS_TOKEN_COOKIE_NAME = "jfs-oauth-access-token";
    public final static String ACCESS_TOKEN_SECRET_COOKIE_NAME = "jfs-oauth-access_token-secret";

    /** The names of the cookies that hold the access token and its secret by default. */
    public final static String JAF_ACCESS_TOKEN = ACCESS_TOKEN_COOKIE_NAME;
    public final static String JAF_ACCESS_TOKEN_SECRET = ACCESS_TOKEN_SECRET_COOKIE_NAME;

    public final static String AUTHORIZED_REQUEST_TOKEN_PARAM_NAME = "oauth_token";
    public final static String REQUEST_TOKEN_SECRET_PARAM_NAME = "request_token_secret";

    /**
     * Header name to retrieve a web oauth url from.
     */
    public static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url";
    
    /** OAuth does not require that signature method be passed in the request */
    private static final String DEFAULT_SIGNATUR_METHOD =  null; // don't include this in the auth header

    private static final String EMPTY = "";
    
    /**
     * Validate whether the cookies are set on a client to identify the access token has been received from a provider.
     * This can be used in a scenario where the OAuthHelper is used to obtain access tokens.
     * The cookies looked at are those of the default names, ACCESS_TOKEN_COOKIE_NAME and ACCESS_TOKEN_SECRET_COOKIE_NAME.
     * @param request must not be NULL
     * @return true if an access token and secret are found in the Cookie or Authorization Headers
     */
    static public boolean hasAccessToken(HttpRequest request){
        return hasAccessToken(request, null, null);
    }

    /**
     * Validate whether the cookies are set on a client to identify the access token has been received from a provider.
     * This can be used in a scenario where the OAuthHelper is used to obtain access tokens.
     * IF cookieKey is NULL this method will use the default key, ACCESS_TOKEN_COOKIE_NAME.
     * IF  cookieSecretKey is NULL this method will use the default key, ACCESS_TOKEN_SECRET_COOKIE_NAME.
     * @param request must not be NULL
     * @param cookieKey the name of the cookie
     * @param cookieSecretKey the name of the cookie
     * @return true if an access token and secret are found in the Cookie or Authorization Headers
     */
    static public boolean hasAccessToken(HttpRequest request, String cookieKey, String cookieSecretKey){
        OAuthAccessToken token = getAccessTokenFromRequest(request, cookieKey, cookieSecretKey);
        if(token != null) return true;
        return false;
    }
    
    /**
     * Validate whether the calling uri to the server contains the Jazz-specific call-back request parameters to identify an 
     *   authorized request token.
     * This can be used in a scenario where the OAuthHelper is used to obtain access tokens.
     * @param request must not be NULL
     * @return true if an authorized request token and the request token secret are found in the request uri
     */
    static public boolean hasAuthorizedRequestToken(HttpRequest request) throws URISyntaxException {
        OAuthRequestToken token = getAuthorizedRequestTokenFromRequest(request);
        if(token != null) return true;
        return false;
    }

    /**
     * Returns the authorized request token and secret IF START LINE in the request contains a query string with the parameters:
     * AUTHORIZED_REQUEST_TOKEN_PARAM_NAME, REQUEST_TOKEN_SECRET_PARAM_NAME where the token secret has been encoded.
     * This can be used in a scenario where the OAuthHelper is used to obtain access tokens.
     * @param request must not be NULL
     * @return the AuthorizedRequestToken
     * @throws IllegalArgumentException if the request is NULL
     * @throws URISyntaxException if the request start line does not produce a well formed uri
     */
    static public OAuthRequestToken getAuthorizedRequestTokenFromRequest(HttpRequest request) throws URISyntaxException {
        validateRequest(request);
        
        String requestTokenValue = EMPTY;
        String requestTokenSecret = EMPTY;
        URI uri = new URI(request.getRequestLine().getUri());
        
        List<Parameter> params = OAuth.decodeForm(uri.getRawQuery());
        for (Parameter param : params) {
            if (param.getKey().equals(AUTHORIZED_REQUEST_TOKEN_PARAM_NAME)) {
                requestTokenValue = param.getValue();
            }else if (param.getKey().equals(REQUEST_TOKEN_SECRET_PARAM_NAME)) {
                requestTokenSecret = param.getValue();
                if(requestTokenSecret != null && requestTokenSecret.indexOf(" ") != -1){
                    //This is not url decoded
                    requestTokenSecret = requestTokenSecret.replaceAll(" ", "+"); // <-- replace spaces (incorrectly decoded) with encoded '+' 
                }
            }
        }
        

        if(requestTokenValue != null && requestTokenValue.length() > 0 && requestTokenSecret != null && requestTokenSecret.length() > 0){
            return new OAuthRequestToken(requestTokenValue,requestTokenSecret);
        }
        return null;
    }

    /**
     * Returns the access token and secret found in the request, first from the cookies named
     * ACCESS_TOKEN_COOKIE_NAME and ACCESS_TOKEN_SECRET_COOKIE_NAME, otherwise from the
     * oauth_token and oauth_token_secret parameters of the Authorization headers.
     * 
     * This can be used in a scenario where the OAuthHelper is used to obtain access tokens.
     * 
     * @param request must not be NULL
     * @return the access token, or NULL if none is found
     * @throws IllegalArgumentException if the request is NULL
     */
    static public OAuthAccessToken getAccessTokenFromRequest(HttpRequest request){
        return getAccessTokenFromRequest(request, null, null);
    }

    /**
     * Returns the access token and secret found in the request, as
     * {@link #getAccessTokenFromRequest(HttpRequest)} does, the cookies being those named cookieKey and
     * cookieSecretKey (null or empty: the default names).
     * 
     * @param request must not be NULL
     * @return the access token, or NULL if none is found
     * @throws IllegalArgumentException if the request is NULL
     */
    static public OAuthAccessToken getAccessTokenFromRequest(HttpRequest request, String cookieKey, String cookieSecretKey){
        validateRequest(request);
        
        String tokenValue = EMPTY;
        String tokenSecret = EMPTY;
        
        //1. Try to pull the access tokens out of cookies, if they are valid then return them
        
        if(cookieKey == null || cookieKey.length() == 0){
            cookieKey = ACCESS_TOKEN_COOKIE_NAME;
        }
        tokenValue = getCookie(request, cookieKey);
        
        if(cookieSecretKey == null || cookieSecretKey.length() == 0){
            cookieSecretKey = ACCESS_TOKEN_SECRET_COOKIE_NAME;
        }
        tokenSecret = getCookie(request, cookieSecretKey);
        
        if(tokenValue != null && tokenValue.length() > 0 && tokenSecret != null && tokenSecret.length() > 0){
           return new OAuthAccessToken(tokenValue,tokenSecret);
        }
        
        // 2. Use the Authorization Header value and parse it.  This may be for either a request or access token.
        Header[] authHeaders = request.getHeaders("Authorization");
        for(Header authz : authHeaders){
            List<Parameter> params = OAuthMessage.decodeAuthorization(authz.getValue());
            for (Parameter p : params) {
                String key = p.getKey();
                if(OAuth.OAUTH_TOKEN.equalsIgnoreCase(key)){
                    tokenValue = p.getValue();
                }else if(OAuth.OAUTH_TOKEN_SECRET.equalsIgnoreCase(key)){
                    tokenSecret = p.getValue();
                }
            }
        }
                
        if(tokenValue != null && tokenValue.length() > 0 && tokenSecret != null && tokenSecret.length() > 0){
            return new OAuthAccessToken(tokenValue,tokenSecret);
        }
        
        return null;
    }
    
    /**
     * Requests and retrieves a new OAuth Request Token from a provider and returns the token as a 
     * OAuthRequestToken object containing a request token and token secret pair.
     * @param providerProperties must not be NULL and cannot have NULL or empty String values for any field
     * @param consumerProperties must not be NULL
     * @throws IOException if an error occurs retrieving the token from the provider
     * @throws URISyntaxException if the provider request token url is an invalid uri or it contains an invalid
     *           request parameter name or value.
     * @throws JfsHttpException if request token request fails
     * @throws IllegalArgumentException if any provider or consumer properties are NULL or empty.
     */
    static public OAuthRequestToken getNewRequestTokenFromProvider(OAuthProviderProperties providerProperties, OAuthConsumerProperties consumerProperties) throws IOException, URISyntaxException, JfsHttpException {
        validateProvider(providerProperties);
        validateConsumer(consumerProperties);
        
        HttpPost method = new HttpPost(providerProperties.requestTokenURL);
        OAuthRequestToken token = getToken(method, consumerProperties, null, null);
        logger.debug("Successfully received a new request token from:" + providerProperties.requestTokenURL);
        
        return token;
    }
    
    /**
     * Construct and return the proper Authorization URL redirect string based on the Provider settings and applicationURL.
     * Assumes the OAuth 'application flow' where the AuthorizationRequestToken has been obtained from the Provider previously.
     * 
     * This method includes valid OAuth request parameters as well as Jazz service specific parameters.
     * 
     * @param providerProperties the oauth provider properties for the authorization server
     * @param applicationURL the consumer URL value to be used in the authorization URL as a callback
     * @param authorizedRequestToken the token previously retrieved from the authorization server
     * @return the String representing the complete authorization URL string that will initiate the OAuth Authroization Flow for this 
     *         consumer. The User Agent will be redirected to this URL so the user can authorize access the resources located at the
     *         Provider.
     * @throws IOException is the format of the authorizationURL is malformed
     * @throws IllegalArgumentException if applicationURL, Token, TokenSecret are NULL or empty or the
     *         providerProperties are NULL or has invalid url fields. 
     */
    static public String buildAuthorizationRedirectURL(OAuthProviderProperties providerProperties, String applicationURL, OAuthRequestToken authorizedRequestToken) throws IOException{
        validateProvider(providerProperties);
        validateRequestToken(authorizedRequestToken);
        
        if(applicationURL == null || applicationURL.length() == 0){
            throw new IllegalArgumentException("applicationURL must not be null or empty");
        }
        
        //Add the request token secret to the callback url & rebuild the url with the params & string encode them.
        List<Parameter> params = OAuth.newList(new String[]{REQUEST_TOKEN_SECRET_PARAM_NAME, authorizedRequestToken.secret});
        StringBuilder callbackurl = new StringBuilder(applicationURL); 
        callbackurl.append(applicationURL.indexOf("?") < 0 ? '?' : '&'); //start the params list for the callback
        callbackurl.append(OAuth.formEncode(params));
        
        params = OAuth.newList(new String[]{OAuth.OAUTH_CALLBACK, callbackurl.toString(), OAuth.OAUTH_TOKEN, authorizedRequestToken.token});
        String authRedirectURL = OAuth.addParameters(providerProperties.userAuthorizationURL, params);
        
        return authRedirectURL;
    }
    
    /**
     * Exchange the AuthorizedRequestToken for a AccessToken retrieved from a provider and returns the token as a 
     * OAuthAccessToken object containing an access token and token secret pair.
     * @param providerProperties must not be NULL and cannot have NULL or empty String values for any field
     * @param consumerProperties must not be NULL
     * @param authorizedRequestToken the WebAuthorized request token to use as part of the AccessToken request.
     * @throws IOException if an error occurs retrieving the token from the provider
     * @throws URISyntaxException if the provider request token url is an invalid uri or it contains an invalid
     *           request parameter name or value.
     * @throws JfsHttpException if request access token request fails
     * @throws IllegalArgumentException if any provider or consumer properties are NULL or empty.
     */
    static public OAuthAccessToken exchangeRequestTokenForAccessToken(OAuthProviderProperties providerProperties, OAuthConsumerProperties consumerProperties, OAuthRequestToken authorizedRequestToken) throws IOException, URISyntaxException, JfsHttpException {
        validateProvider(providerProperties);
        validateConsumer(consumerProperties);
        validateRequestToken(authorizedRequestToken);
        
        HttpPost method = new HttpPost(providerProperties.accessTokenURL);
        OAuthRequestToken token = getToken(method, consumerProperties, authorizedRequestToken.token, authorizedRequestToken.secret);
        logger.debug("Successfully exchanged request token for access token from:" + providerProperties.accessTokenURL);
        
        return new OAuthAccessToken(token.token, token.secret);
    }
    
    /**
     * Sets cookies for the accessToken produced by exchangeRequestTokenForAccessToken.
     * @param response must not be null
     * @param accessToken must not be null
     */
    static public void setAccessTokenAsCookies(HttpResponse response, OAuthAccessToken accessToken, String tokenCookieName, String tokenSecretCoookieName){
        validateResponse(response);
        validateAccessToken(accessToken);
        String cookieKey = tokenCookieName;
        if(cookieKey == null || cookieKey.length() == 0){
            cookieKey = ACCESS_TOKEN_COOKIE_NAME;
        }
        setCookie(response, cookieKey, accessToken.token);
        
        String cookieSecretKey = tokenSecretCoookieName;
        if(cookieSecretKey == null || cookieSecretKey.length() == 0){
            cookieSecretKey = ACCESS_TOKEN_SECRET_COOKIE_NAME;
        }
        setCookie(response, cookieSecretKey, accessToken.secret);        
    }
    /**
     * Calculate and add the 'Authorization' header to the provided request using following input parameters: httpMethod, signatureBaseString 
     * 
     * This method will calculate the authorization header and add it to the request. Note that the passed in request object will
     * be mutated.
     * 
     * @param request must not be NULL
     * @param consumerProperties the credentials required by the consumer (usually an appweb application) for calculation the auth header
     * @param accessToken the credentials for the accessToken previously obtained from the Authorization server
     * @throws IOException is the format of the authorizationURL is malformed
     * @throws URISyntaxException if the request start line does not produce a well formed uri
     */
    static public void addAuthorizationHeader(HttpRequest request, OAuthConsumerProperties consumerProperties, OAuthAccessToken accessToken ) throws IOException, URISyntaxException{
        validateRequest(request);
        String url = request.getRequestLine().getUri();
        String httpMethod = request.getRequestLine().getMethod();
        String authorizationHeader = getAuthorizationHeaderInternal(request, url, httpMethod, consumerProperties, null, accessToken.token, accessToken.secret, false);
        request.addHeader("Authorization" , authorizationHeader);
    }

    /**
     * Calculate and add the 'Authorization' header to the provided request using following input parameters: httpMethod, signatureBaseString 
     * 
     * This method will calculate the authorization header and add it to the request. Note that the passed in request object will
     * be mutated.
     * 
     * @param request must not be NULL
     * @param consumerProperties the credentials required by the consumer (usually an appweb application) for calculation the auth header
     * @param accessToken the credentials for the accessToken previously obtained from the Authorization server
     * @param addSecretAsParam true -- the field oauth_token_secret will be included in addition to the standard OAuth parameters. false, the field will be omitted 
     * @throws IOException is the format of the authorizationURL is malformed
     * @throws URISyntaxException if the request start line does not produce a well formed uri
     */
    static public void addAuthorizationHeader(HttpRequest request, OAuthConsumerProperties consumerProperties, OAuthAccessToken accessToken, boolean addSecretAsParam ) throws IOException, URISyntaxException{
        validateRequest(request);
        String url = request.getRequestLine().getUri();
        String httpMethod = request.getRequestLine().getMethod();
        String authorizationHeader = getAuthorizationHeaderInternal(request, url, httpMethod, consumerProperties, null, accessToken.token, accessToken.secret, addSecretAsParam);
        request.addHeader("Authorization" , authorizationHeader);
    }

    /**
     * Calculate and add the 'Authorization' header to the provided request, as
     * {@link #addAuthorizationHeader(HttpRequest, OAuthConsumerProperties, OAuthAccessToken)} does, the signed URL being
     * the request's absolute URL: a request whose start line names only the path is taken to go to host.
     * 
     * @param request must not be NULL
     * @param host the host the request is sent to; may be NULL when the request's URI is absolute
     * @param consumerProperties the credentials required by the consumer for calculation the auth header
     * @param accessToken the credentials for the accessToken previously obtained from the Authorization server
     * @throws IOException is the format of the authorizationURL is malformed
     * @throws URISyntaxException if the request start line does not produce a well formed uri, or names only a path and
     *             host is NULL
     */
    static public void addAuthorizationHeader(HttpRequest request, HttpHost host, OAuthConsumerProperties consumerProperties, OAuthAccessToken accessToken) throws IOException, URISyntaxException{
        addAuthorizationHeader(request, host, consumerProperties, accessToken, false);
    }

    /**
     * Calculate and add the 'Authorization' header to the provided request, as
     * {@link #addAuthorizationHeader(HttpRequest, OAuthConsumerProperties, OAuthAccessToken, boolean)} does, the signed URL
     * being the request's absolute URL: a request whose start line names only the path is taken to go to host.
     * 
     * @param request must not be NULL
     * @param host the host the request is sent to; may be NULL when the request's URI is absolute
     * @param consumerProperties the credentials required by the consumer for calculation the auth header
     * @param accessToken the credentials for the accessToken previously obtained from the Authorization server
     * @param addSecretAsParam true -- the field oauth_token_secret will be included in addition to the standard OAuth parameters. false, the field will be omitted 
     * @throws IOException is the format of the authorizationURL is malformed
     * @throws URISyntaxException if the request start line does not produce a well formed uri, or names only a path and
     *             host is NULL
     */
    static public void addAuthorizationHeader(HttpRequest request, HttpHost host, OAuthConsumerProperties consumerProperties, OAuthAccessToken accessToken, boolean addSecretAsParam) throws IOException, URISyntaxException{
        validateRequest(request);
        String url = request.getRequestLine().getUri();
        if (!new URI(url).isAbsolute()) {
            if (host == null) {
                throw new URISyntaxException(url, "No host for a relative request URI"); //$NON-NLS-1$
            }
            url = host.toURI() + url;
        }
        String httpMethod = request.getRequestLine().getMethod();
        String authorizationHeader = getAuthorizationHeaderInternal(request, url, httpMethod, consumerProperties, null, accessToken.token, accessToken.secret, addSecretAsParam);
        request.addHeader("Authorization" , authorizationHeader);
    }

    /**
     * Calculate and return the 'Authorization' header value string using following input parameters: httpMethod, uri from the request
     * 
     * The OAuthHelper generates an OAuth Base String from the parameters to hash & sign using the consumer properties and access credentials..
     * The nonce is randomly generated in this process. 
     * 
     * @param url the url string to sign as part of the authorization header calculation.
     * @param httpMethod "GET" or "POST"
     * @param consumerProperties must not be NULL
     * @param accessToken must not be NULL
     * @return the string value of the Authorization Header
     */ 
    static public String getAuthorizationHeader(String url, String httpMethod, OAuthConsumerProperties consumerProperties, OAuthAccessToken accessToken ) throws IOException, URISyntaxException{
        validateConsumer(consumerProperties);
        validateAccessToken(accessToken);
        String authorizationHeader = getAuthorizationHeaderInternal(null, url, httpMethod, consumerProperties, null, accessToken.token, accessToken.secret, false);
        return authorizationHeader;
    }

    /**
     * Calculate and return the 'Authorization' header value string using following input parameters: httpMethod, signatureBaseString 
     * 
     * The OAuthHelper generates an OAuth Base String from the parameters to hash & sign using the consumer properties and access credentials..
     * The nonce is randomly generated in this process. 
     * 
     * @param request used to include a form encoded POST body in the signature, may be NULL
     * @param consumerProperties must not be NULL
     * @param accessToken must not be NULL
     * @return the string value of the Authorization Header
     */ 
    static public String getAuthorizationHeader(HttpRequest request, String url, String httpMethod, OAuthConsumerProperties consumerProperties, OAuthAccessToken accessToken) throws IOException, URISyntaxException{
        validateConsumer(consumerProperties);
        validateAccessToken(accessToken);
        String authorizationHeader = getAuthorizationHeaderInternal(request, url, httpMethod, consumerProperties, null, accessToken.token, accessToken.secret, false);
        return authorizationHeader;
    }

    /**
     * Calculate and return the 'Authorization' header value string using following input parameters: httpMethod, signatureBaseString 
     * 
     * The OAuthHelper generates an OAuth Base String from the parameters to hash & sign using the consumer properties and access credentials..
     * The nonce is randomly generated in this process. 
     * 
     * @param request used to include a form encoded POST body in the signature, may be NULL
     * @param consumerProperties must not be NULL
     * @param accessToken must not be NULL
     * @param addSecretAsParam true -- the field oauth_token_secret will be included in addition to the standard OAuth parameters. false, the field will be omitted 
     * @return the string value of the Authorization Header
     */ 
    static public String getAuthorizationHeader(HttpRequest request, String url, String httpMethod, OAuthConsumerProperties consumerProperties, OAuthAccessToken accessToken, boolean addSecretAsParam) throws IOException, URISyntaxException{
        validateConsumer(consumerProperties);
        validateAccessToken(accessToken);
        String authorizationHeader = getAuthorizationHeaderInternal(request, url, httpMethod, consumerProperties, null, accessToken.token, accessToken.secret, addSecretAsParam);
        return authorizationHeader;
    }


    
    /**
     * Sets cookies for the accessToken produced by exchangeRequestTokenForAccessToken.
     * @param response must not be null
     * @param accessToken must not be null
     * @param path the cookie path
     */
    static public void setAccessTokenAsCookies(HttpResponse response, OAuthAccessToken accessToken, String tokenCookieName, String tokenSecretCookieName, String path){
        validateResponse(response);
        validateAccessToken(accessToken);
        String cookieKey = tokenCookieName;
        if(cookieKey == null || cookieKey.length() == 0){
            cookieKey = ACCESS_TOKEN_COOKIE_NAME;
        }
        CookieUtil.setCookieHeader(response, cookieKey, accessToken.token, path, null);

        String cookieSecretKey = tokenSecretCookieName;
        if(cookieSecretKey == null || cookieSecretKey.length() == 0){
            cookieSecretKey = ACCESS_TOKEN_SECRET_COOKIE_NAME;
        }
        CookieUtil.setCookieHeader(response, cookieSecretKey, accessToken.secret, path, null);
    }
    
    /**
     * Sets cookies for the accessToken produced by exchangeRequestTokenForAccessToken.
     * @param response must not be null
     * @param accessToken must not be null
     * @param path the cookie path
     */
    static public void setAccessTokenAsCookies(HttpServletResponse response, OAuthAccessToken accessToken, String tokenCookieName, String tokenSecretCookieName, String path){
        validateResponse(response);
        validateAccessToken(accessToken);
        String cookieKey = tokenCookieName;
        if(cookieKey == null || cookieKey.length() == 0){
            cookieKey = ACCESS_TOKEN_COOKIE_NAME;
        }
        CookieUtil.setCookieHeader(response, cookieKey, accessToken.token, path, null);

        String cookieSecretKey = tokenSecretCookieName;
        if(cookieSecretKey == null || cookieSecretKey.length() == 0){
            cookieSecretKey = ACCESS_TOKEN_SECRET_COOKIE_NAME;
        }
        CookieUtil.setCookieHeader(response, cookieSecretKey, accessToken.secret, path, null);
        
    }    
    
    /**
     * Checks to see if a response from the server should be intepreted as an oauth authorization error.  This will check the HTTP status 
     * codes 401 and 400 as well as the header "WWW-Authenticate" for oauth_problem="problem".  If any of these match this
     * method will throw the matching exception.
     * 
     * If an exception is thrown, this will mean one of the following has been determined to be the source of the error:
     * 1. HTTP Status 401 and these oauth_problems: invalid_consumer_key, signature_invalid, invalid_expired_token,
     *    invalid_used_nonce, token_not_authorized
     * 2. HTTP Status 400 and these oauth_problems: version_rejected, parameter_absent, parameter_rejected, timestamp_refused, 
     *    signature_method_rejected
     * 
     * If the oauth_problem returned from a response is not recognized this method will do nothing.
     *   
     * @param response the HttpResponse to detect errors in. Callers should then consume the response and throw the appropriate Exception.
     * @throws OAuthInvalidConsumerKeyException if the HTTP status is 401 and the WWW-Authenticate header is oauth_problem="invalid_consumer_key"
     * @throws OAuthInvalidSignatureException  if the HTTP status is 401 and the WWW-Authenticate header is oauth_problem="signature_invalid"
     * @throws OAuthInvalidOrExpiredTokenException  if the HTTP status is 401 and the WWW-Authenticate header is oauth_problem="invalid_expired_token"
     * @throws OAuthUnauthorizedException if the HTTP status is 401 and the WWW-Authenticate header is oauth_problem="invalid_used_nonce" or "token_not_authorized"
     * @throws OAuthBadRequestException if the HTTP status is 400 and the WWW-Authenticate header calls out a problem
     */
    static public void checkResponseForOAuthErrors(HttpResponse response) throws OAuthRequestException {
        validateResponse(response);
        
        int statusCode = response.getStatusLine().getStatusCode();
        String problem = getOAuthProblemString(response);
        String message = buildExceptionMessage(response);
        
        if(statusCode == HttpServletResponse.SC_UNAUTHORIZED) {
            if(problem.equalsIgnoreCase("invalid_consumer_key")) {
                throw new OAuthInvalidConsumerKeyException();
            } else if(problem.equalsIgnoreCase("signature_invalid")) {
                throw new OAuthInvalidSignatureException();
            } else if(problem.equalsIgnoreCase("invalid_expired_token")) {
                throw new OAuthInvalidOrExpiredTokenException();
            } else if(problem.equalsIgnoreCase("invalid_used_nonce") || problem.equalsIgnoreCase("token_not_authorized")) {
                throw new OAuthUnauthorizedException(statusCode, message);
            } 
        } else if(statusCode == HttpServletResponse.SC_BAD_REQUEST) {
            if(problem.equalsIgnoreCase("version_rejected") || problem.equalsIgnoreCase("parameter_absent") || problem.equalsIgnoreCase("parameter_rejected") || problem.equalsIgnoreCase("timestamp_refused") || problem.equalsIgnoreCase("signature_method_rejected")){
                throw new OAuthBadRequestException(statusCode, message);
            }
        }
    }
    
    /*
     * Checks a 401 response for an oauth_problem in the "WWW-Authenticate" header.
     * If one is found this method throws the matching exception, or an OAuthTokenRequestFailedException
     * for any other problem.
     */
    static public void checkUnauthorizedResponse(HttpResponse response) throws OAuthInvalidConsumerKeyException, OAuthInvalidSignatureException, OAuthInvalidOrExpiredTokenException, OAuthTokenRequestFailedException{
        validateResponse(response);
        int statusCode = response.getStatusLine().getStatusCode();
        if(statusCode != HttpServletResponse.SC_UNAUTHORIZED){
            return;
        }
        
        String problem = getOAuthProblemString(response);
        String message = buildExceptionMessage(response);
        
        if(problem.length() != 0){
            if(problem.equalsIgnoreCase("invalid_consumer_key")){
                throw new OAuthInvalidConsumerKeyException();
            }else if(problem.equalsIgnoreCase("signature_invalid")){
                throw new OAuthInvalidSignatureException();
            }else if(problem.equalsIgnoreCase("invalid_expired_token")){
                throw new OAuthInvalidOrExpiredTokenException();
            }else{
                throw new OAuthTokenRequestFailedException(response.getStatusLine().getStatusCode(), message);
            }
        }
    }
    
    /**
     * Remove the url query parameters set by OAuth authorization (oauth_token, request_token_secret)
     * @param orignalUri the value to parse for oauth_token and request_token_secret paramaters be removed
     * @return a URI consisting of the parts from originalUri without the oauth_token or request_token_secret.
     * @throws URISyntaxException if the originalUri is malformed
     */
    static public URI stripOAuthParms(URI orignalUri) throws URISyntaxException {
        Map<String, String[]>  parms = UriUtil.parseQueryParameters(orignalUri.getRawQuery());
        String query = UriUtil.queryString(parms, new String[] { OAuthHelper.AUTHORIZED_REQUEST_TOKEN_PARAM_NAME, OAuthHelper.REQUEST_TOKEN_SECRET_PARAM_NAME });
        URI newUri = new URI(orignalUri.getScheme(), orignalUri.getAuthority(), orignalUri.getPath(), ((query.length() == 0) ? null : query), orignalUri.getFragment());
        return newUri;
    }
    
    /**
     * Returns the OAuth part (oauth_token, request_token_secret) of the given query string, as a query
     * string of its own, so that it can be forwarded on another request. The whole value is decoded before
     * parsing and only the first value of each parameter is used.
     * @param query the query to read, may be NULL
     * @return "oauth_token=...&request_token_secret=...", or NULL when the query is NULL or either
     *         parameter is missing
     */
    static public String getAuthorizedRequestTokenQueryString(String query) {
        if (query == null) {
            return null;
        }
        Map<String, String[]> parms = UriUtil.parseQueryParameters(UriUtil.decode(query));
        String[] tokenValue = parms.get(AUTHORIZED_REQUEST_TOKEN_PARAM_NAME);
        String[] secretValue = parms.get(REQUEST_TOKEN_SECRET_PARAM_NAME);
        if (tokenValue == null || secretValue == null) {
            return null;
        }
        return String.format("%s=%s&%s=%s", AUTHORIZED_REQUEST_TOKEN_PARAM_NAME, tokenValue[0], REQUEST_TOKEN_SECRET_PARAM_NAME, secretValue[0]);
    }
    
    //////////////////////////////////////////////////////
    /**
     * The user behind an OAuth-signed request, as the check-authentication service of the
     * authorizing server reports it. Token and secret are empty strings when the service sends
     * none, never null.
     */
    public static class OAuthPrincipal {
        private final String accessToken;
        private final String tokenSecret;
        private final String name;

        OAuthPrincipal(String accessToken, String tokenSecret, String name) {
            this.accessToken = accessToken;
            this.tokenSecret = tokenSecret;
            this.name = name;
        }

        /** @return the OAuth access token */
        public String getAccessToken() {
            return accessToken;
        }

        /** @return the OAuth access token secret, in plain text */
        public String getTokenSecret() {
            return tokenSecret;
        }

        /** @return the principal name (user id) */
        public String getName() {
            return name;
        }
    }

    /**
     * @param request must not be NULL
     * @return true if one of the request's Authorization headers is an OAuth one
     */
    static public boolean hasAuthorizationHeader(HttpRequest request) {
        validateRequest(request);
        for (Header header : request.getHeaders("Authorization")) {
            if (header.getValue().trim().toLowerCase().startsWith("oauth")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Has the check-authentication service verify the OAuth Authorization header of the request
     * and returns the access token it reports.
     * @param request must contain an OAuth Authorization header
     * @param host the host requested, to make a relative request URI absolute; may be NULL if the URI is absolute
     * @param checkAuthUri the URI of the check-authentication service
     * @throws IllegalArgumentException if the request has no OAuth Authorization header
     * @throws IOException if the service cannot be reached or does not authenticate the request
     */
    static public OAuthAccessToken getAccessTokenFromAuthorizationHeader(HttpRequest request, HttpHost host, String checkAuthUri) throws IOException {
        if (!hasAuthorizationHeader(request)) {
            throw new IllegalArgumentException("The request " + request.getRequestLine() + " contains no OAuth Authorization header");
        }
        OAuthPrincipal principal = getPrincipalFromRequest(request, host, checkAuthUri, null);
        return new OAuthAccessToken(principal.getAccessToken(), principal.getTokenSecret());
    }

    /**
     * Sends a text copy of the request (request line with the absolute URI, headers, and the body
     * of a form POST as an X-Jazz-Body header) to the check-authentication service, which verifies
     * its OAuth signature or credentials, and returns the user it reports.
     * @param request must not be NULL
     * @param host the host requested, to make a relative request URI absolute; may be NULL if the URI is absolute
     * @param checkAuthUri the URI of the check-authentication service, must not be NULL
     * @param consumerKey the consumer key the service is to verify against, or NULL for the one of the signature
     * @throws IOException if the service cannot be reached or does not authenticate the request
     */
    static public OAuthPrincipal getPrincipalFromRequest(HttpRequest request, HttpHost host, String checkAuthUri, String consumerKey) throws IOException {
        validateRequest(request);
        if (checkAuthUri == null) {
            throw new IllegalArgumentException("checkAuthUri must not be null");
        }
        String uri = request instanceof org.apache.http.impl.client.RequestWrapper
                ? ((org.apache.http.impl.client.RequestWrapper) request).getOriginal().getRequestLine().getUri()
                : request.getRequestLine().getUri();
        URI absUri;
        try {
            absUri = new URI(uri);
            if (!absUri.isAbsolute()) {
                if (host == null) {
                    throw new IllegalArgumentException("The request URI " + uri + " is relative and no host is given");
                }
                absUri = new URI(host.toURI() + uri);
            }
        } catch (URISyntaxException e) {
            throw new IOException("The request URI " + uri + " is not valid: " + e.getMessage());
        }

        StringBuilder requestText = new StringBuilder(255);
        requestText.append(request.getRequestLine().getMethod()).append(' ').append(absUri).append(' ')
                .append(request.getRequestLine().getProtocolVersion()).append('\n');
        for (Header header : request.getAllHeaders()) {
            requestText.append(header.getName()).append(": ").append(header.getValue()).append('\n');
        }
        if ("POST".equalsIgnoreCase(request.getRequestLine().getMethod()) && request instanceof HttpEntityEnclosingRequest) {
            Header contentType = request.getFirstHeader("Content-Type");
            HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
            HttpEntity entity = entityRequest.getEntity();
            if (contentType != null && entity != null && contentType.getValue().toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                if (!entity.isRepeatable()) {
                    // read the body once into memory so that the request can still be sent with it
                    entity = new BufferedHttpEntity(entity);
                    entityRequest.setEntity(entity);
                }
                String body = EntityUtils.toString(entity).trim();
                if (body.length() > 0) {
                    requestText.append("X-Jazz-Body: ").append(body).append('\n');
                }
            }
        }

        HttpPost checkAuth = new HttpPost(checkAuthUri);
        StringEntity entity = new StringEntity(requestText.toString(), "UTF-8");
        entity.setContentType("text/plain;charset=UTF-8");
        checkAuth.setEntity(entity);
        if (consumerKey != null) {
            checkAuth.setHeader("X-com-ibm-team-repository-auth-application-id-override", consumerKey);
        }

        HttpResponse response;
        try {
            response = new HttpClientService().send(checkAuth);
        } catch (HttpException e) {
            throw new IOException("The check authentication service " + checkAuthUri + " could not be called: " + e.getMessage(), e);
        }
        int status = response.getStatusLine().getStatusCode();
        HttpEntity responseEntity = response.getEntity();
        String reply = responseEntity == null ? EMPTY : EntityUtils.toString(responseEntity, "UTF-8").trim();
        if (status != HttpServletResponse.SC_OK) {
            throw new HttpResponseException(status, "The check authentication service " + checkAuthUri + " answered " + response.getStatusLine());
        }
        Map<String, String[]> fields = UriUtil.parseQueryParameters(reply);
        String authenticated = firstField(fields, "authenticated", checkAuthUri, status);
        if (!Boolean.valueOf(authenticated).booleanValue()) {
            String[] challenge = fields.get("auth_challenge_header");
            throw new HttpResponseException(HttpServletResponse.SC_UNAUTHORIZED, "Authentication failed"
                    + (challenge != null && challenge.length > 0 ? " with the challenge: " + UriUtil.decode(challenge[0]) : ""));
        }
        String name = firstField(fields, "user_principal", checkAuthUri, status);
        String[] token = fields.get("oauth_token");
        String[] secret = fields.get("oauth_secret");
        return new OAuthPrincipal(token == null || token.length == 0 ? EMPTY : UriUtil.decode(token[0]),
                secret == null || secret.length == 0 ? EMPTY : UriUtil.decode(secret[0]), name);
    }

    private static String firstField(Map<String, String[]> fields, String field, String checkAuthUri, int status) throws HttpResponseException {
        String[] values = fields.get(field);
        if (values == null || values.length == 0) {
            throw new HttpResponseException(status, "The reply of the check authentication service " + checkAuthUri + " lacks " + field);
        }
        return UriUtil.decode(values[0]);
    }

    /**
     * Answers a request that needs an authenticated user: gets a new request token from the
     * provider and sends the user agent to the provider's authorization page with it, by a
     * redirect (302 with a Location header), or, for clients that cannot follow one, by a 401
     * whose X_OAUTH_AUTHORIZATION_URL header carries the authorization URL.
     * @param consumerProperties must not be NULL
     * @param providerProperties must not be NULL and cannot have NULL or empty URLs
     * @param request the request being answered, must not be NULL
     * @param response the response to update, must not be NULL
     * @param callback the URL the provider sends the user agent back to once authorized; NULL for none
     * @param redirect true to redirect, false to answer 401
     */
    static public void updateResponseForAuthentication(OAuthConsumerProperties consumerProperties, OAuthProviderProperties providerProperties,
            HttpRequest request, HttpResponse response, String callback, boolean redirect) throws IOException, URISyntaxException, JfsHttpException {
        validateRequest(request);
        validateResponse(response);
        OAuthRequestToken requestToken = getNewRequestTokenFromProvider(providerProperties, consumerProperties);
        String authorizationURL;
        if (callback != null && callback.length() > 0) {
            authorizationURL = buildAuthorizationRedirectURL(providerProperties, callback, requestToken);
        } else {
            validateRequestToken(requestToken);
            authorizationURL = OAuth.addParameters(providerProperties.userAuthorizationURL, OAuth.newList(new String[] { OAuth.OAUTH_TOKEN, requestToken.token }));
        }
        if (redirect) {
            response.setStatusCode(HttpServletResponse.SC_MOVED_TEMPORARILY);
            response.setHeader("Location", authorizationURL);
        } else {
            response.setStatusCode(HttpServletResponse.SC_UNAUTHORIZED);
            response.setHeader(X_OAUTH_AUTHORIZATION_URL, authorizationURL);
        }
    }

    ////// Private 
    /////////////////////////////////////////////////////
    
    /**
     * Sends the signed token request and parses the oauth_token and oauth_token_secret from the response body.
     * @param requestToken pass a request token to include it in the signed parameters
     */
    static private OAuthRequestToken getToken(HttpRequestBase method, OAuthConsumerProperties appwebConsumerProperties, String requestToken, String tokenSecret) throws JfsHttpException, IOException, URISyntaxException {
        try{
            HttpHost host = null;
            
            URI uri = method.getURI();
            if(uri.isAbsolute()){
                host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            }
            String url = uri.toString();
            String method2 = method.getMethod();
            String authorizationHeader = getAuthorizationHeaderInternal(method, url, method2, appwebConsumerProperties, requestToken, null, tokenSecret, false);
            method.setHeader("Authorization", authorizationHeader);
            

            IHttpClientService httpClientService = new HttpClientService();
            HttpResponse response = httpClientService.send(host, method);

            int sc = response.getStatusLine().getStatusCode();
            String responseBody = EntityUtils.toString(response.getEntity());

            if (sc != HttpServletResponse.SC_OK) {
                if(sc == HttpServletResponse.SC_UNAUTHORIZED || sc == HttpServletResponse.SC_BAD_REQUEST) {
                    checkResponseForOAuthErrors(response);
                } else {
                    throw new OAuthTokenRequestFailedException(sc, buildExceptionMessage(response));
                }
            }
            
            
            List<Parameter> params = OAuth.decodeForm(responseBody);
            String rToken = EMPTY;
            String rTokenSecret = EMPTY;
            
            for (Parameter param : params) {
                if (param.getKey().equals("oauth_token")) {
                    rToken = param.getValue();
                }else if (param.getKey().equals("oauth_token_secret")) {
                    rTokenSecret = param.getValue();
                }
            }

            OAuthRequestToken oAuthToken = new OAuthRequestToken(rToken, rTokenSecret);
            return oAuthToken;
            
        }catch(HttpException e){
            e.printStackTrace();
        }
        return null;
    }
    
    private static Random randomNumberGenerator = new SecureRandom();
    
    /**
     * Calculate the proper value of the OAuth Authorization Header. Note: Appweb Clients should not use this method. See getAutorizationHeader methods.  
     *    
     * @param request : used to determine if it is a post and to intercept the entity if it is form encoded so that we can include it in the signature calcuation.
     * @param url: URL String to sign as part of the authorization header
     * @param method : method string used to calculate the signature (GET,POST, etc...), must not be empty 
     * @param requestToken : required if calling the getAccessToken method (e.g. if it is the 2nd part of the token exchange).
     * @param accessToken : required if calling the oauth method
     * @param addSecretAsParam true -- the "oauth_token_secret=[accessToken.TokenSecret]" will be included in addition to the standard OAuth parameters. false, omitted 
     * @throws URISyntaxException 
     * @throws IOException 
     */
    static private String getAuthorizationHeaderInternal(HttpRequest request, String url, String method, OAuthConsumerProperties appwebConsumerProperties, String requestToken, String accessToken, String accessTokenSecret, boolean addSecretAsParam) throws IOException, URISyntaxException{
        
        validateConsumer(appwebConsumerProperties);

        try{
            List<Parameter> parameters = new ArrayList<Parameter>();
            
            if(accessToken == null && requestToken != null){
                parameters.add(new Parameter(OAuth.OAUTH_TOKEN, requestToken));
            }
            if(accessToken != null && accessTokenSecret != null && addSecretAsParam){
                parameters.add(new Parameter(OAuth.OAUTH_TOKEN_SECRET, accessTokenSecret));
            }

            //Not including the signature method is the default for OAuth 1.0.
            if (DEFAULT_SIGNATUR_METHOD != null) {
                parameters.add(new Parameter(OAuth.OAUTH_SIGNATURE_METHOD, DEFAULT_SIGNATUR_METHOD));
            }


            parameters.add(new Parameter(OAuth.OAUTH_NONCE, "" + (System.nanoTime() + randomNumberGenerator.nextLong()))); 

            
            if(method.equals("POST") && request != null){
                //START. SAVING OFF ENTITY FROM THE REQUEST IF THIS IS A POST WITH BODY BEING x-www-form-urlencoded
                if(request instanceof HttpEntityEnclosingRequest){
                    Header[] cts = HttpParseUtil.getContentType(request);
                    
                    for(Header h : cts){
                        String s = h.getValue();
                        s = s.toLowerCase();
                        if(OAuth.isFormEncoded(s)){
                            HttpEntityEnclosingRequest e = (HttpEntityEnclosingRequest)request;
      
                            final HttpEntity orignalEntity = e.getEntity();
                            if(orignalEntity != null){
                                HttpEntity newEntity = null;
                                final BufferedHttpEntity entity = new BufferedHttpEntity(orignalEntity);
                                String s2 = EntityUtils.toString(entity);
                                parameters.addAll(OAuth.decodeForm(s2));
                                newEntity = entity;
                                e.setEntity(newEntity);
                            }
                            break;
                        }
                    }
                 }
                //END.  SAVING OFF ENTITY FROM THE REQUEST IF THIS IS A POST WITH BODY BEING x-www-form-urlencoded
            }

            OAuthConsumer cons = new OAuthConsumer(null, appwebConsumerProperties.consumerKey , appwebConsumerProperties.consumerSecret, null);
            OAuthAccessor accessor = new OAuthAccessor(cons);
            
            accessor.requestToken = requestToken; 
            accessor.accessToken = accessToken;
            accessor.tokenSecret = accessTokenSecret;

            OAuthMessage oAuthMessage = accessor.newRequestMessage(method, url, parameters); 
            String authHeader =  oAuthMessage.getAuthorizationHeader(null);
            return authHeader;
        }catch(OAuthException e){
            throw new IOException("Exception building OAuth Authorization Header." + e.getMessage());
        }
    }


    private static String getCookie(HttpRequest request, String cookieName){
        validateRequest(request);
        
        if(cookieName == null || cookieName.equals(EMPTY)){
            return EMPTY;
        }
        
        Header[] cks = request.getHeaders("Cookie");
        for(Header h : cks){
            NameValuePair[] cs = BasicHeaderValueParser.parseParameters(h.getValue(), null);
            for(NameValuePair c : cs){
                if(c.getName().equals(cookieName)){
                    return c.getValue();
                 }
            }
        }
        return EMPTY;
    } 
    
    private static void setCookie(HttpResponse response, String id, String value){
        if(response != null && id != null && id.length() > 0){
            response.addHeader("Set-Cookie", id + "=" + (value != null ? value : ""));
        }
    }
    
    private static void validateRequestToken(OAuthRequestToken requestToken){
        if(requestToken == null){
            throw new IllegalArgumentException("OAuthRequestToken must not be null");
        }else if(requestToken.token == null){
            throw new IllegalArgumentException("OAuthRequestToken.token must not be null");
        }else if(requestToken.secret == null){
            throw new IllegalArgumentException("OAuthRequestToken.secret must not be null");
        }
    }
    
    private static void validateAccessToken(OAuthAccessToken accessToken){
        if(accessToken == null){
            throw new IllegalArgumentException("OAuthAccessToken token must not be null");
        }else if(accessToken.token == null){
            throw new IllegalArgumentException("OAuthAccessToken.token must not be null");
        }else if(accessToken.secret == null){
            throw new IllegalArgumentException("OAuthAccessToken.secret must not be null");
        }
    }


    private static void validateProvider(OAuthProviderProperties providerProperties){
        if(providerProperties == null){
            throw new IllegalArgumentException("OAuthProviderProperties must not be null");
        }
        if(providerProperties.requestTokenURL == null || providerProperties.requestTokenURL.equals("")){
            throw new IllegalArgumentException("OAuthProviderProperties.requestTokenURL must not be null or empty");
        }
        if(providerProperties.accessTokenURL == null || providerProperties.accessTokenURL.equals("")){
            throw new IllegalArgumentException("OAuthProviderProperties.accessTokenURL must not be null or empty");
        }
        if(providerProperties.userAuthorizationURL == null || providerProperties.userAuthorizationURL.equals("")){
            throw new IllegalArgumentException("OAuthProviderProperties.userAuthorizationURL must not be null or empty");
        }
    }

    private static void validateConsumer(OAuthConsumerProperties consumerProperties){
        if(consumerProperties == null){
            throw new IllegalArgumentException("OAuthConsumerProperties must not be null");
        }
        if(consumerProperties.consumerKey == null){
            throw new IllegalArgumentException("OAuthConsumerProperties.consumerKey must not be null");
        }
        if(consumerProperties.consumerSecret == null){
            throw new IllegalArgumentException("OAuthConsumerProperties.consumerSecret must not be null");
        }
    }
    
    private static void validateRequest(HttpRequest request){
        if(request == null){
            throw new IllegalArgumentException("HttpRequest must not be null");
        }
    }

    private static void validateResponse(HttpResponse response){
        if(response == null){
            throw new IllegalArgumentException("HttpResponse must not be null");
        }
    }
    
    private static void validateResponse(HttpServletResponse response){
        if(response == null){
            throw new IllegalArgumentException("HttpServletResponse must not be null");
        }
    }
    
   static class TokenRequestFailedException extends JfsHttpException{
        private static final long serialVersionUID = 1L;

        public TokenRequestFailedException(int statusCode){
            super(statusCode);
        }

        public TokenRequestFailedException(int statusCode, String m) {
            super(statusCode, m);
        }
        
    } 
    
    private static String getOAuthProblemString(HttpResponse response) {
        for (Header h : response.getHeaders("WWW-Authenticate")) {
            for(HeaderElement e : h.getElements()) {
                if(e.getName().equals("oauth_problem")) {
                    return e.getValue();
                }
            }
        }
        return EMPTY;
    }
    
    private static String buildExceptionMessage(HttpResponse response){
        StringBuilder sb = new StringBuilder(EMPTY);
        sb.append("\n");
        sb.append(response.getStatusLine().toString());
        sb.append("\n");
        sb.append(prettyPrintResponseHeaders(response));
        
        return  new String(sb).toString();
    }
    
    private static String prettyPrintResponseHeaders(HttpResponse response){
        StringBuilder sb = new StringBuilder(EMPTY);
        if(response != null){
            for(Header x : response.getAllHeaders()){
                sb.append(x.getName());
                sb.append(":");
                sb.append(x.getValue());
                sb.append("\n");
            }
        }
        return  new String(sb).toString();
    }
}
