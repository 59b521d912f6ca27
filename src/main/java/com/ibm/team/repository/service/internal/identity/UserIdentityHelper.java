/*
 * Works out how this server challenges clients, issues matching challenges, and builds a
 * UserIdentity from a request's container roles. getAuthMethod probes the server's own identity
 * URLs over HTTP once and classifies each response into an AuthType chain: a primary type, a
 * secondary type from the secure URL, and an optional SPNEGO fallback. It keeps that chain in a
 * static cache for all later calls. forceAuthenticate reads the chain and either redirects to the
 * secure identity URL with the original path as redirectPath, or answers 401 with a
 * WWW-Authenticate header, using a cookie to tell a first attempt from a repeated one. Probes
 * share one connection manager, held in an atomic reference until shutdown clears it.
 */
package com.ibm.team.repository.service.internal.identity;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.IComponentProperties;
import com.ibm.team.repository.provision.AuthHelper;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Helper class that can determine the UserIdentity of a {@link HttpServletRequest}
 */
public class UserIdentityHelper {

   /**
    * One authentication scheme as found by probing, with the WWW-Authenticate value to send back
    * and optional links to a secondary scheme and to a fallback used when SPNEGO cannot proceed.
    */
   public static class AuthType {
      public enum Type {
         Form, Basic, Unsecure, Spnego
      }

      /**
       * Copied from the probe's WWW-Authenticate header; for Basic it is null when the server sent
       * none, and forceAuthenticate then uses a default Basic realm.
       */
      private final String authenticateHeaderValue;
      private final Type type;
      /**
       * Set only by determineAuthMethod(HttpServletRequest): the secondary link on the primary
       * type, and the fallback link on a Spnego secondary.
       */
      private AuthType secondaryMethod, fallBackType;

      private AuthType(Type type, String authenticateHeaderValue) {
         this.authenticateHeaderValue = authenticateHeaderValue;
         this.type = type;
      }

      /**
       * Defaults the header value to Jazz, so an Unsecure type that reaches the 401 branch of
       * forceAuthenticate sends that value as its challenge.
       */
      private AuthType(Type type) {
         this(type, "Jazz");
      }

      public Type getType() {
         return type;
      }

      public String getAuthenticateHeaderValue() {
         return authenticateHeaderValue;
      }

      public void setSecondaryMethod(AuthType secondaryAuthMethod) {
         this.secondaryMethod = secondaryAuthMethod;
      }

      public AuthType getSecondaryMethod() {
         return secondaryMethod;
      }

      public void setFallBackMethod(AuthType spnegoFallBack) {
         this.fallBackType = spnegoFallBack;
      }

      public AuthType getFallBackMethod() {
         return fallBackType;
      }
   }

   private static final Log _logger = LogFactory.getLog(UserIdentityHelper.class);

   private static final String FORM_AUTH_URL = "/auth/authrequired";
   private static final String HEADER_FORM_AUTH_MSG = "X-com-ibm-team-repository-web-auth-msg";
   private static final String LOOP_AVOIDANCE_COOKIE = "X-com-ibm-team-foundation-auth-loop-avoidance";
   private static final String REDIRECT_KEY = "redirectPath";
   private static final char AMPERSAND = '&';
   private static final String EMPTY_STRING = "";
   private static final String NEGOTIATE = "Negotiate";
   private static final String SPNEGO_ENABLED = "spnego-enabled";
   private static final String MOZILLA = "Mozilla";
   private static final String OPERA = "Opera";
   private static final String SPNEGO_ENABLED_AGENT = "UserIdentityHelper " + SPNEGO_ENABLED;
   private static final String WEBSPHERE_MARKER = "websphere";
   private static final String TOMCAT_MARKER = "tomcat";
   private static final String JETTY_MARKER = "jetty";
   private static final String LIBERTY_MARKER = "smf webcontainer";

   /**
    * Case-insensitive substring test on the container's server info string; the four checks here
    * differ only in the marker they look for.
    */
   public boolean isWebsphere(String serverInfo) {
      if (serverInfo.toLowerCase(Locale.ENGLISH).indexOf(WEBSPHERE_MARKER) > 0)
         return true;
      return false;
   }

   public boolean isTomcat(String serverInfo) {
      if (serverInfo.toLowerCase(Locale.ENGLISH).indexOf(TOMCAT_MARKER) > 0)
         return true;
      return false;
   }

   public boolean isJetty(String serverInfo) {
      if (serverInfo.toLowerCase(Locale.ENGLISH).indexOf(JETTY_MARKER) > 0)
         return true;
      return false;
   }

   public boolean isLiberty(String serverInfo) {
      if (serverInfo.toLowerCase(Locale.ENGLISH).indexOf(LIBERTY_MARKER) > 0)
         return true;
      return false;
   }

   /**
    * One connection manager shared by every probe client this instance builds; it is created
    * lazily and cleared by shutdown.
    */
   private AtomicReference<ThreadSafeClientConnManager> sharedConnectionManager = new AtomicReference<ThreadSafeClientConnManager>();
   /**
    * Static, so the chain detected for the first request is reused by every instance and every
    * later request; only getAuthMethod assigns it, and only while it is null.
    */
   private static AuthType cachedMethod = null;

   /**
    * Probes the unsecure identity URL as primary and the secure one as secondary. If the primary
    * probe yields null (a redirect to the secure URL), the secondary also becomes the primary and
    * then links to itself as its own secondary. When the secure URL answers with a Negotiate
    * challenge, a third probe sends a bare Negotiate Authorization header, and whatever that
    * response is classified as becomes the SPNEGO fallback.
    */
   private AuthType determineAuthMethod(HttpServletRequest req) throws IOException, URISyntaxException {
      AuthType primaryAuthMethod = determineAuthMethod(req, "/authenticated/identity", true, null);
      AuthType secondaryAuthMethod = determineAuthMethod(req, "/secure/authenticated/identity", false, null);
      if (primaryAuthMethod == null) {
         primaryAuthMethod = secondaryAuthMethod;
      }
      primaryAuthMethod.setSecondaryMethod(secondaryAuthMethod);
      if (secondaryAuthMethod.getType() == AuthType.Type.Spnego) {
         _logger.debug("==> SPNEGO detected for " + req.getRequestURL());
         AuthType fallbackType = determineAuthMethod(req, "/secure/authenticated/identity", false, NEGOTIATE);
         secondaryAuthMethod.setFallBackMethod(fallbackType);
         _logger.debug("==> SPNEGO Fallback is: " + fallbackType.getType());
      }
      return primaryAuthMethod;
   }

   /**
    * Targets the server's local name and port with the context path as prefix, so probes call this
    * same server directly rather than the host the client used; query and fragment stay empty.
    */
   private URI buildURLBase(HttpServletRequest req, String url) throws URISyntaxException {
      return new URI(req.getScheme(), null, req.getLocalName(), req.getLocalPort(),
         req.getContextPath() + url, null, null);
   }

   /**
    * Classifies one unauthenticated GET. A 401 with a Negotiate challenge gives Spnego, and any
    * other 401 gives Basic carrying the header value, which may be null. A 200 gives Form when the
    * form-auth header is present and Unsecure otherwise. A 302 on the primary probe gives null
    * when it points at the secure identity URL. Every other status, including a 302 on a secondary
    * probe, gives Form.
    */
   private AuthType determineAuthMethod(HttpServletRequest req, String url, boolean isPrimary, String authorizationHeader) throws IOException, URISyntaxException {
      // In OIDC mode there is no need to probe the server.
      if (AppModeUtil.isOidcEnabled()) {
         return new AuthType(AuthType.Type.Unsecure);
      }
      DefaultHttpClient client = getTrustingHttpClient();
      URI credentialURL = buildURLBase(req, url);
      HttpGet formAuth = new HttpGet(credentialURL);
      HttpParams params = formAuth.getParams();
      // Identify this probe as a SPNEGO-capable client
      formAuth.setHeader("user-agent", SPNEGO_ENABLED_AGENT);
      // Redirects must not be followed, because the 302 and its Location header are the signal
      // being classified.
      HttpClientParams.setRedirecting(params, false);
      AuthType serverAuthMethod = null;
      if (authorizationHeader != null) {
         formAuth.setHeader("Authorization", authorizationHeader);
      }

      // This runs before the try, so if execute throws there is no response to clean up, and the
      // exception reaches getAuthMethod.
      HttpResponse response = client.execute(formAuth);

      try {
         int rc = response.getStatusLine().getStatusCode();
         if (rc == 401) {
            String authenticateHeaderValue = null;
            Header authenticateHeader = response.getFirstHeader("WWW-Authenticate");
            if (authenticateHeader != null) {
               authenticateHeaderValue = authenticateHeader.getValue();
               _logger.debug("==> WWW-Authenticate header for request "
                  + formAuth.getURI().toString() + " is " + authenticateHeaderValue);
               if (authenticateHeaderValue.startsWith(NEGOTIATE)) {
                  serverAuthMethod = new AuthType(AuthType.Type.Spnego, authenticateHeaderValue);
               } else {
                  serverAuthMethod = new AuthType(AuthType.Type.Basic, authenticateHeaderValue);
               }
            } else {
               serverAuthMethod = new AuthType(AuthType.Type.Basic, authenticateHeaderValue);
            }
         } else if (rc == 200) {
            Header authHeader = response.getFirstHeader(HEADER_FORM_AUTH_MSG);
            if (authHeader != null) {
               // Form is recognised by the server's own auth-message header on a 200, not by a
               // status code.
               serverAuthMethod = new AuthType(AuthType.Type.Form);
            } else {
               serverAuthMethod = new AuthType(AuthType.Type.Unsecure);
            }
         } else if (isPrimary && rc == 302) {
            // 302, meaning we probably got a redirect to one of the stages of the identity servlet
            Header locationHeader = response.getFirstHeader("Location");
            // A redirect to the secure variant is resolved by the secondary check.
            if (locationHeader != null && locationHeader.getValue().endsWith("secure/authenticated/identity")) {
               // Null tells determineAuthMethod(HttpServletRequest) to use the secondary type as
               // the primary.
               serverAuthMethod = null;
            } else {
               serverAuthMethod = new AuthType(AuthType.Type.Form);
            }
         } else {
            serverAuthMethod = new AuthType(AuthType.Type.Form);
         }

         return serverAuthMethod;
      } finally {
         HttpClientUtil.cleanupResponse(response);
      }
   }

   /**
    * Starts authentication using the secondary (secure URL) type of the cached chain. Form types
    * get the form-auth header and a redirect. For other types, an attempt that carries an
    * Authorization header but no true loop cookie sets the cookie to true and redirects. Otherwise
    * the cookie is reset to false and the response is a redirect for Form or a 401 challenge. The
    * fallback type is used when one exists and either an Authorization header arrived or the
    * client does not look SPNEGO-capable.
    */
   public void forceAuthenticate(HttpServletRequest request, HttpServletResponse response, String serverInfo)
      throws ServletException, IOException {
      // Fails at once in OIDC mode, where determineAuthMethod skips probing.
      if (AppModeUtil.isOidcEnabled()) {
         throw new IllegalStateException("forceAuthenticate called while OIDC delegated authentication enabled");
      }

      // The secondary can be the same object as the primary when the primary probe returned null;
      // getAuthMethod throws ServletException if probing fails.
      AuthType authMethod = getAuthMethod(request).getSecondaryMethod();

      // A session is created first on containers other than WebSphere and Liberty, judged from the
      // server info string passed in.
      if (!isWebsphere(serverInfo) && !isLiberty(serverInfo)) {
         request.getSession(true);
      }

      if (AuthType.Type.Form.equals(authMethod.getType())) {
         response.setHeader(HEADER_FORM_AUTH_MSG, "authrequired");
         redirectToAuthenticatedIdentity(request, response);
      } else {
         // A cookie is used to avoid authentication loops.
         boolean hasLoopAvoidanceCookie = Boolean.parseBoolean(findCookieValue(request,
            LOOP_AVOIDANCE_COOKIE));
         String authorizationHeader = request.getHeader("Authorization");
         if (authorizationHeader != null) {
            _logger.debug("==> Authorization header present");
         }
         // Authorization header sent, but no protected service seen yet: mark it and redirect.
         if (authorizationHeader != null && !hasLoopAvoidanceCookie) {
            _logger.debug("==> 1) We have an authorization header, but we haven't yet seen a protected service");
            // Setting the cookie to true lets the request that returns from the redirect, still
            // carrying its Authorization header, reach the challenge branch instead of redirecting
            // again.
            Cookie cookie = createLoopAvoidanceCookie(true);
            response.addCookie(cookie);
            redirectToAuthenticatedIdentity(request, response);
         } else {
            // Remaining cases:
            // 2a) authorization header present and a fallback method exists
            // 2b) authorization header present but no fallback method
            // 3) no authorization header
            Cookie cookie = createLoopAvoidanceCookie(false);
            response.addCookie(cookie);
            // case 2a
            if (authorizationHeader != null && authMethod.getFallBackMethod() != null) {
               // Case 2a: for a Spnego secondary, the fallback is the type the server answered to
               // a bare Negotiate header.
               authMethod = authMethod.getFallBackMethod();
               _logger
                  .debug("==> 2a) Authorization header found, but already been to a protected service. Fallback challenge type is : "
                     + authMethod.getType());
            } // case 2b
            else if (authorizationHeader != null) {
               _logger.debug("==> 2b) Authorization header found but no fallback authentication. Main challenge type is: "
                  + authMethod.getType());
            }// case 3
            else {
               _logger
                  .debug("==> 3) No authorization header found. Main challenge type is: " + authMethod.getType());
            }
            // SPNEGO server, but the client doesn't support SPNEGO: use the fallback challenge.
            if (authMethod.getType() == AuthType.Type.Spnego && !isSpnegoEnabledClient(request)
               && authMethod.getFallBackMethod() != null) {
               authMethod = authMethod.getFallBackMethod();
               _logger.debug("==> SPNEGO server, but client is not spnego enabled, so using fallback: "
                  + authMethod.getType());
            }

            if (authMethod.getType() == AuthType.Type.Form) {
               response.setHeader(HEADER_FORM_AUTH_MSG, "authrequired");
               redirectToAuthenticatedIdentity(request, response);
            } else {
               String headerValue;
               // Basic types from a 401 without WWW-Authenticate have a null value, so they get
               // the default Jazz Basic realm.
               if (authMethod.getAuthenticateHeaderValue() != null)
                  headerValue = authMethod.getAuthenticateHeaderValue();
               else
                  headerValue = "Basic realm=\"Jazz\"";
               _logger.debug("==> Return of 401 with WWW-Authenticate set to " + headerValue);
               response.setHeader("WWW-Authenticate", headerValue);
               response.setStatus(401);
            }
         }
      }
   }

   /**
    * Any user agent containing Mozilla, Opera or the spnego-enabled marker, which this class's own
    * probes send, counts as SPNEGO-capable; a missing header counts as not capable.
    */
   private boolean isSpnegoEnabledClient(HttpServletRequest request) {
      String userAgent = request.getHeader("user-agent");
      if (userAgent != null) {
         if (userAgent.contains(MOZILLA) || userAgent.contains(OPERA) || userAgent.contains(SPNEGO_ENABLED)) {
            return true;
         }
      }
      return false;
   }

   /**
    * No max age, path or domain is set, so the cookie lasts for the browser session; it is marked
    * secure only when AuthHelper requires secure cookies.
    */
   private Cookie createLoopAvoidanceCookie(Boolean cookieValue) {
      Cookie cookie = new Cookie(LOOP_AVOIDANCE_COOKIE, cookieValue.toString());
      if (AuthHelper.shouldUseSecureModeForCookies())
         cookie.setSecure(true);
      return cookie;
   }

   private void redirectToAuthenticatedIdentity(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
      String redirectURL = buildRedirectURL(request);
      String requestRepoURL = TeamServiceContext.getCurrent().getRequestRepositoryURL();
      // The trailing slash lets the secure/ suffix test and the joins below work whether or not
      // the URL was given with one.
      if (!requestRepoURL.endsWith("/")) {
         requestRepoURL += '/';
      }
      String requestIdentityUrl;
      if (requestRepoURL.endsWith("secure/")) {
         requestIdentityUrl = requestRepoURL + "authenticated/identity";
      } else {
         requestIdentityUrl = requestRepoURL + "secure/authenticated/identity";
      }

      sendRedirect(response, request, requestIdentityUrl + '?' + REDIRECT_KEY + '='
         + UriUtil.encode(redirectURL));
   }

   private void sendRedirect(HttpServletResponse response, HttpServletRequest request, String url) throws IOException {
      url = convertServerRelativePathToAbsolute(request, url);
      response.sendRedirect(url);
   }

   private String convertServerRelativePathToAbsolute(HttpServletRequest request, String url) {
      IComponentProperties repoProperties = RepositoryServiceProperties.INSTANCE;
      if (repoProperties
         .getBooleanProperty("com.ibm.team.repository.service.internal.manuallyProcessHostHeader")) {
         // Build an absolute URL from the Host header, for proxies that don't handle
         // relative Location response headers.

         // Only convert if the url is relative.
         if (url != null && url.startsWith("/")) {
            // If we have a host header, use it
            String hostHeader = request.getHeader("Host");
            if (hostHeader != null) {
               String scheme = request.getScheme();
               url = scheme + "://" + hostHeader + url;
            }
            // Without a host header the url stays relative.
         }
      }
      return url;
   }

   /**
    * Looks up the {@code AuthType} information from the request. If this fails, a {@code ServletException} is thrown.
    * 
    * @param request The http request
    * @return the {@code AuthType} for the request.
    * @throws ServletException If the request does not contain the relevant information, or something has gone really
    *           wrong.
    */
   public AuthType getAuthMethod(HttpServletRequest request) throws ServletException {
      // Concurrent first calls on one instance wait for a single probe run. On failure the cache
      // stays null, so the next call probes again.
      synchronized (this) {
         if (cachedMethod == null) {
            try {
               cachedMethod = determineAuthMethod(request);
            } catch (Exception e) {
               // The error message carries the local base URL the probes targeted; getStringURL
               // formats it by hand when the URI cannot be built.
               String url = getStringURL(request);
               throw new ServletException("Failed to determine authentication method.  The URL from the request is: "
                  + url, e);
            }
         }
         return cachedMethod;
      }
   }

   private String getStringURL(HttpServletRequest request) {
      try {
         return buildURLBase(request, "").toString();
      } catch (URISyntaxException e) {
         // If some of these things are blank, something has gone really wrong elsewhere
         return String.format(Locale.ENGLISH, "%s://%s:%d%s", request.getScheme(), request.getLocalName(),
            request.getLocalPort(), request.getContextPath());
      }
   }

   /**
    * Requests whose path info is the form-auth URL fail with a configuration error. Otherwise the
    * identity pairs the remote user with every group in IPermissionService.ALL_GROUPS that the
    * container reports the caller as holding.
    */
   public static UserIdentity getUserIdentity(HttpServletRequest request) throws ServletException {
      if (FORM_AUTH_URL.equals(request.getPathInfo())) {
         throw new ServletException(
            MessageFormat
               .format(
                  "The AuthServlet is not processing the {0} requests. Something is wrong with your server configuration",
                  FORM_AUTH_URL));
      }

      // Sized at twice the group count so the set need not grow even when the caller holds every
      // group.
      Set<String> userGroups = new HashSet<String>(IPermissionService.ALL_GROUPS.length * 2);
      for (String group : IPermissionService.ALL_GROUPS) {
         if (request.isUserInRole(group)) {
            userGroups.add(group);
         }
      }

      return new UserIdentity(request.getRemoteUser(), userGroups);
   }

   /**
    * Rebuilds the path to return to after login: the forwarded URI when the request was forwarded,
    * so the original target is kept rather than the forward target, otherwise the request URI. The
    * query string is kept only for GET requests, and a blank one is dropped.
    */
   private static String buildRedirectURL(HttpServletRequest request) {
      StringBuilder urlBuffer = new StringBuilder(255);
      String forwardedURI = (String) request.getAttribute("javax.servlet.forward.request_uri");
      boolean forwarded = (forwardedURI != null);

      // For forwarded requests, get the URI from the request attributes.
      if (forwarded) {
         urlBuffer.append(forwardedURI);
      } else {
         urlBuffer.append(request.getRequestURI());
      }

      // We only need to worry about preserving the query parameters for GETs
      if (!request.getMethod().equalsIgnoreCase("GET"))
         return urlBuffer.toString();

      String queryString; // The query string
      if (forwarded) {
         queryString = (String) request.getAttribute("javax.servlet.forward.query_string");
      } else {
         queryString = request.getQueryString();
      }

      if (queryString == null || queryString.trim().length() == 0) {
         return urlBuffer.toString();
      }

      urlBuffer.append('?');

      // The query is walked segment by segment between ampersands, with one prepended so each pass
      // starts on a separator. Example: a=1&b=2 becomes &a=1&b=2; the first pass takes a=1 and
      // stops at index 4, the second takes b=2 and ends at 8, giving ?a=1&b=2 after the path.
      // Empty segments are kept, so a=1&&b and a trailing & come out unchanged.
      int masterNdx = 0; // Tracks progress through the query string
      boolean handlingFirstParm = true;
      if (queryString.charAt(0) != AMPERSAND)
         queryString = AMPERSAND + queryString;
      while (masterNdx < queryString.length()) {
         // Skip past the '&', because it could be at '0'
         masterNdx++;
         String parm = EMPTY_STRING;
         int startNdx = masterNdx;
         int endNdx = queryString.indexOf(AMPERSAND, startNdx);
         if (endNdx == -1) {
            parm = queryString.substring(startNdx);
            masterNdx = queryString.length();
         } else {
            parm = queryString.substring(startNdx, endNdx);
            masterNdx = endNdx;
         }
         if (!handlingFirstParm) {
            urlBuffer.append(AMPERSAND);
         } else {
            handlingFirstParm = false;
         }
         urlBuffer.append(parm);
      }

      return urlBuffer.toString();

   }

   /**
    * Returns the value of the first cookie with the given name, or null when the request has no
    * cookies or none matches.
    */
   private String findCookieValue(HttpServletRequest request, String cookieName) {
      Cookie[] cookies = request.getCookies();
      if (cookies == null)
         return null;
      for (Cookie cookie : cookies) {
         if (cookieName.equals(cookie.getName())) {
            return cookie.getValue();
         }
      }
      return null;
   }

   /**
    * The compare-and-set loop makes racing callers settle on one shared manager: a caller that
    * loses the race takes the winner's, and if shutdown cleared it in between, the loop creates
    * another. Each call still returns a new client with fresh default parameters over that
    * manager.
    */
   private DefaultHttpClient getTrustingHttpClient() {
      HttpParams params = HttpClientUtil.createDefaultHttpParams();

      ThreadSafeClientConnManager connectionManager = sharedConnectionManager.get();
      while (connectionManager == null) {
         connectionManager = HttpClientUtil.createTrustingConnectionManager(params);
         if (!sharedConnectionManager.compareAndSet(null, connectionManager)) {
            connectionManager = sharedConnectionManager.get();
         }
      }

      return new DefaultHttpClient(connectionManager, params);
   }

   /**
    * Detaches the manager before closing it, so a probe made after shutdown builds a new manager.
    */
   public void shutdown() {
      ThreadSafeClientConnManager connManager = sharedConnectionManager.getAndSet(null);
      if (connManager != null) {
         connManager.shutdown();
      }
   }
}
