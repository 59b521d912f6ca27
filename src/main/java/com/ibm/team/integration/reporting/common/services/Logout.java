/*
 * Logs the user out on GET, taking one of two paths depending on the configured auth type. Any
 * type other than jlip, including an unset one, clears the access-token cookies, the user ID kept
 * through the servlet context and the HTTP session, then forwards to a JSP that is given the JTS
 * logout URL. The jlip path adds a deauthenticate URI to the request and forwards to a different
 * logout JSP. Errors on that path become error responses.
 */
package com.ibm.team.integration.reporting.common.services;

import com.ibm.team.integration.reporting.common.auth.AuthStateInfo;
import com.ibm.team.integration.reporting.common.auth.SSOBySDKUtil;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.jfs.app.http.util.CookieUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class Logout extends HttpServlet {

    private static final long serialVersionUID = 4096757649950448031L;
    public static Logger logoutServiceLogger = Logger.getLogger(Logout.class.getName());

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        if (!"authtype.jlip".equals(AppConfiguration.getInstance().getAuthType())) {
            // non-jlip

            // remove token holder cookies
            String accessTokenCookiePrefix = HttpUtil.getAccessTokenHolderNamePrefix();
            String accessTokenSecretCookiePrefix = HttpUtil.getAccessTokenSecretHolderNamePrefix();
            Cookie cookies[] = CookieUtil.getCookies(request.getHeaders("Cookie"));
            for (Cookie cookie : cookies) {
                // A cookie is deleted when its name starts with either the access-token or the
                // token-secret prefix, so every holder cookie of either kind is cleared.
                if ((cookie.getName().startsWith(accessTokenCookiePrefix))
                    || (cookie.getName().startsWith(accessTokenSecretCookiePrefix))) {
                    // Removal uses the request's context path, which is the path the holder
                    // cookies are assumed to have been set with.
                    HttpUtil.removeCookie(cookie.getName(), request.getContextPath(), request, response);
                }
            }

            // remove the userid set into context
            HttpUtil.removeUserIDByContext(request, response, this.getServletContext());

            // invalidate current session
            request.getSession().invalidate();

            String jtsUrl = AppConfiguration.getInstance().getJTSRootURL();
            // The suffix is appended without a separator, so the root URL must end in a slash: a
            // root ending in /jts/ gives .../jts/auth/logout.
            String logoutUrl = jtsUrl + "auth/logout";
            request.setAttribute("logoutUrl", logoutUrl);

            logoutServiceLogger.trace(SGSMessages.getString("Redirect_message", "/WEB-INF/jsp/jts_logout.jsp"));
            RequestDispatcher rd = request.getRequestDispatcher("/WEB-INF/jsp/jts_logout.jsp");
            rd.forward(request, response);

            // Returning here stops the jlip branch from also running on a response that has
            // already been forwarded.
            return;
        } // else jlip

        // This lookup is outside the try, so any exception it throws reaches the servlet container
        // instead of the handlers below.
        AuthStateInfo stateInfo = AppConfiguration.getInstance().getConfigedJLipAuthStateInfo();

        try {
            // put the deauthenticate URI on the request for the logout page
            SSOBySDKUtil.updateDeauthenticateURIToRequest(request, stateInfo);

            // jlip forwards to page for logout
            logoutServiceLogger.trace(SGSMessages.getString("Redirect_message", "/WEB-INF/jsp/logout.jsp"));
            RequestDispatcher rd = request.getRequestDispatcher("/WEB-INF/jsp/logout.jsp");
            rd.forward(request, response);

        } catch (Exception e) {
            // SGGeneralException is passed on as a known error. Any other exception becomes an
            // internal error with the JlipAuth_LogoutException code, and its class name goes into
            // the client message.
            if (e instanceof SGGeneralException) {
                HttpServletErrHandler.handleKnownException(request, response, e);
            } else {
                HttpServletErrHandler.internalError(request,
                                                    response,
                                                    ErrorMsgWithCode.getExceptionCode("JlipAuth_LogoutException"),
                                                    ErrorMsgWithCode.getClientExceptionMsg("JlipAuth_LogoutException",
                                                                                           request,
                                                                                           e.getClass()
                                                                                            .getName()),
                                                    e);
            }
        }
    }

}
