/*
 * Resolves the user behind the current request and reads that user's profile as RDF/XML into a
 * JfsUser. getCurrentUser first looks up a per-request cache in the context properties. If there
 * is none, it finds the user's URI from the OAuth principal or, failing that, from the
 * current-user service. It then loads the user through getUser and caches a JfsUserImpl copy.
 * setRequestContext must be called before either lookup, because both read the shared context.
 */
package com.ibm.team.vvc.server.common.services.jfs.internal;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.xml.binding.BindingFactory;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.jfs.JfsUser;
import com.ibm.team.vvc.server.common.services.jfs.JfsUserImpl;
import com.ibm.team.vvc.server.common.services.jfs.JfsUserService;
import com.ibm.team.vvc.server.common.util.ConverterUtil;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.xml.sax.SAXException;

public class JfsUserServiceImpl implements JfsUserService {

    /**
     * Set only through setRequestContext; both getCurrentUser and getUser dereference it without a
     * null check.
     */
    private RequestContext context;

    public JfsUser getCurrentUser() {

        // A cached user skips every HTTP call, so later calls within the same request context
        // return the same instance.
        JfsUser user = (JfsUser) context.getProperties().get("CURRENT_USER");
        if (user != null) {
            return user;
        }

        String uri = null;

        HttpRequest request = context.getRequest();

        OAuthAccessToken accessToken = OAuthHelper.getAccessTokenFromRequest(request);
        ConfigService config = context.getConfigService();

        // The principal is consulted only when no token was sent or when both token and secret are
        // empty strings.
        if (accessToken == null || (accessToken.token.length() == 0 && accessToken.secret.length() == 0)) {

            // Any exception here leaves uri null, which sends control to the current-user service
            // fallback below.
            try {
                OAuthHelper.OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(request, null,
                        config.getCheckAuthUrl(), config.getOAuthConsumerProperties().consumerKey);
                if (principal != null) {
                    // For example, a users service URL ending in /users and principal name u1 give
                    // /users/u1.
                    uri = new StringBuilder(String.valueOf(config.getUsersServiceUrl())).append('/').append(
                            principal.getName()).toString();
                }
            } catch (Exception e) {
                // ignore
            }
        }

        // Reached when an access token is present or when the principal lookup failed or returned
        // null.
        if (uri == null) {
            // Get uri of authenticated user
            String whoamiService = config.getCurrentUserServiceUrl();
            JfsHttpService httpService = context.getHttpService();
            HttpResponse response = httpService.getResource(whoamiService, "application/rdf+xml",
                    JfsHttpService.Options.NO_CONVERSION);
            try {
                // The whole response body, converted to a string, is used as the user's URI; the
                // finally block releases the response even if the conversion throws.
                uri = ConverterUtil.toString(response);
            } finally {
                httpService.cleanup(response);
            }
        }

        // Read the JfsUser resource
        user = getUser(uri);
        if (user != null) {
            // The bound object is copied into a JfsUserImpl before it is cached and returned.
            user = new JfsUserImpl(user);
            context.getProperties().put("CURRENT_USER", user);
        }

        return user;
    }

    public JfsUser getUser(String uri) {
        JfsHttpService httpService = context.getHttpService();
        HttpResponse response = null;
        try {
            response = httpService.getResource(uri, "application/rdf+xml", JfsHttpService.Options.NO_CONVERSION);
            BindingFactory bindingFactory = new BindingFactory();
            Object o = bindingFactory.createBinding(JfsUser.class, response.getEntity().getContent());
            return (JfsUser) o;
        } catch (JfsHttpException e) {
            throw new ServerRuntimeException(e);
        } catch (ServerRuntimeException e) {
            throw e;
        } catch (IllegalStateException e) {
            throw new ServerRuntimeException(e);
        } catch (SAXException e) {
            throw new ServerRuntimeException(e);
        } catch (IOException e) {
            throw new ServerRuntimeException(e);
        } catch (ParserConfigurationException e) {
            throw new ServerRuntimeException(e);
        } finally {
            // Runs whether binding succeeded or threw, including when getResource failed and
            // response is still null.
            httpService.cleanup(response);
        }
    }

    public void setRequestContext(RequestContext context) {
        this.context = context;
    }

}
