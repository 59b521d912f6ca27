package com.ibm.team.repository.service.internal.oauth.shared;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthProperties;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.util.oauth.ICookieFilter;
import com.ibm.team.jfs.app.util.oauth.OAuthAccessTokenStorageService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.ILegacyOAuthConsumerService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Sends HTTP requests to trusted friend servers, signed with the current user's OAuth access token
 * when one exists. When legacy mode is on, every call is handed to the legacy consumer service
 * instead.
 */
public class OAuthConsumerService  extends AbstractService implements IOAuthConsumerService {   

    static final String RESPONSE_HEADER_AUTH_REQUIRED = "X-com-ibm-team-repository-web-auth-msg";
    static final String AUTH_REQUIRED_KEY="authrequired";

    /**
     * We communicate this value to the caller in order for the caller
     * to redirect the user agent to the request oauth url supplied by the provider
     */
    static final String X_OAUTH_AUTHORIZATION_URL="X-jazz-web-oauth-url";

    /**
     * The header value of this header should be set when chaining oauth authorization.
     * The value will be used as a callback url upon completion of a chained oauth request.
     */
    static final String OAUTH_CHAINED_CALLBACK="X-jazz-proxy-chained-callback";
    /**
     * Cache for legacyMode(). Null means the system property has not been read yet.
     */
    static Boolean legacyMode = null;

    public static final String FOUNDATION_COMPONENT_CONFIG_ID ="com.ibm.team.jazz.foundation"; //$NON-NLS-1$

    IInternalFriendsService getFriendsService() {
        return getService(IInternalFriendsService.class);  
    } 

    public IAuthenticatingClientService getAuthenticatingClientService() {
        return getService(IAuthenticatingClientService.class); 
    }

    OAuthProperties getOAuthProperties(IFriend friend) throws TeamRepositoryException {
        RootServicesUtil rootServices = RootServicesUtil.instance(friend.getRootServicesLocation().toString());
        return new OAuthProperties(
                HostUtil.uriToHost(friend.getRootServicesLocation()),
                new OAuthConsumerProperties(friend.getOauthConsumerKey(), friend.getOauthConsumerSecret()),
                new OAuthProviderProperties(rootServices.getOauthRequestTokenUrl(),
                        rootServices.getOauthUserAuthorizationUrl(),
                        rootServices.getOauthAccessTokenUrl()));
    }
    
    public boolean hasAccessToken(HttpHost host, HttpRequest request) throws IOException, TeamRepositoryException {
        return getAuthenticatingClientService().hasAccessToken(host, request);

    }

    /**
     * Whether requests are delegated to the legacy consumer service, as set by
     * the system property com.ibm.team.repository.service.oauth.legacyMode.
     * The value is read once and cached.
     */
    
    static boolean legacyMode() { 
        if (legacyMode==null) {
            final String legacyModeConfig="com.ibm.team.repository.service.oauth.legacyMode";
            String prop = System.getProperty(legacyModeConfig);
            // Only the exact lowercase string "true" turns legacy mode on. An absent property or
            // "TRUE" both give false.
            legacyMode = Boolean.TRUE.toString().equals(prop);
        }
        return legacyMode;
    }

    ILegacyOAuthConsumerService legacyService() {
        return getService(ILegacyOAuthConsumerService.class);
    }

    
    public boolean hasAuthorizedRequestToken(HttpHost host, HttpRequest request) throws IOException, TeamRepositoryException {
        if (legacyMode()) { 
            return legacyService().hasAuthorizedRequestToken(host, request);
        }
        // Outside legacy mode this service keeps no request tokens, so the answer is always false.
        return false;
    }
    
    public ProviderStatus send(HttpHost host, HttpRequest request, boolean handleAuthResponse, IResponseProcessor responseProcessor)
            throws IOException, TeamRepositoryException {
        if (legacyMode()) {
            return legacyService().send(host, request, handleAuthResponse, responseProcessor);
        }
        // A new Operation is built for each send, so the friend and access token are looked up
        // again for the user of the current context.
        Operation op = new Operation(host,request);
        return op.send(handleAuthResponse,responseProcessor);
    }

    /**
     * Checks whether the response signals that authorization is required.
     * @param response
     * @return true when a 200/302 carries the auth-required header, or a 401
     *         carries a WWW-Authenticate or OAuth authorization url header
     */
    static boolean isNotAuthorized(HttpResponse response) { 
        // Only 200, 302 and 401 can signal that authorization is needed. Any other status counts
        // as not needing authorization, whatever headers it carries.
        int statusCode = response.getStatusLine().getStatusCode();

        switch (statusCode) {
        case 302: case 200: 
            Header h2 = response.getFirstHeader(RESPONSE_HEADER_AUTH_REQUIRED);
            // The header's presence is not enough. Its value must be exactly "authrequired".
            if (h2!=null && AUTH_REQUIRED_KEY.equals(h2.getValue())) {
                return true;
            }
            return false;

        case 401:
            if (response.containsHeader("WWW-Authenticate") || response.containsHeader(X_OAUTH_AUTHORIZATION_URL)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Encapsulates a single send operation
     *
     */
    class Operation {

        /**
         * All fields are fixed at construction, and one Operation serves a single request.
         */
        final HttpHost host;
        final HttpRequest request;
        final String uri; 
        final TeamServiceContext context;
        final OAuthAccessToken accessToken;
        final OAuthConsumerProperties oauthConsumerProperties;
        final IFriend friend;

        public Operation(HttpHost host, HttpRequest request) throws TeamRepositoryException, IOException {
            this.host=host;
            this.request=request;
            if (host==null) { 
                throw new IllegalArgumentException("host must not be null");
            }
            if (request==null) { 
                throw new IllegalArgumentException("request must not be null");
            }
            try {
                // The absolute target URI is the host plus the request line's path. Both the
                // friend lookup and the cookie filter match against this string.
                uri=HostUtil.hostToUri(host,request.getRequestLine().getUri()).toString();
            } catch (URISyntaxException e) {
                throw new RuntimeException(e);
            }

            // You can only send to trusted friends. This also ensures 
            // we only use the configured oauth consumer keys and secrets
            friend = getFriendsService().getFriendsConfig().getFriendMatchForOauthDomain(uri);
            // Construction stops here, before any token or header is attached to the request.
            if (friend==null) { 
                throw new TeamRepositoryException(String.format("The URI \"%s\" cannot be the target of a request, as it is not a trusted friend.",uri));
            }

            // An Operation must be created on a thread that has a current service context. The
            // servlet request, servlet response and user id all come from it.
            context=TeamServiceContext.getCurrent();

            // With delegated authentication, a request to the team server reuses the
            // access token of the original request; otherwise the stored token is used.
            HttpServletRequest servletRequest = context.getHttpServletRequest();
            String jtsURI = getConfiguredTeamServerURI();
            OAuthAccessToken tk = OAuthHelper.getAccessTokenFromRequest(servletRequest);
            if (tk==null || jtsURI==null || uri==null || !AppModeUtil.useDelegatedAuthentication() || !uri.startsWith(jtsURI)) { 
                tk= OAuthAccessTokenStorageService.instance().getOAuthAccess(friend, context.getUserid(), null);
            }
            accessToken=tk;

            // The consumer key and secret come from the matched friend entry, so the signature
            // always uses the pair configured for this target.
            this.oauthConsumerProperties = getOAuthProperties(friend).getOauthConsumerProperties();
        }
        boolean hasAccessToken() throws IOException {
            if (accessToken!=null) { return true; }
            return false;
        }
        ProviderStatus send(boolean handleAuthResponse, IResponseProcessor responseProcessor) throws TeamRepositoryException, IOException {

            // Strip request headers    
            request.removeHeaders("Cookie");

            // Forward the cookies of the original request that the cookie filter approves for the target URI
            HttpServletRequest servletRequest = context.getHttpServletRequest();
            Enumeration<String> cookies = servletRequest.getHeaders("Cookie");
            ICookieFilter cookieFilter = RepoServiceBundleActivator.getCookieFilter();
            // When there is no cookie filter, no cookies are forwarded at all.
            if (cookieFilter!=null) {
                while (cookies.hasMoreElements()) {
                    String next = cookies.nextElement();
                    String cookie = cookieFilter.filter(uri, next);
                    if (cookie!=null) {
                        // Add only those which are approved
                        request.addHeader("Cookie",cookie);
                    }
                }
            }                    
            // Without an access token the request is sent unsigned. The provider's answer then
            // decides the status.
            if (accessToken!=null) { 
                try {
                    OAuthHelper.addAuthorizationHeader(request, host, oauthConsumerProperties, accessToken,false);
                } catch (URISyntaxException e) {
                    throw new RuntimeException(e);
                }                            
            }
            HttpResponse response = null;
            // A new client is created for every send. Its connection manager is shut down in the
            // outer finally.
            JazzHttpClient client = new JazzHttpClient();
            try {
                try {
                    response = client.execute(host,request);
                } catch (IOException e) {
                    throw new TeamRepositoryException(e);
                }
                try {
                    // if we never get an oauth error, we'll report to the caller that 
                    // the provider responded
                    ProviderStatus status = ProviderStatus.PROVIDER_RESPONDED;

                    // When authorization is needed, handleAuthResponse decides the status. True
                    // gives REQUIRES_AUTH, which also rewrites the servlet response below. False
                    // gives DENIED_AUTH, which only reports the result.
                    if (isNotAuthorized(response)) {
                        if (handleAuthResponse) { 
                            status=ProviderStatus.PROVIDER_REQUIRES_AUTH;
                        } else {
                            status=ProviderStatus.PROVIDER_DENIED_AUTH;
                        }
                    }

                    // An invalid or expired token is treated the same way as a response that asks
                    // for authorization.
                    try{

                        // If the request included an access token, check the response for OAuth errors
                        if (accessToken!=null)
                            OAuthHelper.checkResponseForOAuthErrors(response);

                    } catch (OAuthInvalidOrExpiredTokenException exc){
                        if (handleAuthResponse) { 
                            status=ProviderStatus.PROVIDER_REQUIRES_AUTH;
                        } else {
                            status=ProviderStatus.PROVIDER_DENIED_AUTH;
                        }
                    }     

                    // Let the response processor have its crack at the response 
                    if (status==ProviderStatus.PROVIDER_RESPONDED && responseProcessor!=null) { 
                        // The processor runs only when the provider answered without any
                        // authorization problem. The entity is consumed in the finally block right
                        // after this, so the processor must read it before it returns.
                        responseProcessor.processResponse(response);
                    } else if (status==ProviderStatus.PROVIDER_REQUIRES_AUTH && friend!=null) {
                        HttpServletResponse servletResponse = context.getHttpServletResponse();
                        updateResponse(servletRequest, servletResponse);
                    }
                    return status;

                } finally {
                    // Consuming the entity releases the connection before the client is shut down.
                    EntityUtils.consume(response.getEntity());
                }
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        /**
         * The servlet response must not be committed yet, because its status and headers are set
         * here.
         */
        void updateResponse(HttpServletRequest req, HttpServletResponse response) throws IOException {

            // Answer with a 401 carrying the OAuth authorization url and a WWW-Authenticate header
            response.setStatus(401);

            // look at compatibility of the caller 
            boolean legacyClient = !isRequestingConfigurationGreaterOrEqual(FOUNDATION_COMPONENT_CONFIG_ID,4,0);

            // Base url of the current request
            URI reqUri = URI.create(req.getRequestURL().toString());
            String customBase = new StringBuilder()
            .append(reqUri.getScheme())
            .append("://")
            .append(reqUri.getRawAuthority())
            .append(req.getContextPath())
            .toString();

            // Any chained callback header on the incoming request is passed along so a chained
            // authorization can return there. Callers below foundation configuration 4.0 are
            // flagged as legacy clients.
            String url  = OAuthAccessTokenStorageService.instance().requestAuthenticationURL(friend,context.getUserid(),null, customBase,req.getHeader(OAUTH_CHAINED_CALLBACK),legacyClient);
            response.setHeader(X_OAUTH_AUTHORIZATION_URL, url); 
            response.setHeader("WWW-Authenticate","DownstreamAuth"); 
            // Flushing commits the 401 status and the headers to the client.
            response.flushBuffer();
        }
    }
}
