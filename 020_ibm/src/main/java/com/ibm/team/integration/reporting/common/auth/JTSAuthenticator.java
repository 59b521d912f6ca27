/*
 * Authenticates requests against JTS using OAuth and attaches the resolved user account to the
 * request. authenticate delegates to getUserID, which tries three sources in order. First it takes
 * an account already tied to the request context. Next it derives an account from the OAuth
 * request through the discovery URL and consumer properties. Last it uses an access token from the
 * Authorization header. When none yields an account, the request is forwarded to the
 * AppContainerServlet for the whoami service, or a not-found error is written if that servlet is
 * absent. In both of those cases authenticate returns null.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * This class handles authentication through the JTS.
 *
 */
public class JTSAuthenticator extends BaseAuthenticator {
    private static Logger logger = Logger.getLogger(JTSAuthenticator.class.getName());

    public JTSAuthenticator(IAuthInfoProvider authProvider) {
        super(authProvider);
    }

    @Override
    public HttpServletRequest authenticate(HttpServletRequest request, HttpServletResponse response)
            throws OauthHandleException {
        try {
            // A non-null account means the original request is passed on unchanged.
            if (getUserID(request, response, getAuthInfoProvider()) != null) {
                return request;
            }
        } catch (IOException e) {
            // Only an IOException from getUserID is wrapped; a ServletException from forwarding is
            // already handled inside it.
            throw new OauthHandleException(e.toString());
        }
        // Null is also returned after a forward, since the dispatched servlet then owns the
        // response.
        return null;
    }

    private UserAccountBean getUserID(HttpServletRequest request, HttpServletResponse response, IAuthInfoProvider authProvider)
        throws IOException {
        logger.trace("JTS Authenticator: getUserID");

        UserAccountBean jtsAccount = HttpUtil.popUserAccountByContext(request, response,
                request.getServletContext());

        // The discovery URL is used both to resolve accounts and by the wrapper used when
        // forwarding.
        String jtsDiscoveryURL = authProvider.getJts_discovery();

        //See if we can get the user account from the request
        if (jtsAccount == null) {
            OAuthConsumerProperties consumer = authProvider.getOauthConsumerPoperties();
            jtsAccount = AuthenticationUtil.getUserAccount(request, jtsDiscoveryURL, consumer);
        }

        //See if we can get the user token from authentication header
        if (jtsAccount == null) {
            OAuthAccessToken token = AuthenticationUtil.getAccessTokenInAuthenticationHeader(request, response);
            if (token != null){
                // treat a blank token as the functional user
                if ("".equals(token.token)) {
                    jtsAccount = new UserAccountBean(UserAccountBean.FUNCTIONAL_USER_URL, UserAccountBean.FUNCTIONAL_USER);
                    jtsAccount.setFunctionalUser(true);
                } else {
                    OAuthConsumerProperties consumer = authProvider.getOauthConsumerPoperties();
                    jtsAccount = AuthenticationUtil.getUserAccount(jtsDiscoveryURL, consumer, token);
                }
            }
        }

        //Forward to the app container servlet to call the whoami service
        if (jtsAccount == null) {
            logger.trace("Did not find a JTS account, call whoami servce");
            String direction = "AppContainerServlet";
            logger.trace(SGSMessages.getString("Redirect_message", direction));
            RequestDispatcher rd = null;
            // The dispatcher is looked up by servlet name, not by URL path.
            rd = request.getServletContext().getNamedDispatcher(direction);
            try {
                // With no servlet of that name registered, the client gets a not-found error
                // carrying the authentication-service-missing code.
                if (rd == null) {
                    HttpServletErrHandler
                            .notFound(request, response,
                                    ErrorMsgWithCode
                                            .getExceptionCode("Front_AuthenticationServiceMissing"),
                                    ErrorMsgWithCode
                                            .getClientExceptionMsg(
                                                    "Front_AuthenticationServiceMissing", request),
                                    null);
                } else {
                    // The wrapper receives the discovery URL along with the original request
                    // before the whoami servlet handles it.
                    rd.forward(new RemoveOAuthTokenRequestWrapper(request, jtsDiscoveryURL), response);
                }
            } catch (ServletException e) {
                // A forwarding failure is only logged, and null is still returned.
                logger.error(
                        ErrorMsgWithCode.getExceptionMsg("Redirect_error", direction), e);
            }
            return null;
        }

        // Only reached with a non-null account, which is stored on the request before it is
        // returned.
        HttpUtil.addUserAccountToRequest(request, jtsAccount);
        String userURL = HttpUtil.getUserURL(jtsAccount);
        logger.trace("Find account id, " + userURL);
        return jtsAccount;
    }
}
