/*
 * Works out how this server authenticates by sending its own non-redirecting HTTP GETs to its
 * identity endpoints, then uses that result to challenge requests that are not authenticated.
 * getAuthMethod computes the AuthType once under a lock on the instance and caches it.
 * forceAuthenticate reads that cached method, and for an unsecured primary path it switches to the
 * method probed on the secure path; it then either redirects to the identity page (form) or
 * answers 401 with a WWW-Authenticate header. Probes share one connection manager held in an
 * AtomicReference, which shutdown releases. The static getUserIdentity builds a UserIdentity from
 * the remote user and the groups the request is in.
 */
package com.ibm.team.repository.service.internal.identity;

import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.IComponentProperties;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class UserIdentityHelper {

    /**
     * Result of one probe: the detected type, the header value to send back in a challenge and,
     * for an Unsecure result on the plain path, the method found on the secure path.
     */
    public static class AuthType
    {
        public enum Type
        {
            Form,
            Basic,
            Unsecure
        }

        private final Type type;

        private final String authenticateHeaderValue;

        /**
         * Set only by determineAuthMethod(HttpServletRequest), and only when the primary type is
         * Unsecure; null otherwise, so forceAuthenticate reads it only for Unsecure.
         */
        private AuthType secondaryMethod;

        private AuthType(Type type, String authenticateHeaderValue)
        {
            this.authenticateHeaderValue = authenticateHeaderValue;
            this.type = type;
        }

        /**
         * Form and Unsecure results carry the value "Jazz"; only Basic results take the server's
         * real WWW-Authenticate value, which may be null.
         */
        private AuthType(Type type)
        {
            this(type,"Jazz");
        }

        public Type getType()
        {
            return type;
        }

        public String getAuthenticateHeaderValue()
        {
            return authenticateHeaderValue;
        }

        public void setSecondaryMethod(AuthType secondaryAuthMethod)
        {
            this.secondaryMethod = secondaryAuthMethod;
        }

        public AuthType getSecondaryMethod()
        {
            return secondaryMethod;
        }

    }

    /**
     * HTTP header used to tell authentication servlet the identity is not
     * authenticated
     */
    private static final String HEADER_FORM_AUTH_MSG = "X-com-ibm-team-repository-web-auth-msg";

    private static final String FORM_AUTH_URL = "/auth/authrequired";

    // Re-use a shared AtomicReference with a shared connection manager so that
    // we only ever have one instance loaded.
    private AtomicReference<ThreadSafeClientConnManager> sharedConnectionManager = new AtomicReference<ThreadSafeClientConnManager>();

    /**
     * Guarded by synchronized(this) in getAuthMethod; once set it is never cleared, not even by
     * shutdown, so the probe runs once per instance.
     */
    private AuthType cachedMethod;

    /**
     * The secure path is probed only when the plain path answers as Unsecure, so a Basic or Form
     * result costs one request and an Unsecure result costs two.
     */
    private AuthType determineAuthMethod(HttpServletRequest req)
    throws IOException, URISyntaxException
    {
        AuthType primaryAuthMethod = determineAuthMethod(req, "/authenticated/identity");
        if (AuthType.Type.Unsecure.equals(primaryAuthMethod.getType())) {
            AuthType secondaryAuthMethod = determineAuthMethod(req, "/secure/authenticated/identity");
            primaryAuthMethod.setSecondaryMethod(secondaryAuthMethod);
        }
        return primaryAuthMethod;
    }

    private URI buildURLBase(HttpServletRequest req, String url) throws URISyntaxException
    {
        // Uses the request's local name and local port, not the Host header, so the probe goes
        // back to the connector that received the request; the context path is prefixed to the
        // given path.
        return new URI(req.getScheme(),null, req.getLocalName(), req.getLocalPort(), req.getContextPath()+url, null, null);
    }

    /**
     * Maps the probe response to a type: 401 gives Basic with the server's WWW-Authenticate value;
     * 200 with HEADER_FORM_AUTH_MSG gives Form; 200 without it gives Unsecure; any other status,
     * such as a 302 that is not followed, gives Form.
     */
    private AuthType determineAuthMethod(HttpServletRequest req, String url)
    throws IOException, URISyntaxException
    {
        DefaultHttpClient client = getTrustingHttpClient();

        URI credentialURL = buildURLBase(req, url);

        HttpGet formAuth = new HttpGet(credentialURL);
        HttpParams params = formAuth.getParams();
        // With redirects off, a redirect comes back as its own status and falls into the Form
        // branch instead of being followed to a page that might return 200.
        HttpClientParams.setRedirecting(params, false);

        // An exception from execute is thrown before the try block and reaches getAuthMethod; once
        // a response exists, the finally block releases it whichever branch returns.
        HttpResponse response = client.execute(formAuth);
        try{
            AuthType serverAuthMethod;
            int rc = response.getStatusLine().getStatusCode();
            if (rc == HttpServletResponse.SC_UNAUTHORIZED)
            {
                String headerValue = null;
                Header header = response.getFirstHeader("WWW-Authenticate");
                if (header != null) {
                    headerValue = header.getValue();
                }
                serverAuthMethod = new AuthType(AuthType.Type.Basic, headerValue);
            }
            else if (response.getStatusLine().getStatusCode() == HttpServletResponse.SC_OK)
            {
                if (response.getFirstHeader(HEADER_FORM_AUTH_MSG) != null)
                    // the AuthServlet returns this header when form authentication is in use
                    serverAuthMethod = new AuthType(AuthType.Type.Form);
                else
                    serverAuthMethod = new AuthType(AuthType.Type.Unsecure);
            }
            else {
                serverAuthMethod = new AuthType(AuthType.Type.Form);
            }
            return serverAuthMethod;
        }finally{
            HttpClientUtil.cleanupResponse(response);
        }
    }

    /**
     * Throws ServletException if the method cannot be determined; otherwise always leaves a
     * session on the request and ends with either a redirect or a 401.
     */
    public void forceAuthenticate(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        AuthType authMethod = getAuthMethod(request);
        if (AuthType.Type.Unsecure.equals(authMethod.getType()))
            // If we determined that we have unsecured access, we need to
            // use the authentication of the secured path to determine
            // how to faithfully replicate that authentication.
            authMethod = authMethod.getSecondaryMethod();
        // Make sure we have a session
        request.getSession(true);
        if (AuthType.Type.Form.equals(authMethod.getType())) {
            response.setHeader(HEADER_FORM_AUTH_MSG, "authrequired");
            redirectToAuthenticatedIdentity(request, response);
        }
        else
        {
            // Stops a redirect loop. The first request with an Authorization header and no "true"
            // cookie gets the cookie set to true and is redirected. The next such request sees
            // "true" and gets a 401 challenge, and the cookie is reset to false. A missing cookie
            // parses as false.
            boolean hasLoopAvoidanceCookie = Boolean.parseBoolean(findCookieValue(request, "X-com-ibm-team-foundation-auth-loop-avoidance"));
            if (request.getHeader("Authorization") != null && !hasLoopAvoidanceCookie)
            {
                // The credentials should be getting redirected to the authenticated/identity
                Cookie c = new Cookie("X-com-ibm-team-foundation-auth-loop-avoidance",Boolean.TRUE.toString());
                response.addCookie(c);
                redirectToAuthenticatedIdentity(request, response);
            }
            else
            {
                // Reset the loop avoidance cookie and challenge for credentials
                Cookie c = new Cookie("X-com-ibm-team-foundation-auth-loop-avoidance",Boolean.FALSE.toString());
                response.addCookie(c);
                String headerValue;
                // Basic results whose server sent no WWW-Authenticate header fall back to a Jazz
                // Basic realm.
                if (authMethod.getAuthenticateHeaderValue() != null)
                    headerValue = authMethod.getAuthenticateHeaderValue();
                else
                    headerValue = "Basic realm=\"Jazz\"";
                response.setHeader("WWW-Authenticate", headerValue);
                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            }
        }
    }

    private void redirectToAuthenticatedIdentity(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // For example, GET /ctx/web/x?a=1 redirects to
        // /ctx/authenticated/identity?redirectPath=%2Fctx%2Fweb%2Fx%3Fa%3D1, since the request URI
        // already contains the context path and the whole return URL is encoded as UTF-8.
        String redirectURL = buildRedirectURL(request);
        sendRedirect(response, request,
                request.getContextPath() +
                '/' +
                "authenticated/identity" +
                '?' + "redirectPath" + '=' +
                URLEncoder.encode(redirectURL, HttpUtil.CharsetEncoding.UTF8.toString())
                );
    }

    private void sendRedirect(HttpServletResponse response, HttpServletRequest request, String url) throws IOException {
        url = convertServerRelativePathToAbsolute(request, url);
        response.sendRedirect(url);
    }

    private String convertServerRelativePathToAbsolute(HttpServletRequest request, String url) {
        IComponentProperties repoProperties = RepositoryServiceProperties.INSTANCE;
        if (repoProperties.getBooleanProperty("com.ibm.team.repository.service.internal.manuallyProcessHostHeader") && url != null && url.startsWith("/")) {
            String hostHeader = request.getHeader("Host");
            if (hostHeader != null) {
                String scheme = request.getScheme();
                url = scheme + "://" + hostHeader + url;
            }
        }
        return url;
    }

    /**
     * Callers wait on the instance lock while the first caller probes. A failure caches nothing,
     * so the next call probes again; the request's base URL is added to the exception message.
     */
    public AuthType getAuthMethod(HttpServletRequest request) throws ServletException
    {
        AuthType authMethod;
        synchronized(this)
        {
            if (cachedMethod == null)
                try {
                    cachedMethod = determineAuthMethod(request);
                } catch (Exception e) {
                    String url = getStringURL(request);
                    throw new ServletException("Failed to determine authentication method.  The URL from the request is: " + url, e);
                }
            authMethod = cachedMethod;
        }
        return authMethod;
    }

    /**
     * Builds the base URL for error messages; if URI construction fails, it formats the same parts
     * by hand with an English locale.
     */
    private String getStringURL(HttpServletRequest request) {
        String aUrl = null;
        try {
        	aUrl = buildURLBase(request, null).toString();
        }
        catch(URISyntaxException e){
        	aUrl = String.format(Locale.ENGLISH, "%s://%s:%d%s", 
        	request.getScheme(), 
        	request.getLocalName(),
        	request.getLocalPort(),
        	request.getContextPath()
        	);
        }        
        return aUrl;
    }

    /**
     * Static and stateless. It rejects requests whose path info is FORM_AUTH_URL, then collects
     * every entry of ALL_GROUPS for which isUserInRole is true; the set's capacity is twice the
     * group count.
     */
    public static UserIdentity getUserIdentity(HttpServletRequest request)
    throws ServletException
    {
        // If we're calling the does not authenticate URL, we can't continue
        if (FORM_AUTH_URL.equals(request.getPathInfo()))
            throw new ServletException(MessageFormat.format("The AuthServlet is not processing the {0} requests. Something is wrong with your server configuration", FORM_AUTH_URL));

        Set<String> userGroups = new HashSet<String>(IPermissionService.ALL_GROUPS.length*2);
        for (String group : IPermissionService.ALL_GROUPS)
        {
            if (request.isUserInRole(group))
                userGroups.add(group);
        }
        return new UserIdentity(request.getRemoteUser(), userGroups);
    }

    /**
     * Rebuilds the URL to return to after authentication. Only GET requests keep their parameters;
     * other methods return the bare request URI.
     */
    private String buildRedirectURL(HttpServletRequest request)
    throws ServletException
    {
        StringBuffer urlBuffer = new StringBuffer(200);
        urlBuffer.append(request.getRequestURI());
        if (request.getMethod().equalsIgnoreCase("GET"))
        {
            Object[] parms = request.getParameterMap().entrySet().toArray();
            if (parms.length > 0)
            {
                urlBuffer.append('?');
                // Each value becomes its own encoded key=value pair, so parameters a=[1,2] and
                // b=[x] give ?a=1&a=2&b=x, in the order of the parameter map's entry set.
                for(int parmIdx=0;parmIdx < parms.length;parmIdx++)
                {
                    Map.Entry<String, String[]> e=(Map.Entry<String, String[]>)parms[parmIdx];
                    if (parmIdx > 0)
                        urlBuffer.append('&');
                    int valIdx=0;
                    while( valIdx < e.getValue().length )
                    {
                        String value=e.getValue()[valIdx];
                        if (valIdx > 0)
                            urlBuffer.append('&');
                        try{
                            urlBuffer.append(URLEncoder.encode(e.getKey(),"UTF-8"));
                            urlBuffer.append('=');
                            urlBuffer.append(URLEncoder.encode(value, "UTF-8"));
                        }
                        catch(UnsupportedEncodingException ex)
                        {
                            throw new ServletException(ex);
                        }
                        valIdx++;
                    }
                }
            }
        }
        return urlBuffer.toString();
    }

    /**
     * Returns the value of the first cookie with the given name, or null when the request has no
     * cookies or none match.
     */
    private String findCookieValue(HttpServletRequest request, String cookieName)
    {
        Cookie[] cookies = request.getCookies();
        if (cookies == null)
            return null;

        for(Cookie c : cookies)
        {
            if (cookieName.equals(c.getName()))
                return c.getValue();
        }
        return null;
    }

    /**
     * Lazily creates the shared connection manager without a lock. If compareAndSet loses a race,
     * the manager that won is used. Each call returns a new client over that shared manager.
     */
    private DefaultHttpClient getTrustingHttpClient() {
        ThreadSafeClientConnManager connectionManager = sharedConnectionManager.get();
        while (connectionManager == null) {
            final ThreadSafeClientConnManager newConnectionManager = HttpClientUtil.createTrustingConnectionManager();
            if (!sharedConnectionManager.compareAndSet(null, newConnectionManager)) {
                // someone else set it so pick it up from there
                connectionManager = sharedConnectionManager.get();
            } else {
                connectionManager = newConnectionManager;
            }
        }

        return new DefaultHttpClient(connectionManager,null);
    }

    /**
     * Clears the reference before shutting the manager down, so a later probe creates a new
     * manager instead of using a closed one.
     */
    public void shutdown()
    {
        ThreadSafeClientConnManager connManager = sharedConnectionManager.getAndSet(null);
        if (connManager != null)
            connManager.shutdown();
    }

}
