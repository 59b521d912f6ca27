package com.ibm.team.lpa.common.auth;

import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.jfs.app.util.oauth.OAuthCookieNames;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.clients.LpaPropertiesClient;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.RequestUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * This class contains a collection of static methods used for conducting the
 * OAuth protocol for communicating with JTS.
 */
public class OAuthUtils {

    /**
     * HttpContext attribute name indicating whether the JTS OAuth cookies
     * should be set.
     */
    public static final String SET_ACCESS_TOKEN_COOKIE_ATTR =
            "com.ibm.team.lpa.common.auth.setAccessTokenCookie";

    /**
     * Clears all OAuth cookies for the specified realm.
     *
     * @param request
     *            The HTTP request.
     * @param response
     *            The cookie response.
     * @param context
     *            The HTTP context.
     */
    public static void clearOAuthCookies(HttpRequest request,
            HttpResponse response, HttpContext context) {
        // Cookies are cleared on the request's context path. A browser replaces a cookie only when
        // its name and path match, so this path must be the one the cookies were set with.
        String contextPath = RequestParams.getContextPath(request.getParams());
        OAuthCookieNames oauthCookieNames =
                getOAuthCookieNames(request, context);
        // An expiry of Date(0), the epoch, is already past, so the browser drops the cookie. Only
        // the token and secret cookies are cleared; the realm mapping cookie is left as is.
        CookieUtil.setCookieHeader(response,
                oauthCookieNames.getAccessTokenName(), null, contextPath,
                new Date(0));
        CookieUtil.setCookieHeader(response,
                oauthCookieNames.getAccessTokenSecretName(), null, contextPath,
                new Date(0));
    }

    /**
     * Sets the OAuth cookies on the specified response.
     *
     * @param response
     *            The cookie response.
     * @param cookiePath
     *            The path for the cookies.
     * @param accessToken
     *            The access token.
     * @param oauthCookieNames
     *            The names for the OAuth cookies.
     */
    public static void setOAuthCookies(HttpResponse response,
            String cookiePath, OAuthAccessToken accessToken,
            OAuthCookieNames oauthCookieNames) {
        OAuthHelper.setAccessTokenAsCookies(response, accessToken,
                oauthCookieNames.getAccessTokenName(),
                oauthCookieNames.getAccessTokenSecretName(), cookiePath);
        // The realm mapping cookie goes out as its own raw Set-Cookie header. addHeader keeps the
        // token cookie headers added just before.
        response.addHeader("Set-Cookie",
                oauthCookieNames.getRealmMappingCookie());
    }

    /**
     * Returns whether we have an OAuth access token to talk to JTS.
     *
     * @param request
     *            The request.
     * @param context
     *            The HTTP context.
     * @return True if a token was found.
     */
    public static boolean hasJtsAccessToken(HttpRequest request,
            HttpContext context) {
        // When no JTS friend matches, the names are null and the answer is false rather than an
        // exception.
        OAuthCookieNames oauthCookieNames =
                getJtsOAuthCookieNames(request, context);
        return oauthCookieNames == null ? false : OAuthHelper
                .hasAccessToken(request,
                        oauthCookieNames.getAccessTokenName(),
                        oauthCookieNames.getAccessTokenSecretName());
    }

    /**
     * Initialize the OAuth request context with JTS data.
     *
     * @param request
     *            The request.
     * @param context
     *            The HTTP context.
     */
    public static void initJtsRequestContext(HttpRequest request,
            HttpContext context) {
        // The token is copied into the context, so later OAuth steps read it from there instead of
        // parsing the request again.
        OAuthAccessToken accessToken =
                OAuthHelper.getAccessTokenFromRequest(request);
        OAuthContextUtil.setOAuthAccessToken(context, accessToken);
    }

    /**
     * Create an OAuth authorization exception.
     *
     * @param request
     *            The request.
     * @param context
     *            The HTTP context.
     * @param receiver
     *            the object that sent the credentials request to commence the
     *            OAuth handshaking.
     *
     * @return The OAuth authorization exception.
     */
    public static OAuthAuthorizationException
            createOAuthAuthorizationException(HttpRequest request,
                    HttpContext context, Object receiver)
                    throws JfsHttpException, IOException {
        // Both consumer and provider must be in the context before a request token can be fetched.
        // Missing either is a setup fault, reported as a 500 with a client-localized message.
        OAuthConsumerProperties consumer =
                OAuthContextUtil.getOAuthConsumerProperties(context);
        if (consumer == null) {
            throw new HttpInternalServerErrorException(Messages
                    .getClientString("OAuthUtils.ConsumerError", request));
        }
        OAuthProviderProperties provider =
                OAuthContextUtil.getOAuthProviderProperties(context);
        if (provider == null) {
            throw new HttpInternalServerErrorException(Messages
                    .getClientString("OAuthUtils.ProviderError", request));
        }

        // The request token must be fetched first because the authorization redirect URL is built
        // from it, the provider and the current request URI.
        try {
            OAuthRequestToken requestToken =
                    OAuthHelper.getNewRequestTokenFromProvider(provider,
                            consumer);

            String authorizationUrl =
                    OAuthHelper.buildAuthorizationRedirectURL(provider,
                            request.getRequestLine().getUri(), requestToken);

            return new OAuthAuthorizationException(request, requestToken,
                    authorizationUrl, receiver);
        } catch (Exception e) {
            // Any failure in the provider round trip, checked or unchecked, becomes a 500 with the
            // cause attached.
            throw new HttpInternalServerErrorException(Messages
                    .getClientString("OAuthUtils.UnexpectedError", request), e);
        }
    }

    /**
     * Creates an {@link OAuthAuthorizationException} Used by the OAuth
     * Interceptor to get the correct tokens and build the response object with
     * tokens.
     *
     * @param request
     *            The request.
     * @param response
     *            The response.
     * @param context
     *            The HTTP context.
     *
     * @throws JfsHttpException
     * @throws IOException
     */
    public static OAuthAuthorizationException
            createOAuthAuthorizationException(HttpRequest request,
                    HttpResponse response, HttpContext context)
                    throws JfsHttpException, IOException {
        // This variant reports a missing consumer or provider with server-side messages, not
        // messages localized for the request.
        OAuthConsumerProperties consumer =
                OAuthContextUtil.getOAuthConsumerProperties(context);
        if (consumer == null) {
            throw new HttpInternalServerErrorException(Messages
                    .getServerString("OAuthInterceptor.ConsumerError"));
        }
        OAuthProviderProperties provider =
                OAuthContextUtil.getOAuthProviderProperties(context);
        if (provider == null) {
            throw new HttpInternalServerErrorException(Messages
                    .getServerString("OAuthInterceptor.ProviderError"));
        }

        // The response is filled in for the authentication challenge before the exception is
        // built. The exception then carries that response with status 401.
        OAuthHelper.updateResponseForAuthentication(consumer, provider,
                request, response, getChainedCallbackUrl(request), true);

        return new OAuthAuthorizationException(request, response,
                HttpURLConnection.HTTP_UNAUTHORIZED);
    }

    /**
     * The chained callback is taken from the Referer header, the X-jazz-proxy-chained-callback
     * header or the query parameter, checked in that order; the first accepted value wins. Only
     * the first value of each is looked at, and null means none was accepted. A Referer counts
     * only under the front side URL. The other two also pass if isKnownCallbackUrl accepts them.
     */
    private static String getChainedCallbackUrl(HttpRequest request)
            throws IOException {
        String frontsideUrl =
                LpaPropertiesClient.instance().getLpaProperties()
                        .getProperty("com.ibm.team.jfs.app.context.frontside.url");
        Header[] refererHeaders = request.getHeaders("Referer");
        if (refererHeaders.length != 0
                && refererHeaders[0].getValue().startsWith(frontsideUrl)) {
            return refererHeaders[0].getValue();
        }
        Header[] chainedHeaders =
                request.getHeaders("X-jazz-proxy-chained-callback");
        if (chainedHeaders.length != 0
                && isKnownCallbackUrl(chainedHeaders[0].getValue(), frontsideUrl)) {
            return chainedHeaders[0].getValue();
        }
        Map<String, String[]> queryParams = RequestUtil.getQueryParams(request);
        String[] chainedQueryParm =
                queryParams.get(OAuthHelper.JAF_OAUTH_CHAINED_CALLBACK_PARM);
        if (chainedQueryParm != null && chainedQueryParm.length != 0
                && isKnownCallbackUrl(chainedQueryParm[0], frontsideUrl)) {
            return chainedQueryParm[0];
        }
        return null;
    }

    // Returns whether the callback URL points at this server's front side,
    // a server-relative path, or a configured friend.
    private static boolean isKnownCallbackUrl(String url, String frontsideUrl) {
        // A null URL is rejected. A URL under the front side prefix is accepted without being
        // parsed.
        if (url == null) {
            return false;
        }
        if (frontsideUrl != null && url.startsWith(frontsideUrl)) {
            return true;
        }
        try {
            URI uri = URI.create(url);
            // A reference with no scheme and no authority counts only if its path starts with "/".
            // For example, "/lpa/x" passes, while "lpa/x" and "" fail.
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return uri.getRawPath() != null
                        && uri.getRawPath().startsWith("/");
            }
            // An absolute URL must match a friend's OAuth domain. A scheme-relative "//host/p" has
            // an authority but is not absolute, so it fails here.
            return uri.isAbsolute()
                    && FriendsConfig.getFriendsConfig()
                            .getFriendMatchForOauthDomain(uri) != null;
        } catch (IllegalArgumentException e) {
            // A malformed URL is rejected rather than thrown.
            return false;
        }
    }

    /**
     * Gets the OAuth cookie names for the target associated with the specified
     * request.
     *
     * @param request
     *            The request.
     * @param context
     *            The HTTP context.
     * @return The OAuth cookie names.
     */
    public static OAuthCookieNames getOAuthCookieNames(HttpRequest request,
            HttpContext context) {
        URI uri = URI.create(request.getRequestLine().getUri());
        if (!uri.isAbsolute()) {
            uri =
                    URI.create(context.getAttribute(ExecutionContext.HTTP_TARGET_HOST)
                            .toString() + uri.toString());
        }
        URI frontsideUri =
                URI.create(LpaParams.getLpaRootFrontsideUrl(request.getParams()));
        // If the authority matches and the path is under the front side root, the JTS names apply.
        // Otherwise the friend for the OAuth domain is used, and that friend may be null.
        if (HostUtil.authorityEquiv(uri, frontsideUri)
                && uri.getRawPath().startsWith(frontsideUri.getRawPath())) {
            return getJtsOAuthCookieNames(request, context);
        }
        FriendsConfig fc = FriendsConfig.getFriendsConfig();
        IFriend friend = fc.getFriendMatchForOauthDomain(uri);
        // OAuthCookieNames is given a copy of the friend set, not the config's own collection.
        Set<IFriend> allFriends = new HashSet<IFriend>(fc.getFriends());
        return new OAuthCookieNames(request, friend, null, allFriends);
    }

    // Returns the OAuth cookie names for the specified request assuming the
    // request is for the configured JTS. If this assumption is incorrect,
    // an incorrect response of null will be returned.
    private static OAuthCookieNames getJtsOAuthCookieNames(
            HttpRequest request, HttpContext context) {
        FriendsConfig fc = FriendsConfig.getFriendsConfig();
        RootServicesUtil jfsRsu =
                CommonContextUtil.getJfsRootServicesUtil(context);
        // Null is returned when the context has no JFS root services, or when no friend matches
        // their URL.
        if (jfsRsu != null) {
            IFriend friend =
                    fc.getFriendMatchForRootServicesLocation(URI.create(jfsRsu
                            .getUrl()));
            Set<IFriend> allFriends = new HashSet<IFriend>(fc.getFriends());
            if (friend != null) {
                return new OAuthCookieNames(request, friend, null, allFriends);
            }
        }
        return null;
    }
}
