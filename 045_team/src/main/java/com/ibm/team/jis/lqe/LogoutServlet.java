package com.ibm.team.jis.lqe;

import com.ibm.icu.text.MessageFormat;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.UserPrefsStoreId;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig.AuthType;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.wink.json4j.JSONException;

/**
 * Logout servlet; the logout strategy depends on the configured inbound authentication type.
 */
public class LogoutServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    private static Log logger = LogFactory.getLog(LogoutServlet.class);

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        ServletContext sc = request.getServletContext();
        IInboundAuthConfig inboundAuthConfig;
        try {
            inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc,
                StoreIdFactory.Config));
        } catch (JSONException e) {
            throw new IOException(e);
        }

        // Strategies for logout vary based on the inbound authentication mechanism applied to the
        // service
        AuthType authType = inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE);
        if (AuthType.JSA == authType) {
            // Clear user cookie
            Cookie authCookie = new Cookie("lqe.authIdentifier", "");
            authCookie.setMaxAge(0);
            authCookie.setHttpOnly(true);
            authCookie.setPath(request.getContextPath());
            // Mark the cookie secure on https requests
            if (request.isSecure()) {
                authCookie.setSecure(request.isSecure());
            }
            response.addCookie(authCookie);

            // Let JSA redirect back to the requested landing page, or to /web by default
            String appRoot = HttpRequestUtil.getAppRootUrl(request);
            String returnLoc = request.getParameter("return");
            if (returnLoc != null) {
                returnLoc = new StringBuilder("&landingPage=").append(
                    URLEncoder.encode(returnLoc, Consts.UTF_8.toString())).toString();
            } else {
                returnLoc = new StringBuilder("&landingPage=").append(
                    URLEncoder.encode(new StringBuilder(String.valueOf(appRoot)).append("/web").toString(),
                        Consts.UTF_8.toString())).toString();
            }

            response.sendRedirect(new StringBuilder(String.valueOf(appRoot)).append("/jsa?logout=true").append(
                returnLoc).toString());
        } else if (AuthType.JTS == authType) {
            String jtsUrl = inboundAuthConfig.get(IInboundAuthConfig.JTS_ROOT_URL);
            String logoutUrl = new StringBuilder(String.valueOf(jtsUrl)).append('/')
                .append("service/com.ibm.team.repository.service.internal.ILogoutRestService").toString();

            // If possible, supply the consumer key and access token to the logout service
            String consumerKey =
                inboundAuthConfig.get(IInboundAuthConfig.JTS_CONSUMER_KEY);
            
            IKeyValueStore<UserPrefsStoreId> userPrefsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.UserPrefs);
            String tokenKey =
                    null;
            String tokenSecret = null;
            if (request.getCookies() != null) {
                for (Cookie cookie : request.getCookies()) {
                    if ("lqe.authIdentifier".equals(cookie.getName())) {
                        tokenKey =
                            cookie.getValue();
                        // The cookie value is the token key; the token secret is kept in the
                        // user preference store under that key
                        KeyValuePair kvp = null;
                        try {
                            kvp = userPrefsStore.get(tokenKey);
                            // Erase the cached value tracking the access token at this point
                            userPrefsStore.delete(tokenKey, kvp.version);
                            tokenSecret = IOUtils.toString(kvp.value, "UTF-8");
                        } catch (KeyNotFoundException kNfe) {
                            logger.debug(MessageFormat.format(
                                "Could not find value for token key {0} in user preference store",
                                tokenKey));
                        } catch (IOException e) {
                            // Continue so that the cookie is still cleared
                        } catch (VersionMismatchException vMe) {
                            logger.debug(MessageFormat.format(
                                "Could not delete value for token key {0} in user preference store",
                                tokenKey));
                        }
                    }
                }
            }
            if (tokenKey != null && tokenSecret != null && consumerKey != null) {
                // Ask the logout service to also expire the access token
                String token =
                    String.format("%s&%s", //$NON-NLS-1$
                        URLEncoder.encode(tokenKey, "UTF-8"), URLEncoder.encode(tokenSecret, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
                logoutUrl =
                    new StringBuilder(String.valueOf(logoutUrl)).append('?').append("consumer") //$NON-NLS-1$
                        .append('=').append(consumerKey).append('&').append("expire-token") //$NON-NLS-1$
                        .append('=').append(token).toString();
            }
            // Clear the authentication cookie
            Cookie authCookie = new Cookie("lqe.authIdentifier", "");
            authCookie.setMaxAge(0);
            authCookie.setHttpOnly(true);
            authCookie.setPath(request.getContextPath());
            // Mark the cookie secure on https requests
            if (request.isSecure()) {
                authCookie.setSecure(request.isSecure());
            }
            response.addCookie(authCookie);

            // Render the logout page with the JTS logout URL
            request.setAttribute("logoutUrl", logoutUrl);

            RequestDispatcher rd = getServletContext().getRequestDispatcher("/WEB-INF/web/logout.jsp"); //$NON-NLS-1$
            rd.include(request, response);
        } else if (AuthType.CONTAINER == authType) {
            // Flag the logout request in the authentication cookie
            Cookie authCookie = new Cookie("lqe.authIdentifier",
                "lqe.auth.inbound.cba.logoutRequested");
            authCookie.setHttpOnly(true);
            authCookie.setPath(request.getContextPath());
            response.addCookie(authCookie);
            // Redirect to the /web page
            response.sendRedirect(new StringBuilder(String.valueOf(HttpRequestUtil.getAppRootUrl(request))).append(
                "/web").toString());
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        return new String[] {
            "GET"
        };
    }
}
