/*
 * Servlet that logs the user out in one of two ways, chosen by the configured auth type. Outside
 * JSA mode it removes the access-token cookies, the stored user ID and the session, then forwards
 * to jts_logout.jsp with a JTS logout URL. In JSA (OIDC) mode it runs as two requests that share a
 * session attribute: the first stores the final destination and forwards to /jsa?logout=true with
 * a landing page, and the second removes the attribute and redirects. In either mode, a user that
 * was resolved is evicted from UserAccountCache at the end.
 */
package com.ibm.team.integration.reporting.common.services;

import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.reporting.common.auth.JSAAuthenticator;
import com.ibm.team.integration.reporting.common.beans.JSAUserAccountBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.cache.UserAccountCache;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.jfs.app.http.util.CookieUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class Logout extends HttpServlet
{

  private static final long serialVersionUID = 4096757649950448031L;
  /**
   * Session key that links the two OIDC-mode requests; its presence is what marks a request as the
   * second call.
   */
  private static final String OIDC_MODE_REDIRECTION_URL_ATTRIBUTE = "oidc_mode_final_redirection_url";
  /**
   * Stored in place of a missing or disallowed return URL, because setting a session attribute to
   * null removes it and the second call would then look like a first call; the second call maps
   * this marker back to the application URL.
   */
  private static final String OIDC_MODE_NOREDIRECTION_URL_ATTRIBUTE = "no_redirection_url";
  private static final String OIDC_LOGOUT_URL = "/jsa?logout=true";
  private static final String OIDC_LOGOUT_URL_AND_LANDING_PAGE = "/jsa?logout=true&landingPage=";
  private static final String RETURN_ATTRIBUTE = "return";
  private static final String LOG_OUT = "logout";

  public static Logger logoutServiceLogger = Logger.getLogger(Logout.class.getName());

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
      // Kept only so the finally block can evict the user from UserAccountCache; it stays null
      // when no user could be resolved.
      UserAccountBean user = null;
      try
      {

        if (!"authtype.jsa".equals(AppConfiguration.getInstance().getAuthType())){

                String accessTokenCookiePrefix = HttpUtil.getAccessTokenHolderNamePrefix();
                String accessTokenSecretCookiePrefix = HttpUtil.getAccessTokenSecretHolderNamePrefix();

                String jtsDiscoveryURL = AppConfiguration.getInstance().getJts_discovery();
                OAuthConsumerProperties consumerProperties = AppConfiguration.getInstance().getOauthConsumerPoperties();
                // The user is looked up only when both the JTS discovery URL and the OAuth
                // consumer properties are configured.
                if( jtsDiscoveryURL != null && consumerProperties != null){
                	user = AuthenticationUtil.getUserAccount(request, jtsDiscoveryURL, consumerProperties);
             	
                }
                Cookie cookies[] = CookieUtil.getCookies(request.getHeaders("Cookie"));
                String tokenKey = null;
                String tokenSecret = null;
                String consumerKey = null;
                // Every cookie matching a prefix is removed; if several match, the value of the
                // last one is kept as the token key or secret.
                for (Cookie cookie : cookies)
                {
                  if (cookie.getName().startsWith(accessTokenCookiePrefix))
                  {//---Remove the access token cookie
                	  HttpUtil.removeCookie(cookie.getName(), request.getContextPath(), request, response);
                      tokenKey = cookie.getValue();
                  }
                  else if (cookie.getName().startsWith(accessTokenSecretCookiePrefix))
                  {//---Remove the access secret cookie
                	  HttpUtil.removeCookie(cookie.getName(), request.getContextPath(), request, response);
                      tokenSecret = cookie.getValue();
                  }
                }
        
                if (AppConfiguration.getInstance().getOauthConsumerPoperties() != null){
                  consumerKey = AppConfiguration.getInstance().getOauthConsumerPoperties().consumerKey;
                }
                
                // The stored user ID is cleared and the session invalidated before the forward, so
                // the JSP renders without the old session data.
                HttpUtil.removeUserIDByContext(request, response, getServletContext());
                // Remove any data stored in the current session
                request.getSession().invalidate();
                
                String jtsUrl = AppConfiguration.getInstance().getJTSRootURL();
                String logoutUrl =jtsUrl + "service/com.ibm.team.repository.service.internal.ILogoutRestService";
                // Token expiry is requested only when key, secret and consumer key are all known;
                // key and secret are each URL-encoded and joined by &, so key "a b" and secret "s"
                // give "a+b&s".
                if (tokenKey != null && tokenSecret != null && consumerKey != null)
                {
                    String token = String.format("%s&%s", URLEncoder.encode(tokenKey, "UTF-8"), URLEncoder.encode(tokenSecret, "UTF-8"));
                    logoutUrl += "?" + "consumer" + "=" + consumerKey + "&" + "expire-token" + "=" + token;
                }
                request.setAttribute("logoutUrl", logoutUrl);
                logoutServiceLogger.trace(SGSMessages.getString("Redirect_message", "/WEB-INF/jsp/jts_logout.jsp"));
                RequestDispatcher rd = request.getRequestDispatcher("/WEB-INF/jsp/jts_logout.jsp");
                rd.forward(request, response);
        }
        else 
        { // OIDC mode
          
          // Try to retrieve user info for UBA with <jsa>/authenticate
          // will not fail logout, if there is an issue
          try 
          {
            // Authenticating here only serves to find the cached user so it can be evicted; an
            // OauthHandleException is ignored and the logout continues with a null user.
            JSAAuthenticator authenticator = new JSAAuthenticator(AppConfiguration.getInstance());
            HttpServletRequest authenticatedRequest = authenticator.authenticate(request,response);
            if (null!=authenticatedRequest) {
              if (authenticatedRequest.getUserPrincipal() instanceof IJsaPrincipal) {
                String userURL = JSAUserAccountBean.computeUserURL((IJsaPrincipal) authenticatedRequest.getUserPrincipal());
                user = UserAccountCache.INSTANCE.getCachedUserData(userURL);
              }
            }
          } 
          catch (OauthHandleException e) 
          {
            // continue with null user
          }
          
          HttpSession session = request.getSession();
          Object secondRedirectUrl = session.getAttribute(OIDC_MODE_REDIRECTION_URL_ATTRIBUTE);
          if (null==secondRedirectUrl) 
          {
            // the attribute to store the final redirection url has not yet been added
            // so we are in the first call and a second one is needed for the redirection once the logout is done
            
            // remember the url to redirect the user to at the end: the return parameter if present
            // and pointing to this application or its JTS, otherwise a marker meaning the application homepage
            String returnUrl = request.getParameter(RETURN_ATTRIBUTE);
            secondRedirectUrl = returnUrl;
            // A missing or disallowed return URL is replaced by the marker rather than stored, so
            // the later sendRedirect only ever receives an allowed URL or the application URL.
            if (null==returnUrl || !isAllowedReturnUrl(returnUrl, request)) 
            {
              secondRedirectUrl = OIDC_MODE_NOREDIRECTION_URL_ATTRIBUTE;
            }
            session.setAttribute(OIDC_MODE_REDIRECTION_URL_ATTRIBUTE, secondRedirectUrl);            
            // first call, we forward to jsa?logout=true with this servlet as landing page
            try 
            {
              // the landing page URI is encoded as a parameter value
              String appRoot = HttpUtil.getAppUrl(request);
              // The landing page is the logout path under the application URL, URL-encoded into
              // the landingPage parameter, so the JSA logout can return here for the second call.
              String firstRedirectionUrl = appRoot+LOG_OUT;
              logoutServiceLogger.trace(SGSMessages.getString("Redirect_message", firstRedirectionUrl));
              RequestDispatcher rd = request.getRequestDispatcher(OIDC_LOGOUT_URL_AND_LANDING_PAGE+UriUtil.encode(firstRedirectionUrl));
              rd.forward(request, response);
            } 
            catch (ServletException e)
            {
              // A failed forward is rethrown as an IOException that keeps the ServletException as
              // its cause.
              IOException ioe = new IOException();
              ioe.initCause(e);
              throw ioe;
            }
          } 
          else 
          {
            // second call, the logout has been done: redirect the client to the final url
            session.removeAttribute(OIDC_MODE_REDIRECTION_URL_ATTRIBUTE);
            // The marker means no return URL was accepted, so the code below falls back to the
            // application URL.
            if (OIDC_MODE_NOREDIRECTION_URL_ATTRIBUTE.equals(secondRedirectUrl)) 
            {
              secondRedirectUrl = null;
            }
            // if not present we redirect to our homepage, otherwise we use the return attribute
            if (secondRedirectUrl==null) 
            {
              secondRedirectUrl = HttpUtil.getAppUrl(request);
            }
            logoutServiceLogger.trace(SGSMessages.getString("Redirect_message", (String) secondRedirectUrl));
            response.sendRedirect((String) secondRedirectUrl);            
          }
        }
      }
      finally
      {
        // Runs on every path, including exceptions, so a user resolved in either mode is dropped
        // from the cache.
        if (user != null)
          UserAccountCache.INSTANCE.removeCachedUserData(user.getUserURL());
      }
  }//--end of doGet(...)

  private static boolean isAllowedReturnUrl(String url, HttpServletRequest request) throws ServletException, IOException
  {
    if (url.startsWith("/"))
    {
      return !url.startsWith("//") && !url.startsWith("/\\");
    }
    String appRoot = HttpUtil.getAppUrl(request);
    if (appRoot != null && !appRoot.isEmpty() && url.startsWith(appRoot))
    {
      return true;
    }
    String jtsRoot = AppConfiguration.getInstance().getJTSRootURL();
    return jtsRoot != null && !jtsRoot.isEmpty() && url.startsWith(jtsRoot);
  }
}
