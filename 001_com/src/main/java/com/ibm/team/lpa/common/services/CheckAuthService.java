/*
 * Answers a GET on the check-auth path. When AuthenticationHelpers reports the caller as already
 * authenticated, the request URI goes to AuthHelpers, which redirects to the callback. Otherwise
 * it logs into the repository server with the AppHelper credentials to load OAuth provider
 * properties and build a challenge. It then builds a connection-dialog URL in "state-setup" mode
 * that carries the issuer URL and any callback part of the query. The encoded map of that JSON is
 * stored as web auth state, and the JSON is written as the response.
 */
package com.ibm.team.lpa.common.services;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.common.util.AppHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import unnamed.Header;
import unnamed.HostUtil;
import unnamed.HttpConstants;
import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpInternalServerErrorException;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpResponseUtil;
import unnamed.HttpStatus;
import unnamed.OAuthConsumerProperties;
import unnamed.OAuthContextUtil;
import unnamed.OAuthProviderProperties;
import unnamed.RootServicesUtil;

/**
 * Service to check whether the user has already authenticated.
 * If so, this server will return the javascript to redirect back
 * to the original window. If not, we will re-direct the user into
 * the auth flow.  We'll save a bit of state so we can restore it
 * later.
 *
 */
@SuppressWarnings("deprecation")
public class CheckAuthService extends AbstractLpaRestHandler {

    /**
     * Marker looked for in the query string; the text from its first occurrence after the '?' to
     * the end is copied into the dialog URL.
     */
    private static String JAVASCRIPT_CALLBACK;

    private static String AUTH_CHALLENGE_TITLE;

    public CheckAuthService() {
        super();
    }

    @Override
    @SuppressWarnings("deprecation")
    @AllowAnonymousAccess
    public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        // Authenticated callers skip the challenge path entirely, and the full request URI, query
        // included, is passed on so the callback can be found in it.
        if (AuthenticationHelpers.isAuthenticated(request, context)) {
            // TODO: check for authorization here

            // we're authenticated, so just re-direct to the callback.
            String query = request.getRequestLine().getUri();
            AuthHelpers.fulfillRedirectToCallback(query, response, null);
        } else {
            try {
                respondWithAuthChallenges(request, response, context);
            } catch (Exception e) {
                // Wraps any failure from challenge handling (HTTP, parser or SAX) in an
                // IOException, the only checked type doGet declares.
                throw new IOException("Exception with auth challenges", e);
            }
        }
    }

    private void respondWithAuthChallenges(HttpRequest request, HttpResponse response, HttpContext context)
            throws IOException, HttpException, ParserConfigurationException, SAXException {
        RootServicesUtil rsu = (RootServicesUtil) context.getAttribute(
                RootServicesUtil.HTTP_CONTEXT_ATTR_NAME);
        AppHelper ah = AppHelper.getInstance();

        // Runs before the URL is built, so a missing OAuth provider ends the request with
        // HttpInternalServerErrorException before any state is saved.
        getAuthChallenge(request, response, context, rsu, ah);

        String gatewayUrl = ConnectionService.getGatewayUrl(request);
        // With gateway URL G the result starts as G + BASE_PATH + CONN_DIALOG_PATH +
        // "?mode=state-setup&" + the ISSUER_URL name + "=" + the issuer URL.
        StringBuilder html = new StringBuilder(gatewayUrl);
        html.append(ConnectionService.BASE_PATH).append(CONN_DIALOG_PATH).append("?mode=state-setup");
        html.append("&").append(AuthenticationHelpers.ISSUER_URL).append("=").append(ah.getIssuerUrl());
        try {
            // try to get that query parameter.  Could be null
            String query = request.getRequestLine().getUri();
            // Example: for URI "/x?a=1&cb=f" with marker "cb=", the '?' is at index 2 and the
            // marker search from there finds index 7, so "&cb=f" is appended; text in the path
            // before the '?' is never matched.
            int qIndex = query.indexOf("?");
            if (qIndex >= 0) {
                qIndex = query.indexOf(JAVASCRIPT_CALLBACK, qIndex);
                if (qIndex >= 0) {
                    html.append("&").append(query.substring(qIndex));
                }
            }
        } catch (NullPointerException ne) {
            // getting the query string failed.  Will not include it in the
            // query parameter string.
        }
        // putIfNotNull skips null values; the name is the check-auth path constant and the data is
        // the dialog URL built above.
        JSONObject data = new JSONObject()
                                .putIfNotNull(JSONHelpers.NAME, SERVICES_CHECK_AUTH_PATH)
                                .putIfNotNull(JSONHelpers.DATA, html.toString());

        StringWriter parms = new StringWriter();
        data.serialize(parms, JSONObject.DATATYPING_NONE);

        // The encoded map of the same JSON object is stored as auth state, so the name and dialog
        // URL can be restored later in the flow.
        saveAuthInfo(data.getEncodedMap(), request, response, context);

        // The JSON text serialized above becomes the body, sent with status 200 after the state
        // has been saved.
        HttpResponseUtil.handleServerResponse(request, response, HttpStatus.SC_OK, HttpConstants.MIME_TYPE_JSON,
                                              parms.toString());
    }

    /*
     * Get our "challenge" to the service caller.  The available identity
     * providers are returned as WWW-Authenticate entries inside the headers
     * section of the challenge.
     */
    private JSONObject getAuthChallenge(HttpRequest request, HttpResponse response, HttpContext context,
                                        RootServicesUtil rsu, AppHelper ah) throws HttpInternalServerErrorException {
        // Uses the server URI, username and password from AppHelper together with the request, so
        // the OAuth lookups run against the configured repository server.
        RepositoryServerAccessorContext ctx = new RepositoryServerAccessorContext(ah.getServerUri(),
                ah.getUsername(), ah.getPassword(), context).setRequest(request);

        // A null result leads to a login and a refresh of the realm's OAuth configurations before
        // the provider properties are read.
        OAuthConsumerProperties consProps = OAuthContextUtil.getConsumerProperties(ctx, AuthenticationHelpers.REALM, null);

        try {
            if (consProps == null) {
                ctx.login();
                OAuthContextUtil.refreshOAuthConfigurations(ctx, AuthenticationHelpers.REALM);
                OAuthProviderProperties providerProps = OAuthContextUtil.getProviderProperties(ctx, AuthenticationHelpers.REALM);
                if (providerProps == null) {
                    // TODO: Need a better error message
                    throw new HttpInternalServerErrorException("OAuth access is not available.  Could not retrieve provider properties");
                }
            }
            // Get the provider properties for the realm
            OAuthProviderProperties providerProps = OAuthContextUtil.getProviderProperties(ctx, AuthenticationHelpers.REALM);
            // Provider properties are required on both branches; without them the request ends
            // with an internal server error.
            if (providerProps == null) {
                throw new HttpInternalServerErrorException("OAuth access is not available.  Could not retrieve provider properties");
            }
            Header authHeader = providerProps.getChallenge();

            if (authHeader != null) {
                // Narrows the provider's challenge header to the entries that match the server URI
                // and returns them as a JSON array.
                JSONArray headersChallenge = HostUtil.filterHeadersOfInterest(authHeader, ah.getServerUri());
                JSONObject headers = new JSONObject();

                JSONObject weblogin = new JSONObject()
                                          .putIfNotNull("label", "Dummy")
                                          .putIfNotNull("params",
                                              new JSONObject()
                                                  .putIfNotNull("path", "/ccm")
                                                  .putIfNotNull("classid", "Dummy")
                                                          .putIfNotNull("realm", "Realm")
                                                          .putIfNotNull("weblogin", "true"));

                headers.putIfNotNull("WWW-Authenticate", weblogin);

                // LTPA challenge entries, when there are any, are added under OAuthContextUtil's
                // header key.
                JSONArray ltpaHeaders = HostUtil.getChallengeLabelByClassId(headersChallenge, "LTPA");

                if (ltpaHeaders != null) {
                    headers.putIfNotNull(OAuthContextUtil.WWW_AUTHENTICATE, ltpaHeaders);
                }

                return headers;
            } else {
                // no challenge available from the provider
                return null;
            }
        } finally {
            // Logout runs on every exit from the try: success, a null challenge or an exception.
            // It also runs when login was never called because consumer properties already
            // existed.
            if (ctx != null) {
                ctx.logout();
            }
        }
    }

    private void saveAuthInfo(Map<String, String> queryParams, HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        // The state object is built from the HTTP context and holds the given query map.
        JazzWebAuthState jas = new JazzWebAuthState(context);
        jas.setState(queryParams);

        // OK, everything saved, so send a response
        StringWriter parms = new StringWriter();
        JSONObject data = new JSONObject();
        data.serialize(parms, JSONObject.DATATYPING_NONE);

        // Acknowledges the save with status 200 and the serialized empty JSON object as the body.
        HttpResponseUtil.handleServerResponse(request, response,
                                              HttpStatus.SC_OK,
                                              HttpConstants.MIME_TYPE_JSON,
                                              parms.toString());
    }
}
