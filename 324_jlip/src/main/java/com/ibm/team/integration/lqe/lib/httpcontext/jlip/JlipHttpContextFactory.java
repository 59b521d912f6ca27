package com.ibm.team.integration.lqe.lib.httpcontext.jlip;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.auth.jlip.error.JlipAuthInvalidClientCredentialsException;
import com.ibm.team.integration.lqe.lib.auth.jlip.error.JlipAuthInvalidConfigException;
import com.ibm.team.integration.lqe.lib.auth.jlip.error.JlipAuthInvalidOrExpiredTokenException;
import com.ibm.team.integration.lqe.lib.auth.jlip.error.JlipAuthInvalidResponseException;
import com.ibm.team.integration.lqe.lib.httpclient.FormUrlEncodedEntity;
import com.ibm.team.integration.lqe.lib.httpclient.util.HttpClientUtil;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Consts;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Implementation of {@link IHttpContextFactory} which supplies JLIP tokens to request contexts.
 * 
 * 
 */
public class JlipHttpContextFactory implements IHttpContextFactory {

    /**
     * Attribute key shared with JlipHttpRequestInterceptor, which reads it to build the
     * Authorization header. Changing the string here changes what that interceptor looks up.
     */
    protected static final String CONTEXT_JLIP_TOKEN = "lqe.request.jlip.token";
    private final HttpContext baseContext;
    private final String clientId;
    private final String clientSecret;
    private final IJlipAuthServerDiscoveryHelper dh;
    private final IJlipTokenProvider tokenProvider;

    /**
     * The "functional user" token which was obtained from the auth server using the client credentials grant. It is used
     * when {@link #createContext(Principal)} is called with {@link HttpContextConstants#CLIENT_CREDS_USER} and may be
     * reused for successive "functional user" requests.
     */
    private String functionalUserToken = null;
    private HttpClient httpClient = new DefaultHttpClient(HttpClientUtil.createConnectionManager(null), HttpClientUtil.getDefaultHttpParams());

    /**
     * Set to true when a request made with the "functional user" token receives a 401, which forces the token to be
     * re-generated when {@link #createContext(Principal)} is next invoked.
     */
    private boolean functionalUserNeedsUpdate = true;

    /**
     * Constructor.
     * 
     * @param clientId - The oauth client id of the "confidential" client or app which represents LQE.
     * @param clientSecret - The oauth client secret for the {@code clientId} parameter.
     * @param dh - The discovery helper used to discover the token and introspection endpoints of the auth server.
     * @param tokenProvider - The token provider responsible for returning tokens for {@link Principal} instances.
     * @param rewritePattern - If not null, stored in the base context as the LQE client rewrite URI pattern.
     */
    public JlipHttpContextFactory(String clientId, String clientSecret, IJlipAuthServerDiscoveryHelper dh, IJlipTokenProvider tokenProvider, String rewritePattern) {
        if (clientId == null) {
            throw new IllegalArgumentException("clientId must not be null");
        }
        if (clientSecret == null) {
            throw new IllegalArgumentException("clientSecret must not be null");
        }
        if (dh == null) {
            throw new IllegalArgumentException("dh must not be null");
        }
        if (tokenProvider == null) {
            throw new IllegalArgumentException("tokenProvider must not be null");
        }

        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.dh = dh;
        this.tokenProvider = tokenProvider;

        baseContext = new BasicHttpContext();
        if (rewritePattern != null) {
            baseContext.setAttribute("lqe.request.rewritePattern", rewritePattern);
        }
    }

    @Override
    public HttpContext createContext(Principal principal) throws IOException {
        // A child context sees baseContext attributes, such as the rewrite pattern, through parent
        // lookup. Attributes set here stay local, so one principal's token never reaches another
        // context.
        HttpContext context = new BasicHttpContext(baseContext);

        // Identity comparison: only the exact CLIENT_CREDS_USER instance takes the functional-user
        // path. An equal but distinct Principal goes to the token provider.
        if (principal == HttpContextConstants.CLIENT_CREDS_USER) {
            // Perform the functional user auth handshake
            if (functionalUserNeedsUpdate || functionalUserToken == null) {
                try {
                    // If renewal throws, the exception leaves createContext, and
                    // functionalUserToken keeps its earlier value, because it is only assigned
                    // after introspection reports the token valid.
                    renewFunctionalUserToken();
                }
                finally {
                    // Later calls only retry the renewal if no token has been obtained yet.
                    functionalUserNeedsUpdate = false;
                }
            }
            context.setAttribute(CONTEXT_JLIP_TOKEN, functionalUserToken);

            // Add an interceptor which will mark the functional user token as needing an update if a 401
            // response is received so we can attempt renewal on the next request we see
            context.setAttribute("lqe.response.delegatedInterceptor", new HttpResponseInterceptor() {
                @Override
                public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                    if (response.getStatusLine().getStatusCode() == 401) {
                        // The flag is set before throwing, so this response fails for the caller
                        // and the next functional-user createContext renews the token.
                        functionalUserNeedsUpdate = true;
                        throw new JlipAuthInvalidOrExpiredTokenException("The functional user token appears to be invalid or expired.");
                    }
                }
            });
        }
        else {
            // Whatever the provider returns is stored as is. A null token means the request
            // interceptor adds no Authorization header.
            String jazzToken = tokenProvider.getToken(principal);
            context.setAttribute(CONTEXT_JLIP_TOKEN, jazzToken);
        }
        return context;
    }

    /**
     * @throws JlipAuthInvalidClientCredentialsException - thrown if we couldn't authenticate as LQE's registered client
     *             id.
     * @throws JlipAuthInvalidConfigException - thrown if the token or introspection endpoint of the auth server could not
     *             be discovered.
     * @throws JlipAuthInvalidResponseException - thrown if an invalid or unexpected response was returned from an auth
     *             server endpoint.
     * @throws JlipAuthInvalidOrExpiredTokenException - thrown if the introspection endpoint reports the received token
     *             as not valid.
     * @throws IOException - some IO error occurred.
     */
    private void renewFunctionalUserToken() throws IOException {
        // Ask the discovery helper for the current token endpoint
        String tokenEndpoint = dh.getTokenEndpoint();
        if (tokenEndpoint == null) {
            throw new JlipAuthInvalidConfigException("No auth token info endpoint was found in the registry.  Unable to return a valid functional user principal.");
        }

        HttpPost post = new HttpPost(tokenEndpoint);
        // HTTP Basic credentials are the UTF-8 bytes of "clientId:clientSecret" in Base64. For
        // example, id "a" and secret "b" give "a:b", which gives "Basic YTpi".
        post.setHeader("Authorization", String.format("Basic %s", Base64.encodeBase64String(String.format("%s:%s", clientId, clientSecret).getBytes(Consts.UTF_8))));
        post.setHeader("Content-Type", ContentType.APPLICATION_FORM_URLENCODED.toString());
        post.setHeader("Accept", ContentType.APPLICATION_JSON.getMimeType());
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("grant_type", "urn:jazz:params:oauth:grant-type:session_client_credentials");
        post.setEntity(new FormUrlEncodedEntity(postParams));

        HttpResponse postResp = null;
        try {
            postResp = httpClient.execute(post);
            // Every status other than 200, including redirects and server errors, is reported as a
            // client credential failure.
            if (postResp.getStatusLine().getStatusCode() != 200) {
                throw new JlipAuthInvalidClientCredentialsException(
                        "Failed to assert identity as functional user.  Please make sure the client key and secret are correct and that the authorization server has a functional user id configured for Lifecycle Query Engine.");
            }

            JSONObject json;
            try {
                json = new JSONObject(postResp.getEntity().getContent());
            }
            catch (JSONException e) {
                throw new JlipAuthInvalidResponseException(e);
            }
            @SuppressWarnings("nls")
            String accessToken = json.optString("access_token");

            // The received token is not stored yet. It is first checked at the introspection
            // endpoint, which the discovery helper resolves for this token.
            String introspectionEndpoint = dh.getIntrospectionEndpoint(accessToken);
            if (introspectionEndpoint == null) {
                throw new JlipAuthInvalidConfigException("No auth token info endpoint was found in the registry.  Unable to return a valid functional user principal.");
            }

            HttpGet get = new HttpGet(introspectionEndpoint);
            get.setHeader("Accept", ContentType.APPLICATION_JSON.toString());
            get.setHeader("Authorization", String.format("Basic %s", Base64.encodeBase64String(String.format("%s:%s", clientId, clientSecret).getBytes(Consts.UTF_8))));

            HttpResponse getResp = null;
            try {
                getResp = httpClient.execute(get);
                if (getResp.getStatusLine().getStatusCode() != 200) {
                    throw new JlipAuthInvalidResponseException(
                            String.format("A %d response was received from an auth server token introspection request", getResp.getStatusLine().getStatusCode()));
                }

                try {
                    JSONObject userJson = new JSONObject(getResp.getEntity().getContent());
                    // A missing or false "valid" field counts as invalid, so no token is stored
                    // unless the server states validity.
                    if (!Boolean.TRUE.equals(userJson.optBoolean("valid"))) {
                        throw new JlipAuthInvalidOrExpiredTokenException("An invalid functional user token was received from the authorization server");
                    }

                    // This is the only assignment of the functional-user token, reached only after
                    // both requests returned 200 and the token was reported valid.
                    functionalUserToken = json.optString("access_token");
                }
                catch (JSONException e) {
                    throw new JlipAuthInvalidResponseException(e);
                }
            }
            finally {
                try {
                    // Consuming the entity releases the connection to the connection manager.
                    // Errors are ignored, including the NullPointerException when execute threw
                    // before getResp was set, so the original exception propagates unmasked.
                    EntityUtils.consume(getResp.getEntity());
                }
                catch (final Exception ex) {
                }
            }
        }
        finally {
            try {
                // Same release for the token response. The outer finally runs after the
                // introspection request's finally, so both connections are released on every path.
                EntityUtils.consume(postResp.getEntity());
            }
            catch (final Exception ex) {
            }
        }
    }
}
