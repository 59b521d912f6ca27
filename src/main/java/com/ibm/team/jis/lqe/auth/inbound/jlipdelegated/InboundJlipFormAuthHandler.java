/*
 * Signs browser users in through an external authorization server and turns the returned session
 * code into an access-token cookie. respondWithChallenge answers with a 401 and an HTML page that
 * sends the browser to the authorization endpoint, after storing a random state mapped to a
 * callback URI in the temporary store. The server then brings the browser back to that callback,
 * where handleCallback checks the parameters, reads and removes the state record, and posts the
 * code with the same redirect URI to the token endpoint. The access token is set as the
 * lqe.authIdentifier cookie before a 303 back to the original URL. A callback only succeeds for a
 * state whose challenge ran first and whose record is still in the temporary store.
 */
package com.ibm.team.jis.lqe.auth.inbound.jlipdelegated;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.http.CookieUtil;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class InboundJlipFormAuthHandler extends AbstractInboundJlipAuthHandler
        implements IInboundAuthHandler {

    /**
     * Single quotes around the brace are MessageFormat escaping, so the script keeps a literal
     * opening brace. Placeholders 0 to 3 are the authorization endpoint, client id, state and
     * callback URI, with the last three URL-encoded by the caller.
     */
    private final static String REDIRECTING_SIGNIN_HTML_PATTERN =
        "<html>\n" +
        "<head>\n" +
        "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n" +
        "<title>Redirecting Sign-In Page for LQE</title>\n" +
        "<script type=\"text/javascript\">\n" +
        "function doRedirect() '{'\n" +
        "location.replace(\"{0}?response_type=jazz_session_code&client_id={1}&state={2}&redirect_uri={3}\");\n" +
        "}\n" +
        "</script>\n" +
        "</head>\n" +
        "<body onload=\"doRedirect();\">\n" +
        "<h1>Redirecting Sign-In Page for LQE</h1>\n" +
        "</body>\n" +
        "</html>";

    /**
     * Holds state-to-callback-URI records between a challenge and its callback; each callback
     * removes the record it uses.
     */
    private final IKeyValueStore<TempStoreId> tempStore;

    public InboundJlipFormAuthHandler(String clientId,
            String clientSecret, String realmName, 
            IKeyValueStore<TempStoreId> tempStore,
            IKeyValueStore<UserPrefsStoreId> userPrefsStore, 
            IJlipAuthServerDiscoveryHelper asDiscoveryHelper)
    {
        super(clientId, clientSecret, realmName, userPrefsStore, asDiscoveryHelper);
        this.tempStore = tempStore;
    }
    
    @Override
    public void respondWithChallenge(HttpServletRequest req,
            HttpServletResponse resp) throws IOException
    {
        // Two WWW-Authenticate headers offer both Bearer and X-Jazz-Session for the same realm;
        // the HTML body is what moves a browser on to sign in.
        resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        resp.addHeader("WWW-Authenticate",
                MessageFormat.format("{0} realm=\"{1}\"",
                        "Bearer", realmName));
        resp.addHeader("WWW-Authenticate",
                MessageFormat.format("{0} realm=\"{1}\"",
                        "X-Jazz-Session", realmName));
        resp.setContentType(ContentType.create("text/html", Consts.UTF_8).toString());
        
        // The random state ties this challenge to its later callback and is the lookup key in the
        // temporary store.
        final String state = UUID.randomUUID().toString();
        StringBuilder req_query_sb = new StringBuilder(req.getRequestURL().toString());
        final String req_query_string = req.getQueryString();
        // The query is appended only when non-empty, so a bare request URL never gains a trailing
        // question mark.
        if (req_query_string != null && !req_query_string.equals("")) {
            final String req_qs_string = new StringBuilder("?").append(req_query_string).toString();
            req_query_sb.append(req_qs_string);
        }
        String callbackUri = URI.create(req.getRequestURL().toString())
                .resolve(
                        MessageFormat.format("{0}{1}?return={2}",
                                req.getContextPath(),
                                "/inbound-auth-callback",
                                URLEncoder.encode(req_query_sb.toString(), Consts.UTF_8.toString())))
                .toString();
        StateAuthKey stateAuthKey = new StateAuthKey(state);
        // The stored callback URI is later sent as redirect_uri in the token request, so it must
        // match the one given to the authorization endpoint below.
        tempStore.forceAdd(stateAuthKey.toString(), callbackUri.getBytes("UTF-8"));
        
        String authEndpoint = asdh.getAuthorizationEndpoint();
        // Without a discovered endpoint the challenge ends with an IOException after the 401
        // headers have already been set.
        if (authEndpoint != null) {
            resp.getWriter().write(
                MessageFormat.format(REDIRECTING_SIGNIN_HTML_PATTERN,
                    authEndpoint,
                    URLEncoder.encode(clientId, Consts.UTF_8.toString()),
                    URLEncoder.encode(state, Consts.UTF_8.toString()),
                    URLEncoder.encode(callbackUri, Consts.UTF_8.toString())));
        } else {
            throw new IOException("Unable to respond with auth challenge " +
                    "because no authorization endpoint was found in the registry");
        }
    }

    @Override
    public void handleCallback(HttpServletRequest req, HttpServletResponse resp)
            throws IOException
    {
        // get the params we need
        String code = req.getParameter("jazz_session_code");
        // The return value is the original URL encoded into the callback URI during the challenge;
        // it becomes the final redirect target.
        String ret = req.getParameter("return");
        String state = req.getParameter("state");
        
        if (ret == null) 
            throw new HttpBadRequestException(
                    "No return parameter was specified on the callback request");
        if (code == null)
            throw new HttpBadRequestException(
                    "No jazz_session_code parameter was specified on the callback request");
        if (state == null)
            throw new HttpBadRequestException(
                    "No state parameter was specified on the callback request");
        // Only a relative return value or one with the same scheme, host and effective port as
        // this request is accepted, so the redirect below cannot leave this server.
        if (!isSameOrigin(req, ret))
            throw new HttpBadRequestException(
                    "The return parameter on the callback request does not refer to this server");
        
        HttpClient httpClient = HttpClientManager.getAdminHttpClient();
        String tokenEndpoint = asdh.getTokenEndpoint();
        if (tokenEndpoint != null) {
            HttpPost tokenReq = new HttpPost(tokenEndpoint);
            tokenReq.setHeader("Content-Type",
                    "application/x-www-form-urlencoded");
            tokenReq.setHeader("Accept",
                    "application/json");
            // The client authenticates with HTTP Basic, Base64 of "clientId:clientSecret" in
            // UTF-8.
            tokenReq.setHeader("Authorization",
                    MessageFormat.format("Basic {0}", Base64.encodeBase64String(
                            MessageFormat.format("{0}:{1}", clientId, clientSecret)
                                    .getBytes(Consts.UTF_8))));
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("grant_type", "urn:jazz:params:oauth:grant-type:session_code");
            postParams.put("code", code);
            StateAuthKey stateAuthKey = new StateAuthKey(state);
            KeyValuePair kvp = null;
            try {
                kvp = tempStore.get(stateAuthKey.toString());
            } catch (KeyNotFoundException e) {
                // swallow
            }
            // An unknown or already used state is logged and the browser is sent back to the
            // return URL without a token cookie.
            if (kvp == null) {
                logger.warn("Unable to find a record in the inbound auth storage for key "
                        + stateAuthKey);
                resp.setStatus(HttpServletResponse.SC_SEE_OTHER);
                resp.setHeader("Location", ret);
                return;
            }
            String redirectUri = IOUtils.toString(kvp.value, "UTF-8");
            postParams.put("redirect_uri", redirectUri);
            // Deleting the record before the exchange makes each state usable once; a repeated
            // callback with the same state takes the branch above.
            tempStore.forceDelete(stateAuthKey.toString());
            tokenReq.setEntity(new StringEntity(HttpRequestUtil.toQueryString(postParams)));

            HttpResponse tokenResp = null;
            try {
                tokenResp = httpClient.execute(tokenReq);
                if (tokenResp.getStatusLine().getStatusCode() != HttpServletResponse.SC_OK)
                    throw new HttpInternalServerErrorException("An error occurred while attempting to request " +
                    		"a new token from the authorization server.  This can happen if Lifecycle Query Engine " +
                    		"is configured with the incorrect client id or client secret for the authorization " +
                    		"server.  The client id and secret can be changed by setting the lqe.configMode " +
                    		"property in lqe.properties to true and restarting the application."
                    		);
                // getString throws JSONException when the body has no access_token, and that is
                // rethrown as an IOException below.
                JSONObject json = new JSONObject(tokenResp.getEntity().getContent());
                String accessToken = json.getString("access_token");
                resp.setStatus(HttpServletResponse.SC_SEE_OTHER);
                resp.setHeader("Location", ret);
                // The cookie is scoped to the context path and marked secure only when the
                // callback itself came over HTTPS.
                CookieUtil.setCookieHeader(resp,
                        "lqe.authIdentifier",
                        accessToken,
                        req.getContextPath(),
                        null,
                        req.isSecure());
            } catch (JSONException e) {
                throw new IOException(e);
            } finally {
                try {
                    // Consuming the entity releases the connection back to the admin client; any
                    // failure here, including when no response was received, is ignored.
                    EntityUtils.consume(tokenResp.getEntity());
                } catch (Exception e) {
                    // swallow
                }
            }
        } else {
            throw new HttpInternalServerErrorException("No auth token endpoint " +
                    "was found in the registry.  Unable to handle auth callback.");
        }
    }

    /**
     * A target with neither scheme nor authority, such as "/lqe/web", counts as same-origin. A
     * network-path target such as "//other/x" has an authority but no scheme, so the scheme
     * comparison fails. Text that does not parse as a URI returns false.
     */
    private static boolean isSameOrigin(HttpServletRequest req, String target) {
        try {
            URI targetUri = new URI(target);
            if (targetUri.getScheme() == null && targetUri.getRawAuthority() == null) {
                return true;
            }
            URI base = new URI(req.getRequestURL().toString());
            return base.getScheme() != null
                    && base.getScheme().equalsIgnoreCase(targetUri.getScheme())
                    && base.getHost() != null
                    && base.getHost().equalsIgnoreCase(targetUri.getHost())
                    && effectivePort(base) == effectivePort(targetUri);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    private static int effectivePort(URI uri) {
        if (uri.getPort() != -1)
            return uri.getPort();
        if ("https".equalsIgnoreCase(uri.getScheme()))
            return 443;
        if ("http".equalsIgnoreCase(uri.getScheme()))
            return 80;
        return -1;
    }
}
