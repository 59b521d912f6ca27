package com.ibm.team.lpa.common.http.clients;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.client.JazzHttpClientParams;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.IOAuthImplicitKeyService;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import net.oauth.OAuthException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * This is an extension of HttpClient that can be configured as an OAuth consumer with 
 * access token provided by the caller.
 *
 */
public class OAuthEnabledHttpClient implements IHttpClient {
    
    /**
     * One client is shared by every instance in the process, so connection state and the caching
     * setting are common to all of them.
     */
    private static final JazzHttpClient JAZZ_HTTP_CLIENT;
    static {
        JAZZ_HTTP_CLIENT = new JazzHttpClient();
        // Read once at class load. Caching stays on when the property is absent; Boolean.valueOf
        // turns any value other than "true" (any case) into false.
        String prop = System.getProperty("com.ibm.team.lpa.httpCachingEnabled", Boolean.TRUE.toString());
        JazzHttpClientParams.setHttpCachingEnabled(JAZZ_HTTP_CLIENT.getParams(), Boolean.valueOf(prop));
    }
    
    protected OAuthConsumerProperties fConsumer;
    protected OAuthAccessToken fAccessToken;
    protected AbstractService serviceContext;
    protected String userId;
    
    /**
     * Empty contructor if OAuth headers are set separately
     */
    public OAuthEnabledHttpClient() {
        super();
    }
    
    /**
     * Constructor capable of performing OAuth consumer registration and token acquisition
     * @param userId The userId as whom the registration and token acquisition is to be done.
     * @param context Used to lookup the REST services to perform registration and token acquisition
     * @throws TeamRepositoryException if consumer registration or token acquisition fails.
     */
    public OAuthEnabledHttpClient(String userId, AbstractService context) throws TeamRepositoryException {
        super();
        // The consumer has to exist before the token, since the token is requested for its key.
        // acquireAccessToken fetches it again but gets the cached value.
        fConsumer = getConsumer(userId, context);
        fAccessToken = acquireAccessToken(userId, context);
        serviceContext = context;
        this.userId = userId;
    }
    
    public OAuthEnabledHttpClient(OAuthConsumerProperties consumer, OAuthAccessToken token) {
        super();
        fConsumer = consumer;
        fAccessToken = token;
    }
    
    /**
     * This method sends the request with OAuth authorizations. 
     * Users wishing to automatically append Oauth params in the GET or HEAD Query String,
     * set addSecretAsParam to true
     * 
     * @param host request target host
     * @param request request to be sent to the host
     * @param addSecretAsParam true if the authorization is to be added as part of the query params (in GET 
     *                  or HEAD operation's URL). false will cause the secret to be added to the 
     *                  Authorization header.
     * 
     * @return HttpResponse
     * @throws HttpException
     * @throws IOException
     * @throws URISyntaxException
     */  
    public HttpResponse send(HttpHost host, HttpRequest request, boolean addSecretAsParam ) throws HttpException, IOException, URISyntaxException, JfsHttpException
    {
        // Signs only when a token and a consumer are both set. The no-argument constructor leaves
        // requests unsigned and relies on headers the caller adds.
        if (request != null && fAccessToken != null && fConsumer != null) {
            // Drops any earlier Authorization header so an old one cannot remain alongside the new
            // signature.
            request.removeHeaders("Authorization");
            OAuthHelper.addAuthorizationHeader(request, host, fConsumer, fAccessToken, addSecretAsParam);
        }
        HttpResponse response = getJazzHttpClient().execute(host, request);
        // Runs on every response, whether or not the request was signed.
        OAuthHelper.checkResponseForOAuthErrors(response);
        return response;
    }
    
    /**
     * This method sends the request with OAuth authorization digest added to the header. Users can send
     * a GET or HEAD request with OAuth params appended as Query Params by using the method 
     * send(HttpHost host, HttpRequest request, boolean addSecretAsParam)
     * 
     * @param host target host
     * @param request request to be sent to the host
     * 
     * @return HttpResponse
     * @throws HttpException
     * @throws IOException
     * @throws URISyntaxException
     */
    public HttpResponse send(HttpHost host, HttpRequest request) throws HttpException, IOException, URISyntaxException, JfsHttpException
    {
        return send(host, request, false);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.lpa.common.http.clients.IHttpClient#send(org.apache.http.client.methods.HttpUriRequest)
     */
    public HttpResponse send(HttpUriRequest httpReq) throws HttpException, IOException
    {
        HttpHost host = null;
        URI requestURI = httpReq.getURI();
        // A relative URI leaves host null; getPort() is -1 when the URI names no port.
        if (requestURI.isAbsolute()) {
            host = new HttpHost(requestURI.getHost(), requestURI.getPort(), requestURI.getScheme());
        }
        try {
            return send(host, httpReq);
        } catch (URISyntaxException e) {
            // Rewrapped because the interface method cannot declare URISyntaxException.
            throw new HttpException(e.getMessage(), e);
        }
    }
    
    public void finalizeResponse(HttpResponse response) throws IOException {
        HttpResponseUtil.finalize(response);
    }
    
    private static JazzHttpClient getJazzHttpClient() {
        return JAZZ_HTTP_CLIENT;
    }

    // OAuth Stuff
    private OAuthConsumerProperties consumer = null;

    /**
     * Cached per instance in consumer; later calls return it without another lookup, even with a
     * different userId or context.
     */
    public OAuthConsumerProperties getConsumer(String userId, 
            AbstractService context) throws TeamRepositoryException {
        if (consumer == null) {
            IOAuthImplicitKeyService oauthImplicitKeyService = (IOAuthImplicitKeyService)context.getService(IOAuthImplicitKeyService.class);
            IOAuthImplicitKeyService.KeyAndSecret keyAndSecret = null;
            // The flag is switched off only for the key lookup; finally restores the previous
            // value even if the lookup throws.
            Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
            try {
                keyAndSecret = oauthImplicitKeyService.getKeyAndSecret("com.ibm.team.lpa", userId);
                consumer = new OAuthConsumerProperties(keyAndSecret.key, keyAndSecret.secret);
            } catch (OAuthException e) {
                throw new TeamRepositoryException(e.getMessage(), e);
            } finally {
                SecurityHelper.setCouldBeSCRFAttack(oldValue);
            }
        }
        return consumer;
    }

    private OAuthAccessToken acquireAccessToken(String userId, AbstractService context) throws TeamRepositoryException {
        // Ensure the consumer is registered
        getConsumer(userId, context);

        IOAuthImplicitKeyService oauthImplicitKeyService = (IOAuthImplicitKeyService)context.getService(IOAuthImplicitKeyService.class);
        String token;
        try {
            token = oauthImplicitKeyService.getAccessToken(consumer.consumerKey, userId);
        } catch (OAuthException e) {
            throw new TeamRepositoryException(e);
        }
        // The token is stored together with the consumer secret taken from the cached consumer.
        return new OAuthAccessToken(token, consumer.consumerSecret);
    }
}
