/*
 * Decides whether an incoming servlet request already carries a usable JLIP identity, and answers
 * the request when it does not. authenticate records the optional basicAuthenticationEnabled flag
 * on the caller's AuthStateInfo, then asks JlipAuthUtil for a principal using a client from
 * HTTPClientManager; a principal that is found is returned as is. Otherwise it takes the Basic
 * branch, or it writes a 401 whose HTML body is built by the ServiceStore from the authorization
 * endpoint, a random state value and a callback URL under /jlip-auth-callback. The AuthStateInfo
 * is changed along the way and stored in JlipAuthUtil's map under a key derived from that state.
 * logout revokes the current principal's bearer token at the registry's revocation endpoint.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.ThreadSafeServletContextHandler;
import com.ibm.team.integration.reporting.common.exceptions.JLipReistryException;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.stores.ServiceStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * This class handles the JLIP authentication specific logic and response.
 */
public class JlipAuthenticator {

    private static Log logger = LogFactory.getLog(JlipAuthenticator.class);

    /**
     * Perform auth filtration here. A new JAX_RS IDelegatedAuthPrincipal
     * will be created upon return if no redirection occurs.
     *
     * @param request
     * @param response
     * @return a new principal if no redirection occurs.
     * @throws IOException
     * @throws ModelHandleException
     * @throws JLipReistryException
     * @throws URISyntaxException
     */
    public static IDelegatedAuthPrincipal authenticate(HttpServletRequest request,
            HttpServletResponse response,
            AuthStateInfo stateInfo) throws UnsupportedEncodingException, IOException, ModelHandleException, JLipReistryException, URISyntaxException {
        logger.trace(SGSMessages.getString("JlipAuthenticator_startAuthentication"));
        // The parameter map covers query-string parameters and, for form posts, body parameters;
        // only the first value of a repeated parameter is used below.
        Map<String, String[]> parameters = request.getParameterMap();
        //set basic auth is enabled or not
        if (parameters.get("basicAuthenticationEnabled") != null) {
            String basicAuthStr = parameters.get("basicAuthenticationEnabled")[0];
            // Boolean.parseBoolean is true only for "true" in any letter case, so "yes" or "1"
            // turn Basic off; an absent parameter leaves the flag already on stateInfo unchanged.
            boolean basicAuthEnabled = Boolean.parseBoolean(basicAuthStr);
            logger.trace(SGSMessages.getString("JlipAuthenticator_requestHasBasicAuthEnabled", "" + basicAuthEnabled));
            stateInfo.setBasicAuthenticationEnabled(basicAuthEnabled);
        }

        HttpClient client = null;
        try {
            client = HTTPClientManager.getJazzHttpClient();

            //try to get IDpricinple directly
            IDelegatedAuthPrincipal principal = JlipAuthUtil.getIDpricinple(client, request, stateInfo);
            if (principal != null) {
                logger.trace(SGSMessages.getString("JlipAuthenticator_findUserID"));
                return principal;
            } else {
                // This branch defers to unauthorized_byBasic_asNativeApp, which as shown returns
                // null without touching the response, so no status or challenge is written on this
                // path.
                if (stateInfo.isBasicAuthenticationEnabled()) {
                    return unauthorized_byBasic_asNativeApp(client, request, response, stateInfo);

                } else {
                    // Writes the 401 challenge page; null then tells the caller no principal
                    // exists and the response already carries the challenge.
                    unauthorized(client, request, response, stateInfo);
                    return null;
                }
            }
        } finally {
            // Only clears the local variable; the client itself is not closed in this method.
            client = null;

        }
    }

    /**
     * Sends the JLIP challenge: a 401, two WWW-Authenticate headers and an HTML page. Before
     * building the page it derives a callback URL that carries the original request URL, and
     * stores stateInfo under a fresh state key, so the state sent in the page and the stored entry
     * share one key.
     */
    private static void unauthorized(HttpClient httpClient,
            HttpServletRequest request,
            HttpServletResponse response, AuthStateInfo stateInfo) throws IOException, ModelHandleException, JLipReistryException {

        logger.trace(SGSMessages.getString("JlipAuthenticator_responseChallenge"));
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // By including WWW-authenticate with a Bearer challenge in the
        // response, untrusted clients will know that this service supports
        // JLIP Bearer tokens.
        response.setHeader("WWW-Authenticate",
                MessageFormat.format("{0} realm=\"{1}\"",
                        "Bearer",
                        AppConfiguration.getInstance().getJLIPAuthServKey()));
        // addHeader, not setHeader, so this second challenge is appended next to the Bearer one
        // instead of replacing it; both realms are the configured JLIP auth service key.
        response.addHeader("WWW-Authenticate", MessageFormat.format("{0} realm=\"{1}\"",
                "X-Jazz-Session",
                AppConfiguration.getInstance().getJLIPAuthServKey()));
        // Set before getWriter is called at the end, because the servlet writer takes its charset
        // from the content type at that moment; the value is text/html;charset=UTF-8.
        response.setContentType(MessageFormat.format("{0};charset={1}",
                "text/html",
                "UTF-8"));

        // Random for each challenge, so concurrent sign-ins from different requests get distinct
        // state keys.
        String state = UUID.randomUUID().toString();

        // getRequestURL excludes the query string, so it is appended back here; a null or empty
        // query adds no "?".
        StringBuilder sb = new StringBuilder(request.getRequestURL().toString());
        String query = request.getQueryString();
        if (query != null && !query.equals("")) { //$NON-NLS-1$
            sb.append(MessageFormat.format("?{0}", query));
        }

        // Resolved through the registry URL held by stateInfo; throws JLipReistryException if the
        // registry has no authorization endpoint.
        String authEndpoint = JlipRegistryHelper.getAuthorizationEndpoint(
                httpClient, request, stateInfo.getAuthRegistryURl());

        ServiceStore serviceStore = (ServiceStore) ThreadSafeServletContextHandler.getAttribute(request.getServletContext(), "service_store");
        URI redirectURL = URI.create(request.getRequestURL().toString()).resolve(MessageFormat.format("{0}{1}?return={2}",
                request.getContextPath(),
                "/jlip-auth-callback",
                URLEncoder.encode(sb.toString(), "UTF-8")));
        String redirectURLStr = redirectURL.toString();

        // Key and value are set before the object is stored, so the stored entry already holds
        // both the state key and the callback URL.
        stateInfo.setKey(JlipAuthUtil.getStateKey(state));
        stateInfo.setValue(redirectURLStr);
        JlipAuthUtil.putIntoMap(JlipAuthUtil.getStateKey(state), stateInfo);

        // The page receives, in this order, the app name, authorization endpoint, service key, raw
        // state, callback URL and the fixed value jazz_session_code.
        String authRedirectHtml = serviceStore.getAuthRedirectHtml(
                AppConfiguration.getInstance().getAppName(),
                authEndpoint,
                AppConfiguration.getInstance().getJLIPAuthServKey(),
                state,
                redirectURLStr,
                "jazz_session_code");
        response.getWriter().write(authRedirectHtml);

    }

    /**
     * Basic auth handling:
     * (1) if the auth state is expired, answer with a Basic challenge.
     * (2) otherwise, if there is a basic auth header, use the native app flow to get the principal.
     * (3) otherwise, run the simulated JLIP sign-in to retrieve a JLIP access token
     * and look up the principal by the new "basicAuthAccessTokenKey".
     *
     * @param httpClient
     * @param request
     * @param response
     * @param stateInfo
     * @return
     * @throws IOException
     * @throws ModelHandleException
     * @throws JLipReistryException
     * @throws URISyntaxException
     */
    private static IDelegatedAuthPrincipal unauthorized_byBasic(HttpClient httpClient,
            HttpServletRequest request,
            HttpServletResponse response,
            AuthStateInfo stateInfo) throws IOException, ModelHandleException, JLipReistryException, URISyntaxException {
        logger.trace("enter BaseService:unauthorized_byBasic");
        logger.trace(SGSMessages.getString("JlipAuthenticator_runBasicAuth"));
        IDelegatedAuthPrincipal returnPrinciple = null;

        if (stateInfo.isAuthExpired()) {

            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.addHeader("WWW-Authenticate",
                    "Basic");
            return null;

        } else {
            // A new key for each attempt, set on stateInfo before sign-in, so the sign-in and the
            // later lookup, which both receive stateInfo, work against this key.
            String basicAuthAccessTokenKey = UUID.randomUUID().toString();
            stateInfo.setBasicAuthAccessTokenKey(basicAuthAccessTokenKey);
            String[] basicAuthCredential = JlipAuthUtil.getBasicAuthCredential(request);

            // Exactly two parts count as credentials; a missing header or any other split falls
            // through to step (3).
            if (basicAuthCredential != null && basicAuthCredential.length == 2) {
                //(2)
                returnPrinciple = unauthorized_byBasic_asNativeApp(httpClient,
                        request,
                        response, stateInfo);
                if (returnPrinciple != null) {
                    return returnPrinciple;
                } else {
                    // Because unauthorized_byBasic_asNativeApp as shown returns null, this branch
                    // always ends with the Basic challenge.
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    response.addHeader("WWW-Authenticate",
                            "Basic");
                    return null;
                }
            } else {
                //(3)
                //run client simulate jlip login authentication process to retrieve one Jlip access token which will be saved into a new JlipPrincipal and a new "basicAuthAccessTokenKey"
                if (JlipAuthUtil.simulateJLipSignin(httpClient, request, null, stateInfo)) {
                    //use new set "basicAuthAccessTokenKey" to search for principal
                    returnPrinciple = JlipAuthUtil.getPrincipleByBasicAuthAccessTokenKey(httpClient, request, response, stateInfo);

                    if (returnPrinciple != null) {
                        return returnPrinciple;

                    } else {
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                        response.addHeader("WWW-Authenticate",
                                "Basic");
                        return null;
                    }

                } else {
                    // Every failed step answers the same way: a 401 with an appended Basic
                    // challenge, and null.
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    response.addHeader("WWW-Authenticate",
                            "Basic");
                    return null;
                }
            }
        }
    }

    //Simulated JLIP sign-in that passes the basic auth credentials when the request has them
    private static IDelegatedAuthPrincipal unauthorized_byBasic_bySimulateLogin(HttpClient httpClient,
            HttpServletRequest request,
            HttpServletResponse response,
            AuthStateInfo stateInfo) throws IOException, ModelHandleException, JLipReistryException {
        // Mirrors unauthorized_byBasic, except that well-formed credentials go to
        // simulateJLipSignin instead of the native-app flow; the trace messages are the same as
        // there.
        logger.trace("enter BaseService:unauthorized_byBasic");
        logger.trace(SGSMessages.getString("JlipAuthenticator_runBasicAuth"));
        IDelegatedAuthPrincipal returnPrinciple = null;

        if (stateInfo.isAuthExpired()) {

            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            response.addHeader("WWW-Authenticate",
                    "Basic");
            return null;

        } else {
            String basicAuthAccessTokenKey = UUID.randomUUID().toString();
            stateInfo.setBasicAuthAccessTokenKey(basicAuthAccessTokenKey);

            String[] basicAuthCredential = JlipAuthUtil.getBasicAuthCredential(request);

            // Two parts means credentials were sent and are passed to the sign-in; otherwise the
            // else-if below still tries the sign-in with null credentials.
            if (basicAuthCredential != null && basicAuthCredential.length == 2) {
                //run client simulate jlip login authentication process to retrieve one Jlip access token which will be saved into a new JlipPrincipal and a new "basicAuthAccessTokenKey"

                if (JlipAuthUtil.simulateJLipSignin(httpClient, request, basicAuthCredential, stateInfo)) {
                    //use new set "basicAuthAccessTokenKey" to search for principal

                    returnPrinciple = JlipAuthUtil.getPrincipleByBasicAuthAccessTokenKey(httpClient, request, response, stateInfo);

                    if (returnPrinciple != null) {
                        return returnPrinciple;

                    } else {
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                        response.addHeader("WWW-Authenticate",
                                "Basic");
                        return null;
                    }

                } else {
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    response.addHeader("WWW-Authenticate",
                            "Basic");
                    return null;
                }

            } else if (JlipAuthUtil.simulateJLipSignin(httpClient, request, null, stateInfo)) {
                //use new set "basicAuthAccessTokenKey" to search for principal

                returnPrinciple = JlipAuthUtil.getPrincipleByBasicAuthAccessTokenKey(httpClient, request, response, stateInfo);

                if (returnPrinciple != null) {
                    return returnPrinciple;

                } else {
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    response.addHeader("WWW-Authenticate",
                            "Basic");
                    return null;
                }

            } else {
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                response.addHeader("WWW-Authenticate",
                        "Basic");
                return null;
            }
        }
    }

    /**
     * Basic auth flow for native apps. It currently yields no principal.
     *
     * @param httpClient
     * @param request
     * @param response
     * @param stateInfo
     * @return
     * @throws IOException
     * @throws ModelHandleException
     * @throws JLipReistryException
     * @throws URISyntaxException
     */
    private static IDelegatedAuthPrincipal unauthorized_byBasic_asNativeApp(HttpClient httpClient,
            HttpServletRequest request,
            HttpServletResponse response,
            AuthStateInfo stateInfo) throws IOException, ModelHandleException, JLipReistryException, URISyntaxException {
        return null;
    }

    /**
     * Finds the current principal the same way authenticate does. Only if one is found does it
     * post its bearer token to the registry's revocation endpoint; the response object is never
     * written.
     */
    public static void logout(HttpServletRequest request,
            HttpServletResponse response,
            AuthStateInfo stateInfo) throws UnsupportedEncodingException, IOException, ModelHandleException, JLipReistryException {
        HttpClient client = null;
        try {
            client = HTTPClientManager.getJazzHttpClient();
            IDelegatedAuthPrincipal principal = JlipAuthUtil.getIDpricinple(client, request, stateInfo);
            if (principal != null) {
                String tokenRevokationEndpoint = JlipRegistryHelper.getTokenRevokationEndpoint(
                        client, request, stateInfo.getAuthRegistryURl());
                if (tokenRevokationEndpoint != null) {
                    HttpPost post = new HttpPost(tokenRevokationEndpoint);
                    post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                    // The service authenticates with a Basic value from
                    // JlipAuthUtil.getJLipAuthStr(stateInfo), and the token travels in a
                    // form-encoded body.
                    post.setHeader("Authorization",
                            MessageFormat.format("Basic {0}",
                                    JlipAuthUtil.getJLipAuthStr(stateInfo)));

                    // The cast requires the principal from getIDpricinple to be a JlipPrincipal;
                    // any other IDelegatedAuthPrincipal throws ClassCastException here.
                    Map<String, String> params = Collections.singletonMap("token", ((JlipPrincipal) principal).getBearerToken());
                    post.setEntity(new StringEntity(JlipAuthUtil.toQueryString(params), "UTF-8"));

                    HttpResponse resp = null;
                    try {
                        resp = client.execute(post);
                    } finally {
                        try {
                            // Draining the entity lets the connection be reused. The catch also
                            // absorbs the NullPointerException raised when execute threw and resp
                            // stayed null, so the exception from execute propagates unchanged.
                            EntityUtils.consume(resp.getEntity());
                        } catch (Exception e) {
                        }
                    }
                }
            }
        } finally {
            client = null;
        }
    }

}
