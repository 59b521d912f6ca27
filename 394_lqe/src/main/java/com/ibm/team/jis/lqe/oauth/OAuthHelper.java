package com.ibm.team.jis.lqe.oauth;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.http.CookieUtil;
import com.ibm.team.jis.lqe.http.HostUtil;
import com.ibm.team.jis.lqe.http.HttpClientManager;
import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.http.HttpResponseUtil;
import com.ibm.team.jis.lqe.util.UriUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.oauth.OAuth;
import net.oauth.OAuth.Parameter;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpMessage;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers for the OAuth 1.0 consumer side. They obtain request and access tokens, build
 * signed Authorization headers, and read tokens from cookies, headers and query strings. Incoming
 * requests are verified by posting a text copy of them to a check-authentication service.
 */
public class OAuthHelper
{
  private static Log logger = LogFactory.getLog(OAuthHelper.class);

  /**
   * Shared by all threads so that message signing is serialized.
   */
  private static final Object sigLock = new Object();

  /**
   * Result of a successful check-authentication call. Token and secret may be empty strings when
   * the service omits them, but never null.
   */
  public static class OAuthPrincipal
  {
    private final String _userToken;
    private final String _tokenSecret;
    private final String _principal;
    private final String[] _roles;

    /**
     * Returns the OAuth Access token.
     */
    public String getAccessToken()
    {
      return _userToken;
    }

    /**
     * Returns the OAuth Access secret in plain text (not encrypted).
     */
    public String getTokenSecret()
    {
      return _tokenSecret;
    }

    /**
     * Returns the principal name (userid) associated with this principal.
     */
    public String getName()
    {
      return _principal;
    }

    /**
     * Returns an array containing the role names associated with this principal.
     */
    public String[] getRoles()
    {
      // Returns the stored array itself, not a copy.
      return _roles;
    }

    /**
     *
     * @param token Authorized OAuth Access token.
     * @param secret OAuth Access token secret (in plain text).
     * @param principal User's principal name.
     * @param roleStr Comma separated list of role names for the user.
     */
    OAuthPrincipal(String token, String secret, String principal, String roleStr)
    {
      if (token == null)
        throw new IllegalArgumentException("token must not be null");
      if (secret == null)
        throw new IllegalArgumentException("secret must not be null");
      if (principal == null)
        throw new IllegalArgumentException("principal must not be null");

      _userToken = token;
      _tokenSecret = secret;
      _principal = principal;
      // A HashSet removes duplicate roles and does not keep their order. StringTokenizer skips
      // empty entries, so "a,,b" gives a and b. Spaces are not trimmed, so "a, b" gives "a" and "
      // b". A null roleStr gives an empty array.
      Set<String> roles = new HashSet<String>(5);
      if (roleStr != null)
      {
        StringTokenizer tokenizer = new StringTokenizer(roleStr, ",");
        while (tokenizer.hasMoreElements())
        {
          roles.add(tokenizer.nextToken());
        }
      }
      _roles = roles.toArray(new String[roles.size()]);
    }
  };

  public static final String ACCESS_TOKEN_COOKIE_NAME = "jfs-oauth-access-token";
  public static final String ACCESS_TOKEN_SECRET_COOKIE_NAME = "jfs-oauth-access_token-secret";
  public static final String AUTHORIZED_REQUEST_TOKEN_PARAM_NAME = "oauth_token";
  public static final String REQUEST_TOKEN_SECRET_PARAM_NAME = "request_token_secret";
  public static final String VERIFIER_PARAM_NAME = "oauth_verifier";
  public static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url";

  private static final String EMPTY = "";
  /**
   * Shared SecureRandom, used only for nonces.
   */
  private static Random randomNumberGenerator = new SecureRandom();

  /**
   * A JVM property can be set to indicate whether plaintext OAuth signatures should be used. This causes any {@link HttpRequest HttpRequests} which
   * are signed using OAuth to be signed using the PLAINTEXT signature method.
   */
  public static final String PLAINTEXT_SIGNATURE_ENABLED = "com.ibm.team.jfs.app.oauth.usePlainText";

  /**
   * Runs once at class load. Signing reads the property again on every call.
   */
  static
  {
    if (Boolean.valueOf(System.getProperty(PLAINTEXT_SIGNATURE_ENABLED, "false")).booleanValue())
    {
      logger.warn("OAuthHelper is signing all OAuth requests using PLAINTEXT signature method. It is recommended that you disable PLAINTEXT signing. To do so, remove " +
                    "the system property -D" + PLAINTEXT_SIGNATURE_ENABLED + " or set it to false");
    }
  }

  /**
   * Used with matches(), so the whole element name must be two whitespace-free words. For example,
   * "OAuth realm" gives groups "OAuth" and "realm".
   */
  private static final Pattern SCHEME_WITH_PARAM_PATTERN = Pattern.compile("^(\\S*)\\s+(\\S*)");
  private static final String AUTH_PARM = "authenticated";
  private static final String AUTH_CHALLENGE_PARM = "auth_challenge_header";
  private static final String USER_PRINCIPAL_PARM = "user_principal";
  private static final String USER_ROLES_PARM = "user_roles";

  private static final String OAUTH_TOKEN_PARM = "oauth_token";
  private static final String OAUTH_SECRET_PARM = "oauth_secret";
  private static final String OAUTH_CALLBACK = "oauth_callback";
  private static final String OAUTH_VERIFIER = "oauth_verifier";
  private static final String OAUTH_PROBLEM = "oauth_problem";
  private static final String REALM = "realm";

  private static final String OAUTH_SCHEME = "OAuth";

  /**
   * Returns <code>true</code> if the request contains an access token.
   *
   * @param request
   * @return true if the request contains an access token.
   */
  public static boolean hasAccessToken(HttpServletRequest request, String tokenCookieName, String tokenSecretCookieName)
  {
    if (getAccessTokenFromRequest(request, tokenCookieName, tokenSecretCookieName) != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns <code>true</code> if the URL contains an authorized request token.
   *
   * @param request
   * @return true if the URL contains an authorized request token.
   */
  public static boolean hasAuthorizedRequestToken(HttpServletRequest request) throws URISyntaxException
  {
    // No storage is passed, so the result depends only on an oauth_token in the query.
    if (getAuthorizedRequestTokenFromRequest(request, null) != null)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns <code>true</code> if the specified request contains an OAuth authorization header.
   *
   * @param request
   * @return true if the specified request contains an OAuth authorization header.
   */
  public static boolean hasAuthorizationHeader(HttpRequest request)
  {
    if (request == null)
    {
      throw new IllegalArgumentException("request must not be null");
    }
    Header[] headers = request.getHeaders("Authorization");
    if (headers != null && headers.length != 0)
    {
      for (Header header : headers)
      {
        // An OAuth header value starts with "oauth".
        if (header.getValue().trim().toLowerCase().startsWith("oauth"))
        {
          debug("Request \"%s\" has an oauth authorization header: \"%s\"", request.getRequestLine(), header.getValue());
          return true;
        }
      }
      debug("Request \"%s\" contains no oauth authorization header", request.getRequestLine());
    }
    else
    {
      debug("Request \"%s\" contains no authorization headers", request.getRequestLine());
    }
    return false;
  }

  /**
   * Returns <code>true</code> if the specified request contains an OAuth authorization header.
   *
   * @param request
   * @return true if the specified request contains an OAuth authorization header.
   */
  public static boolean hasAuthorizationHeader(HttpServletRequest request)
  {
    if (request == null)
    {
      throw new IllegalArgumentException("request must not be null");
    }
    @SuppressWarnings("unchecked")
    Enumeration<String> headers = request.getHeaders("Authorization");
    while (headers.hasMoreElements())
    {
      String header = headers.nextElement();
      // An OAuth header value starts with "oauth".
      if (header.trim().toLowerCase().startsWith("oauth"))
      {
        debug("Request \"%s\" has an oauth authorization header: \"%s\"", request.getRequestURI(), header);
        return true;
      }
    }
    debug("Request \"%s\" contains no authorization headers", request.getRequestURI());
    return false;
  }

  /**
   * Extracts an access token from the specified servlet request.
   *
   * @param request contains the access token
   * @param tokenCookieName the cookie name of the token or <code>null</code> if the default name should be used
   * @param tokenSecretCookieName the cookie name of the token secret or <code>null</code> if the default name should be used
   * @return the access token or <code>null</code> if the request contains no access token
   */
  public static OAuthAccessToken getAccessTokenFromRequest(HttpServletRequest request, String tokenCookieName, String tokenSecretCookieName)
  {
    // Cookies are checked first. If either cookie is empty, the Authorization headers are scanned.
    // A value found in one cookie is kept unless a header replaces it, so a cookie token can pair
    // with a header secret. In the headers, parameter names are matched ignoring case, and the
    // last header wins.
    validateRequest(request);

    String token = EMPTY;
    String secret = EMPTY;

    String key = tokenCookieName;
    if (key == null || key.length() == 0)
    {
      key = ACCESS_TOKEN_COOKIE_NAME;
    }
    token = getCookie(request, key);

    key = tokenSecretCookieName;
    if (key == null || key.length() == 0)
    {
      key = ACCESS_TOKEN_SECRET_COOKIE_NAME;
    }
    secret = getCookie(request, key);
    if (token != null && token.length() > 0 && secret != null && secret.length() > 0)
    {
      return new OAuthAccessToken(token, secret);
    }

    @SuppressWarnings("unchecked")
    Enumeration<String> headers = request.getHeaders("Authorization");
    while (headers.hasMoreElements())
    {
      String header = headers.nextElement();
      // oauth_token_secret is the parameter written by getAuthorizationHeader when
      // addSecretAsParam is true.
      for (Parameter parameter : OAuthMessage.decodeAuthorization(header))
      {
        String paramKey = parameter.getKey();
        if (OAuthHelper.OAUTH_TOKEN_PARM.equalsIgnoreCase(paramKey))
        {
          token = parameter.getValue();
        }
        else if ("oauth_token_secret".equalsIgnoreCase(paramKey))
        {
          secret = parameter.getValue();
        }
      }
    }
    if (token != null && token.length() > 0 && secret != null && secret.length() > 0)
    {
      return new OAuthAccessToken(token, secret);
    }
    return null;
  }

  /**
   * Extracts an access token from the OAuth Authorization header of the specified request.
   *
   * @param request contains an OAuth Authorization header
   * @param host the {@link HttpHost} requested, used to construct an absolute URI for relative request URIs
   * @param checkAuthUri the check authentication uri
   * @return the access token
   */
  public static OAuthAccessToken getAccessTokenFromAuthorizationHeader(Configuration config, HttpRequest request, HttpHost host, String checkAuthUri)
    throws IOException, ClientProtocolException
  {
    // Throws IllegalArgumentException unless an OAuth header is present. It then makes a call to
    // the check-authentication service. Token and secret may come back empty.
    if (!hasAuthorizationHeader(request))
    {
      throw new IllegalArgumentException(String.format("The specified request \"%s\" contains no OAuth Authorization header", request.getRequestLine()));
    }

    OAuthPrincipal principal = getPrincipalFromRequest(config, request, host, checkAuthUri);
    return new OAuthAccessToken(principal.getAccessToken(), principal.getTokenSecret());
  }

  /**
   * Extracts the OAuth Principal from the specified request
   *
   * @param request an {@link HttpRequest} object which contains an OAuth principal
   * @param host the {@link HttpHost} requested.  This host is used to construct an absolute URI for requests that have only the relative URI in the request.
   * @param checkAuthUri the check authentication uri. This URI should be capable of performing authentication validation.
   * @return the OAuth principal
   */
  public static OAuthPrincipal getPrincipalFromRequest(Configuration config, HttpRequest request, HttpHost host, String checkAuthUri)
    throws IOException, ClientProtocolException
  {
    return getPrincipalFromRequest(config, request, host, checkAuthUri, null);
  }

  /**
   * Extracts the OAuth Principal from the specified request
   *
   * @param request an {@link HttpRequest} object which contains an OAuth principal
   * @param host the {@link HttpHost} requested.  This host is used to construct an absolute URI for requests that have only the relative URI in the request.
   * @param checkAuthUri the check authentication uri. This URI should be capable of performing authentication validation.
   * @param consumerKey the consumer key to use when authenticating the request.
   * @return the OAuth principal
   */
  public static OAuthPrincipal getPrincipalFromRequest(Configuration config, HttpRequest request, HttpHost host, String checkAuthUri, String consumerKey)
    throws IOException, ClientProtocolException
  {
    if (request == null)
    {
      throw new IllegalArgumentException("request must not be null");
    }
    if (checkAuthUri == null)
    {
      throw new IllegalArgumentException("checkAuthUri must not be null");
    }
    validateRequest(request);

    // We need an absolute URI...
    String uri = null;
    // The wrapped original's URI is used, matching the URI that getAuthorizationHeader signs. The
    // check service must see the same URL that was signed.
    if(request instanceof RequestWrapper)
    {
      uri = ((RequestWrapper) request).getOriginal().getRequestLine().getUri();
    }
    else
    {
      uri = request.getRequestLine().getUri();
    }

    URI absUri = null;
    try
    {
      absUri = new URI(uri);
      // A relative URI is resolved against host, which must then be non-null.
      if (!absUri.isAbsolute())
      {
        if (host == null)
        {
          throw new IllegalArgumentException("CRJZS0253E The request URI is not valid because the host is missing.");
        }
        absUri = HostUtil.hostToUri(host, uri);
      }
    }
    catch (URISyntaxException e)
    {
      // URISyntaxException is reported as an IOException, so callers only handle transport-style
      // errors.
      throw new IOException(String.format("An error occurred while parsing the request URI: \"%s\": \"%s\"", request.getRequestLine().getUri(), e.getMessage()));
    }

    StringBuilder requestBuf = new StringBuilder(255);
    requestBuf.append(String.format("%s %s %s\n", request.getRequestLine().getMethod(), absUri, request.getRequestLine().getProtocolVersion().toString()));
    for (Header header : request.getAllHeaders())
    {
      requestBuf.append(String.format("%s: %s\n", header.getName(), header.getValue()));
    }
    addXJazzBodyHeader(request, requestBuf);

    return getPrincipalFromRequest(config, requestBuf, checkAuthUri, consumerKey);
  }

  /**
   * Extracts the OAuth Principal from the specified servlet request.
   *
   * @param request an {@link HttpServletRequest} object which contains an OAuth principal
   * @param checkAuthUri      the check authentication uri. This URI should be capable of performing authentication validation.
   * @param consumerKey consumerKey to be used for validating the principal.
   * @return the OAuth principal
   */
  public static OAuthPrincipal getPrincipalFromServletRequest(Configuration config, HttpServletRequest request, String checkAuthUri, String consumerKey)
    throws IOException, ClientProtocolException
  {
    if (request == null)
    {
      throw new IllegalArgumentException("request must not be null");
    }
    if (checkAuthUri == null)
    {
      throw new IllegalArgumentException("checkAuthUri must not be null");
    }

    // getRequestURL leaves out the query string, so it is appended again to give the full signed
    // URL.
    StringBuffer absUri = request.getRequestURL();
    if (request.getQueryString() != null)
    {
      absUri.append('?' + request.getQueryString());
    }
    StringBuilder requestBuf = new StringBuilder();
    requestBuf.append(String.format("%s %s %s\n", request.getMethod(), absUri, request.getProtocol()));

    @SuppressWarnings("unchecked")
    Enumeration<String> headers = request.getHeaderNames();
    while (headers.hasMoreElements())
    {
      String name = headers.nextElement();
      @SuppressWarnings("unchecked")
      Enumeration<String> values = request.getHeaders(name);
      while (values.hasMoreElements())
      {
        requestBuf.append(String.format("%s: %s\n", name, values.nextElement()));
      }
    }

    addXJazzBodyHeader(request, requestBuf);

    return getPrincipalFromRequest(config, requestBuf, checkAuthUri, consumerKey);
  }

  /**
   * Sends the text copy of a request to checkAuthUri and turns the form-encoded reply into a
   * principal. Only the first value of each reply field is used, and each value is URL-decoded on
   * its own. A reply looks like
   * authenticated=true&user_principal=u&user_roles=a,b&oauth_token=t&oauth_secret=s. The
   * authenticated, user_principal and user_roles fields are required. A missing oauth_token or
   * oauth_secret becomes an empty string.
   */
  static OAuthPrincipal getPrincipalFromRequest(Configuration config, StringBuilder requestBuf, String checkAuthUri, String consumerKey)
    throws IOException, ClientProtocolException
  {
    HttpResponse checkAuthResponse = null;
    try
    {
      HttpPost postRequest = new HttpPost(checkAuthUri);
      String contentType = String.format("%s;charset=%s", "text/plain", "UTF-8");

      StringEntity requestEntity = null;
      try
      {
        requestEntity = new StringEntity(requestBuf.toString(), "UTF-8");
      }
      catch (UnsupportedEncodingException exception)
      {
        // The chances of this happening are remote, but good to handle it.
        throw new IOException(String.format("Unexpected error creating StringEntity: %s", exception.getMessage()));
      }
      requestEntity.setContentType(contentType);
      postRequest.setEntity(requestEntity);
      postRequest.setHeader("Content-Type", contentType);
      if (consumerKey != null)
      {
        // The consumer key is sent in an override header so the service validates against it.
        postRequest.setHeader("X-com-ibm-team-repository-auth-application-id-override", consumerKey);
      }

      OAuthParams.setOAuthResponseValidationEnabled(postRequest.getParams(), false);

      checkAuthResponse = HttpClientManager.getAdminHttpClient(config).execute(postRequest);
      int responseStatusCode = checkAuthResponse.getStatusLine().getStatusCode();
      if (responseStatusCode != HttpStatus.SC_OK)
      {
        HttpErrorHandler.responseToException(checkAuthResponse, null);
      }

      HttpEntity entity = checkAuthResponse.getEntity();

      if (entity == null)
        throw new HttpResponseException(responseStatusCode, String.format("Unexpected empty response from service \"%s\"", checkAuthUri));
      //Need to ensure that the response is treated as UTF-8
      String authInfo = EntityUtils.toString(entity, "UTF-8").trim();
      Map<String, String[]> parms = UriUtil.parseQueryParameters(authInfo);
      String authParm[] = parms.get(AUTH_PARM);
      if (null == authParm)
        throw new HttpResponseException(responseStatusCode, String.format("Unexpected missing \"%s\" parm response from service \"%s\"", AUTH_CHALLENGE_PARM, checkAuthUri));
      if (authParm.length == 0)
        throw new HttpResponseException(responseStatusCode, String.format("Unexpected missing \"%s\" parm response from service \"%s\"", AUTH_CHALLENGE_PARM, checkAuthUri));
      // Boolean.valueOf accepts only "true", in any case. Any other value, including "yes" or "1",
      // counts as not authenticated.
      Boolean authenticated = Boolean.valueOf(UriUtil.decode(authParm[0]));
      if (!authenticated)
      {
        //authorization failed. We throw an HttpResponseException
        String challenge[] = parms.get(AUTH_CHALLENGE_PARM);
        if (null == challenge)
        {
          throw new HttpResponseException(responseStatusCode, String.format("Unexpected missing \"%s\" parm response from service \"%s\"", AUTH_CHALLENGE_PARM, checkAuthUri));
        }
        else if (challenge.length == 0)
        {
          throw new HttpResponseException(responseStatusCode, String.format("Unexpected missing \"%s\" parm response from service \"%s\"", AUTH_CHALLENGE_PARM, checkAuthUri));
        }
        // A synthetic 401 carrying the service's challenge lets HttpErrorHandler map it the same
        // way as a real provider response.
        BasicHttpResponse basicResponse = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_UNAUTHORIZED, "Unauthorized"));
        String authHeader = UriUtil.decode(challenge[0]);
        basicResponse.setHeader("WWW-Authenticate", authHeader);
        //This will throw an appropriate exception based on the challenge returned
        HttpErrorHandler.responseToException(basicResponse, null);
        //throw an exception if the above doesn't
        throw new HttpResponseException(responseStatusCode, String.format("Authentication failed with the following challenge: %s", authHeader));
      }
      //Now authentication was successful. Get the user principal, roles and oauth_token from response
      String userParm[] = parms.get(USER_PRINCIPAL_PARM);
      if (null == userParm)
        throw new HttpResponseException(responseStatusCode, String.format("Unexpected missing \"%s\" parm response from service \"%s\"", USER_PRINCIPAL_PARM, checkAuthUri));
      if (userParm.length == 0)
        throw new HttpResponseException(responseStatusCode, String.format("Unexpected missing \"%s\" parm response from service \"%s\"", USER_PRINCIPAL_PARM, checkAuthUri));
      debug("User Principal: %s", UriUtil.decode(userParm[0]));
      String rolesParm[] = parms.get(USER_ROLES_PARM);
      if (null == rolesParm)
        throw new HttpResponseException(responseStatusCode, String.format("Unexpected missing \"%s\" parm response from service \"%s\"", USER_ROLES_PARM, checkAuthUri));
      if (rolesParm.length == 0)
        throw new HttpResponseException(responseStatusCode, String.format("Unexpected missing \"%s\" parm response from service \"%s\"", USER_ROLES_PARM, checkAuthUri));
      debug("User roles: %s", UriUtil.decode(rolesParm[0]));
      String oauthToken[] = parms.get(OAUTH_TOKEN_PARM);
      if (oauthToken == null || oauthToken.length == 0)
      {
        // An absent token is allowed. OAuthPrincipal rejects null but accepts an empty string.
        oauthToken = new String[] { "" }; // Since this parm is optional. Its not an exception.
      }
      debug("OAuth Token: %s", UriUtil.decode(oauthToken[0]));

      //Extracting token secret
      String oauthSecret[] = parms.get(OAUTH_SECRET_PARM);
      if (oauthSecret == null || oauthSecret.length == 0)
      {
        oauthSecret = new String[] { "" }; // Since this parm is optional. Its not an exception.
      }
      // The secret itself is not logged
      debug("OAuth Secret present: %s", oauthSecret[0].length() > 0);

      OAuthPrincipal principal = new OAuthPrincipal(UriUtil.decode(oauthToken[0]), UriUtil.decode(oauthSecret[0]), UriUtil.decode(userParm[0]), UriUtil.decode(rolesParm[0]));
      return principal;
    }
    finally
    {
      // The reply is released on every path, including the exceptions thrown above.
      if (checkAuthResponse != null)
      {
        HttpResponseUtil.finalize(checkAuthResponse);
      }
    }
  }

  /**
   * Adds the form body as an X-Jazz-Body line, so the check service can include form fields when
   * it verifies the signature. This applies only to POST with a content type starting with
   * application/x-www-form-urlencoded. The content type is matched ignoring case, so a ";
   * charset=..." suffix is allowed. The body is trimmed, and nothing is added when it is empty.
   */
  private static void addXJazzBodyHeader(HttpRequest request, StringBuilder requestBuf) throws IOException, UnsupportedEncodingException
  {
    if (request.getRequestLine().getMethod().equalsIgnoreCase("POST"))
    {
      Header contentTypeHeader = request.getFirstHeader("Content-Type");
      if (contentTypeHeader != null && contentTypeHeader.getValue().toLowerCase().startsWith("application/x-www-form-urlencoded"))
      {
        if (request instanceof HttpEntityEnclosingRequest)
        {
          HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
          HttpEntity entity = entityRequest.getEntity();
          if (entity == null)
          {
            // If there is no entity, we just do nothing
            return;
          }
          // Reading a non-repeatable entity would use it up. It is buffered and put back so the
          // request can still be sent with its body.
          if (!entity.isRepeatable())
          {
            // Buffer the entity so the body can still be sent after it is read here
            entity = new BufferedHttpEntity(entity);
            entityRequest.setEntity(entity);
          }
          String query = EntityUtils.toString(entity).trim();
          /*
           * Do not set X-Jazz-Body header if the body is empty
           */
          if(query.length() > 0)
          {
            BasicHeader header = new BasicHeader("X-Jazz-Body", query);
            requestBuf.append(String.format("%s: %s\n", header.getName(), header.getValue()));
          }
        }
      }
    }
  }


  /**
   * Servlet variant of the X-Jazz-Body line. It reads the body through getReader, which uses up
   * the servlet input. Callers cannot read the body afterwards and must not have called
   * getInputStream before. Unlike the HttpRequest variant, it does not trim the body. It writes
   * "X-Jazz-Body: " even when the body is empty.
   */
  private static void addXJazzBodyHeader(HttpServletRequest request, StringBuilder requestBuf) throws IOException
  {
    if (request.getMethod().equalsIgnoreCase("POST") && request.getContentType() != null &&
        request.getContentType().toLowerCase().startsWith("application/x-www-form-urlencoded"))
    {
      BufferedReader reader = request.getReader();
      requestBuf.append("X-Jazz-Body: ");
      int len;
      char[] buffer = new char[4096];
      while (-1 != (len = reader.read(buffer)))
        requestBuf.append(buffer, 0, len);
      requestBuf.append("\n");
    }
  }


  /**
   * Extracts an authorized request token from the specified servlet request.
   *
   * @param request contains the authorized request token
   * @param requestTokenStorage storage used to look up the request token
   * secret by token when the request carries a verifier but no secret; may be
   * <code>null</code>
   * @return the request token or <code>null</code> if the URL contains no
   * authorized request token
   */
  public static OAuthRequestToken getAuthorizedRequestTokenFromRequest(HttpServletRequest request,
    ILQEDatabaseConfiguration requestTokenStorage) throws URISyntaxException
  {
    validateRequest(request);

    URI uri = new URI(HttpRequestUtil.getAbsoluteRequestUri(request));
    return getAuthorizedRequestTokenFromRequest(uri, requestTokenStorage);
  }

  /**
   * Extracts an authorized request token from the specified URL.
   *
   * @param uri contains the authorized request token
   * @param requestTokenStorage storage used to look up the request token
   * secret by token when the URL carries a verifier but no secret; may be
   * <code>null</code>
   * @return the request token or <code>null</code> if the URL contains no
   * authorized request token
   */
  public static OAuthRequestToken getAuthorizedRequestTokenFromRequest(URI uri,
    ILQEDatabaseConfiguration requestTokenStorage)
  {
    if (uri == null)
    {
      throw new IllegalArgumentException("uri must not be null");
    }
    return getAuthorizedRequestTokenFromRequest(uri.getRawQuery(), requestTokenStorage);
  }

  /**
   * Extracts an authorized request token from the specified query string.
   *
   * @param queryString contains the authorized request token
   * @param requestTokenStorage storage used to look up the request token
   * secret by token when the query carries a verifier but no secret; may be
   * <code>null</code>
   * @return the request token or <code>null</code> if the URL contains no
   * authorized request token
   */
  public static OAuthRequestToken getAuthorizedRequestTokenFromRequest(String queryString,
    ILQEDatabaseConfiguration requestTokenStorage)
  {
    if (queryString == null)
    {
      return null;
    }
    String token = EMPTY;
    String secret = EMPTY;
    String verifier = null;

    List<OAuth.Parameter> parameters = OAuth.decodeForm(queryString);
    for (OAuth.Parameter parameter : parameters)
    {
      if (parameter.getKey().equals(AUTHORIZED_REQUEST_TOKEN_PARAM_NAME))
      {
        token = parameter.getValue();
      }
      else if (parameter.getKey().equals(REQUEST_TOKEN_SECRET_PARAM_NAME))
      {
        secret = parameter.getValue();
        // decodeForm turns '+' into a space. A secret that arrives with an unencoded '+' is
        // restored here. For example, "ab cd" becomes "ab+cd".
        if ((secret != null) && (secret.indexOf(" ") != -1))
        {
          // This is because a plus will be converted to spaces when the request is sent
          secret = secret.replace(" ", "+");
        }
      }
      else if (parameter.getKey().equals(VERIFIER_PARAM_NAME))
      {
        verifier = parameter.getValue();
      }
    }
    // Only the token is required. Without a verifier the secret may stay empty. When a parameter
    // appears more than once, the last occurrence wins.
    if (token != null && token.length() > 0)
    {
      //In case oauth_verifier is sent in the parameters, then request_token_secret is an option parameter.
      if (verifier != null)
      {
        // With a verifier but no request_token_secret parameter, the secret is looked up in
        // storage by token. With no storage, the secret becomes null.
        secret = ((secret != EMPTY) ? secret : ((requestTokenStorage != null) ? requestTokenStorage.getString(token) : null));
      }
      return new OAuthRequestToken(token, secret, verifier);
    }
    return null;
  }

  /**
   * Returns a new request token from the specified provider.
   *
   * <br>HTTP-REQUEST: POST
   *
   * @param config configuration used to obtain the HTTP client
   * @param provider
   *          OAuth provider properties
   * @param consumer
   *          OAuth consumer properties
   * @param callback
   *          callback to use, set to <code>null</code> otherwise
   * @return new "unauthorized" request token
   * @throws IOException if a transport error occurred
   */
  public static OAuthRequestToken getNewRequestTokenFromProvider(Configuration config, OAuthProviderProperties provider, OAuthConsumerProperties consumer,
    String callback) throws IOException, ClientProtocolException, URISyntaxException
  {

    validateProvider(provider);
    validateConsumer(consumer);

    // No request token or token secret yet, so the request is signed with the consumer secret
    // alone.
    OAuthRequestToken token = getToken(config, new HttpPost(provider.requestTokenURL), consumer, null, null, callback);
    logger.debug("Successfully received a new request token from:" + provider.requestTokenURL);
    return token;
  }

  /**
   * Returns the provider's user authorization URL with the specified request
   * token and its secret added as parameters. No callback is added.
   *
   * @param provider
   *          OAuth provider properties for the request
   * @param token
   *          the request token from the operating service provider
   * @return the redirect URL
   * @throws IOException
   *           if the URL could not be constructed
   */
  public static String buildAuthorizationRedirectURL(OAuthProviderProperties provider, OAuthRequestToken token) throws IOException
  {
    validateProvider(provider);
    validateRequestToken(token);

    // The request token secret travels in the authorization URL next to oauth_token. No callback
    // is added.
    List<Parameter> parameters = OAuth.newList(REQUEST_TOKEN_SECRET_PARAM_NAME, token.secret, AUTHORIZED_REQUEST_TOKEN_PARAM_NAME, token.token);

    return OAuth.addParameters(provider.userAuthorizationURL, parameters);
  }

  /**
   * Returns a URL where the user should redirect to obtain the authorized
   * request token for the specified unauthorized request token. The URL leads
   * to the provider configured in the <code>provider</code> parameter.
   *
   * @param provider
   *          OAuth provider properties for the request
   * @param applicationURL
   *          application URL where the provider will redirect the user after
   *          the provider completes the authorization. The appropriate request
   *          token request parameter will be appended automatically.
   * @param token
   *          the request token from the operating service provider
   * @return the redirect URL
   * @throws IOException
   *           if the URL could not be constructed
   */
  public static String buildAuthorizationRedirectURL(OAuthProviderProperties provider, String applicationURL, OAuthRequestToken token) throws IOException
  {
    validateProvider(provider);
    validateRequestToken(token);

    if (applicationURL == null || applicationURL.length() == 0)
    {
      throw new IllegalArgumentException("applicationURL must not be null or empty");
    }
    StringBuilder callbackurl = new StringBuilder(applicationURL);

    callbackurl.append(applicationURL.indexOf('?') < 0 ? '?' : '&');

    List<Parameter> parameters = OAuth.newList(REQUEST_TOKEN_SECRET_PARAM_NAME, token.secret);
    callbackurl.append(OAuth.formEncode(parameters));

    parameters = OAuth.newList(OAUTH_CALLBACK, callbackurl.toString(), AUTHORIZED_REQUEST_TOKEN_PARAM_NAME, token.token);

    return OAuth.addParameters(provider.userAuthorizationURL, parameters);
  }

  /**
   * Makes a request to the specified provider to exchange an authorized request
   * token for a new access token.
   *
   * <br>HTTP-REQUEST: POST
   *
   * @param provider OAuth provider properties for the request
   * @param consumer OAuth consumer properties for the request
   * @param token request token previously obtained using
   * {@link #getNewRequestTokenFromProvider(Configuration, OAuthProviderProperties, OAuthConsumerProperties, String)}
   * and for which an access token is desired
   * @return the access token from the operating service provider
   * @throws IOException if a transport error occurred
   */
  public static OAuthAccessToken exchangeRequestTokenForAccessToken(Configuration config,
    OAuthProviderProperties provider, OAuthConsumerProperties consumer,
    OAuthRequestToken token) throws IOException, ClientProtocolException, URISyntaxException
  {
    validateProvider(provider);
    validateConsumer(consumer);
    validateRequestToken(token);
    return getAccessToken(config, provider, consumer, token);
  }

  /**
   * Adds an Authorization header to an HttpRequest that can be used to
   * access to protected resources using the OAuth specification. The
   * Authorization header is calculated using the specified consumer and token
   * according to the specification.
   *
   * <br>
   * HTTP Header: Authorization
   *
   * @param request request to which to add the Authorization header
   * @param host host used to build an absolute URI when the request URI is relative
   * @param consumer OAuth consumer properties for the request
   * @param token access token previously obtained using
   *          {@link #exchangeRequestTokenForAccessToken(Configuration, OAuthProviderProperties, OAuthConsumerProperties, OAuthRequestToken)}
   * @throws IOException if there was a transport error or the request could not be
   *           constructed
   */
  public static void addAuthorizationHeader(HttpRequest request, HttpHost host, OAuthConsumerProperties consumer, OAuthAccessToken token)
    throws IOException, URISyntaxException
  {
    addAuthorizationHeader(request, host, consumer, token, false);
  }

  /**
   * Adds an Authorization header to an HttpRequest that can be used to
   * access to protected resources using the OAuth specification. The
   * Authorization header is calculated using the specified consumer and token
   * according to the specification.
   *
   * <br>
   * HTTP Header: Authorization
   *
   * @param request request to which to add the Authorization header
   * @param host host used to build an absolute URI when the request URI is relative
   * @param consumer OAuth consumer properties for the request
   * @param token access token previously obtained using
   *          {@link #exchangeRequestTokenForAccessToken(Configuration, OAuthProviderProperties, OAuthConsumerProperties, OAuthRequestToken)}
   * @param addSecretAsParam adds <code>token</code> secret as an OAuth
   * parameter <code>oauth_token_secret</code> if set to true
   * @throws IOException if there was a transport error or the request could not be
   *           constructed
   */
  public static void addAuthorizationHeader(HttpRequest request, HttpHost host, OAuthConsumerProperties consumer, OAuthAccessToken token,
    boolean addSecretAsParam) throws IOException, URISyntaxException
  {
    String authorizationHeader = getAuthorizationHeader(request, host, consumer, token, addSecretAsParam);
    // addHeader appends. Calling this twice leaves two Authorization headers on the request.
    request.addHeader("Authorization", authorizationHeader);
  }

  /**
   * Returns an Authorization header that can be used to access to protected
   * resources using the OAuth specification. The Authorization header string
   * is calculated using the specified consumer and token according to the
   * specification.
   *
   * <br>
   * HTTP Header: Authorization
   *
   * @param request request to which to add the Authorization header
   * @param host host used to build an absolute URI when the request URI is relative
   * @param consumer OAuth consumer properties for the request
   * @param token access token previously obtained using
   *          {@link #exchangeRequestTokenForAccessToken(Configuration, OAuthProviderProperties, OAuthConsumerProperties, OAuthRequestToken)}
   * @return the Authorization header as a String.
   * @throws IOException if there was a transport error or the request could not be
   *           constructed
   */
  public static String getAuthorizationHeader(HttpRequest request, HttpHost host, OAuthConsumerProperties consumer, OAuthAccessToken token)
    throws IOException, URISyntaxException
  {
    return getAuthorizationHeader(request, host, consumer, token, false);
  }

  /**
    * Returns an Authorization header that can be used to access to protected
    * resources using the OAuth specification. The Authorization header string
    * is calculated using the specified consumer and token according to the
    * specification.
    *
    * <br>
    * HTTP Header: Authorization
    *
    * @param request request to which to add the Authorization header
    * @param host host used to build an absolute URI when the request URI is relative
    * @param consumer OAuth consumer properties for the request
    * @param token access token previously obtained using
    *          {@link #exchangeRequestTokenForAccessToken(Configuration, OAuthProviderProperties, OAuthConsumerProperties, OAuthRequestToken)}
    * @param addSecretAsParam if set to true, <code>token</code> secret is added as an OAuth parameter <code>oauth_token_secret</code>
    * @return the Authorization header as a String.
    * @throws IOException if there was a transport error or the request could not be
    *           constructed
    */
  public static String getAuthorizationHeader(HttpRequest request, HttpHost host, OAuthConsumerProperties consumer, OAuthAccessToken token,
    boolean addSecretAsParam) throws IOException, URISyntaxException
  {
    validateRequest(request);

    // We need an absolute URI...
    String uri;
    if(request instanceof RequestWrapper)
    {
      uri = ((RequestWrapper) request).getOriginal().getRequestLine().getUri();
    }
    else
    {
      uri = request.getRequestLine().getUri();
    }

    URI absUri = new URI(uri);
    if (!absUri.isAbsolute())
    {
      if (host == null)
      {
        // The same missing-host case throws IllegalArgumentException in getPrincipalFromRequest.
        // Here it is a URISyntaxException.
        throw new URISyntaxException(uri, "CRJZS0253E The request URI is not valid because the host is missing.");
      }
      absUri = HostUtil.hostToUri(host, uri);
    }
    String method = request.getRequestLine().getMethod();
    // Only the access token and its secret are signed here. No request token, callback or verifier
    // is included.
    String authorizationHeader = getAuthorizationHeaderInternal(request, absUri.toString(), method, consumer, null, token.token, token.secret, addSecretAsParam, null, null);
    return authorizationHeader;
  }

  /**
   * Adds a set of cookies that can be used to access to protected resources
   * using the OAuth specification. The cookies represent the 2 components of
   * an OAuth access token, specifically the token and the token secret.
   *
   * @param response the servlet response to which to add the cookies
   * @param token access token previously obtained using
   * {@link #exchangeRequestTokenForAccessToken(Configuration, OAuthProviderProperties, OAuthConsumerProperties, OAuthRequestToken)}
   * @param tokenCookieName the name of the token cookie to be set or
   *          <code>null</code> to use the default token cookie name
   * @param tokenSecretCookieName the name of the token secret cookie to be set
   *          or <code>null</code> to use the default token secret cookie name
   * @param cookiePath the path of the cookies to be set.
   */
  public static void setAccessTokenAsCookies(HttpServletResponse response, OAuthAccessToken token, String tokenCookieName, String tokenSecretCookieName, String cookiePath, Boolean secure)
  {
    validateResponse(response);
    validateAccessToken(token);

    String key = tokenCookieName;
    if (key == null || key.length() == 0)
    {
      key = ACCESS_TOKEN_COOKIE_NAME;
    }
    CookieUtil.setCookieHeader(response, key, token.token, cookiePath, null, secure);

    key = tokenSecretCookieName;
    if (key == null || key.length() == 0)
    {
      key = ACCESS_TOKEN_SECRET_COOKIE_NAME;
    }
    CookieUtil.setCookieHeader(response, key, token.secret, cookiePath, null, secure);
  }

  /**
   * Strips the OAuth parameters request token and request token secret from
   * the specified URI and returns a new URI that does not contain them.
   *
   * @param uri absolute or relative URI that might contain request token OAuth
   * parameters
   * @return a new URI that does not contain the request token parameters
   *
   * @throws URISyntaxException if a URI syntax error occurred
   */
  public static URI stripOAuthParms(URI uri) throws URISyntaxException
  {
    // Only oauth_token and request_token_secret are removed, so oauth_verifier and other
    // parameters stay. An empty remaining query becomes null, so no bare "?" is left.
    Map<String, String[]> queryParms = UriUtil.parseQueryParameters(uri.getRawQuery());
    String queryString = UriUtil.queryString(queryParms, new String[] { "oauth_token", "request_token_secret" });
    URI newUri = new URI(uri.getScheme(), uri.getAuthority(), uri.getPath(), (queryString.length() == 0 ? null : queryString), uri.getFragment());
    return newUri;
  }

  /**
   * Posts a signed request and reads oauth_token and oauth_token_secret from the form-encoded
   * reply. A relative request URI leaves target null, so the client resolves the host itself. A
   * missing field comes back as an empty string, not null.
   */
  private static OAuthRequestToken getToken(Configuration config, HttpRequestBase request, OAuthConsumerProperties consumerProp,
    String authorizedRequestToken, String tokenSecret, String callback) throws IOException, ClientProtocolException, URISyntaxException
  {
    HttpResponse response = null;

    HttpHost target = null;
    URI uri = request.getURI();
    if (uri.isAbsolute() == true)
    {
      // URI.getPort gives -1 when no port is written, and HttpHost then uses the scheme's default
      // port.
      target = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
    }

    String authorizationHeader = getAuthorizationHeaderInternal(request, uri.toString(),
      request.getMethod(), consumerProp, authorizedRequestToken, null, tokenSecret, false, callback, null);

    request.setHeader("Authorization", authorizationHeader);

    try
    {
      OAuthParams.setOAuthResponseValidationEnabled(request.getParams(), false);

      // Response body contains the request token and secret
      response = HttpClientManager.getAdminHttpClient(config).execute(target, request);
      int sc = response.getStatusLine().getStatusCode();
      // The body is read before the status check, so an error reply's body has already been
      // consumed.
      String responseString = EntityUtils.toString(response.getEntity());

      if (sc != HttpStatus.SC_OK)
      {
        HttpErrorHandler.responseToException(response, null);
      }

      List<Parameter> decodedForm = OAuth.decodeForm(responseString);
      String token = EMPTY;
      String secret = EMPTY;

      for (Parameter param : decodedForm)
      {
        if (param.getKey().equals("oauth_token"))
        {
          token = param.getValue();
        }
        else if (param.getKey().equals("oauth_token_secret"))
        {
          secret = param.getValue();
        }
      }
      // The reply fields are used as they are. An empty token is not rejected here.
      OAuthRequestToken tokenResponse = new OAuthRequestToken(token, secret);
      return tokenResponse;
    }
    finally
    {
      HttpResponseUtil.finalize(response);
    }
  }

  private static OAuthAccessToken getAccessToken(Configuration config, OAuthProviderProperties provider, OAuthConsumerProperties consumerProp,
    OAuthRequestToken requestToken) throws IOException, ClientProtocolException, URISyntaxException
  {
    // Signs with the request token and its secret. Any verifier is included, so the provider can
    // tie the exchange to the user's authorization.
    HttpRequestBase request = new HttpPost(provider.accessTokenURL);
    HttpResponse response = null;

    HttpHost target = null;
    URI uri = request.getURI();
    if (uri.isAbsolute() == true)
    {
      target = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
    }

    String authorizationHeader = getAuthorizationHeaderInternal(request, uri.toString(),
      request.getMethod(), consumerProp, requestToken.token, null, requestToken.secret, false, null, requestToken.verifier);
    request.setHeader("Authorization", authorizationHeader);

    try
    {
      OAuthParams.setOAuthResponseValidationEnabled(request.getParams(), false);

      // Response body may contain an access token and secret
      response = HttpClientManager.getAdminHttpClient(config).execute(target, request);
      int sc = response.getStatusLine().getStatusCode();
      String responseString = EntityUtils.toString(response.getEntity());

      if (sc != HttpStatus.SC_OK)
      {
        HttpErrorHandler.responseToException(response, null);
      }

      List<Parameter> decodedForm = OAuth.decodeForm(responseString);
      String token = EMPTY;
      String secret = EMPTY;

      for (Parameter param : decodedForm)
      {
        if (param.getKey().equals("oauth_token"))
        {
          token = param.getValue();
        }
        else if (param.getKey().equals("oauth_token_secret"))
        {
          secret = param.getValue();
        }
      }
      return new OAuthAccessToken(token, secret);
    }
    finally
    {
      HttpResponseUtil.finalize(response);
    }
  }

  /**
   * Returns the authorizationHeader for the provided request
   *
   * @param request
   *          The request the authorization header is built for.
   *
   * @param url
   *          A complete URL that defined the request.
   * @param method
   *          The HTTP method associated with the request
   * @param consumerProps
   *          Consumer properties associated with the request
   * @param requestToken
   *          Request token of the request or null for GET_TOKEN requests
   * @param accessToken
   *          Access token of the request or null for a GET_TOKEN request
   * @param tokenSecret
   *          Secret associated with the token
   * @param addSecretAsParam
   *          if set to true, <code>token</code> secret is added as an OAuth parameter <code>oauth_token_secret</code>
   * @param callback
   *          Call back to be used
   * @param verifier
   *          OAuth verifier to be sent, or null
   */
  private static String getAuthorizationHeaderInternal(HttpRequest request, String url, String method, OAuthConsumerProperties consumerProps,
    String requestToken, String accessToken, String tokenSecret, boolean addSecretAsParam, String callback, String verifier)
    throws IOException, URISyntaxException
  {
    // Builds and signs the OAuth Authorization header value. Every token exchange and every signed
    // outgoing request goes through here. The caller chooses the flow by which tokens it passes.
    // With requestToken and no accessToken, the request token is sent as oauth_token. With
    // accessToken, the accessor carries the token. The verifier is added only when exchanging an
    // authorized request token.
    validateConsumer(consumerProps);
    try
    {
      List<Parameter> parameters = new ArrayList<Parameter>();
      // Without an access token, the request token is sent as oauth_token
      if ((accessToken == null) && (requestToken != null))
      {
        parameters.add(new Parameter("oauth_token", requestToken));
      }
      if ((accessToken != null) && (tokenSecret != null) && (addSecretAsParam == true))
      {
        parameters.add(new Parameter("oauth_token_secret", tokenSecret));
      }
      if (callback != null)
      {
        parameters.add(new Parameter(OAUTH_CALLBACK, callback));
      }
      if (verifier != null)
      {
        parameters.add(new OAuth.Parameter(OAUTH_VERIFIER, verifier));
      }

      // The property is read again on every call, so it can be switched at runtime. The warning in
      // the static block is logged only once, at class load. Without this parameter the library's
      // default signature method applies.
      if (Boolean.valueOf(System.getProperty(PLAINTEXT_SIGNATURE_ENABLED, "false")).booleanValue())
      {
        parameters.add(new Parameter("oauth_signature_method", "PLAINTEXT"));
      }
      // The nonce is nanoTime plus a random long, written in decimal. The sum can wrap around and
      // come out negative, which is still a valid string. For example, 1000 + (-5000) gives
      // "-4000".
      parameters.add(new Parameter("oauth_nonce", (System.nanoTime() + randomNumberGenerator.nextLong()) + ""));
      //Include the form parameters of the message body if :
      //1. The request is not null
      //2. The http method is "POST"
      //3. The message body is form encoded, else we ignore the body
      if (method.equals("POST") && request != null)
      {
        if (request instanceof HttpEntityEnclosingRequest)
        {
          //Get all the content type headers and if any of them has x-www-form-urlencoded
          for (Header header : HttpParseUtil.getContentType(request))
          {
            String headerValue = header.getValue().toLowerCase();
            if (OAuth.isFormEncoded(headerValue))
            {
              HttpEntityEnclosingRequest enclosingRequest = (HttpEntityEnclosingRequest) request;
              HttpEntity orignalEntity = enclosingRequest.getEntity();
              if (orignalEntity != null)
              {
                // A form body is always buffered here and put back on the request, even if it was
                // repeatable. The caller's request therefore leaves with a different entity
                // object.
                BufferedHttpEntity entity = new BufferedHttpEntity(orignalEntity);
                String content = EntityUtils.toString(entity);
                parameters.addAll(OAuth.decodeForm(content));
                // Now that content has been read, replace the original entity to buffer it for later use
                enclosingRequest.setEntity(entity);
              }
              // Only the first form encoded content-type header is used.
              break;
            }
          }
        }
      }

      OAuthConsumer consumer = new OAuthConsumer(null, consumerProps.consumerKey, consumerProps.consumerSecret, null);
      OAuthAccessor accessor = new OAuthAccessor(consumer);
      accessor.requestToken = requestToken;
      accessor.accessToken = accessToken;
      accessor.tokenSecret = tokenSecret;
      OAuthMessage message;
      // Message creation and signing are serialized across threads.
      synchronized(sigLock)
      {
       message = accessor.newRequestMessage(method, url, parameters);
      }
      return message.getAuthorizationHeader(null);
    }
    catch (OAuthException ex)
    {
      throw new IOException("Exception building OAuth Authorization Header." + ex.getMessage());
    }
  }

  /**
   * Returns the first cookie whose name matches exactly, URL-decoded as UTF-8. URLDecoder turns
   * '+' into a space and throws IllegalArgumentException on a malformed '%' escape. A blank key or
   * a missing cookie gives EMPTY, never null.
   */
  private static String getCookie(HttpServletRequest request, String key)
  {
    validateRequest(request);

    if (key == null || key.equals(""))
      return EMPTY;

    @SuppressWarnings("unchecked")
    Enumeration<String> headers = request.getHeaders("Cookie");
    while (headers.hasMoreElements())
    {
      String header = headers.nextElement();
      NameValuePair[] nameValues = BasicHeaderValueParser.parseParameters(header, null);
      for (NameValuePair nameValue : nameValues)
      {
        if (nameValue.getName().equals(key))
        {
          try
          {
            return URLDecoder.decode(nameValue.getValue(), "UTF-8");
          }
          catch (UnsupportedEncodingException e)
          {
            return nameValue.getValue();
          }
        }
      }
    }
    return EMPTY;
  }

  private static void validateRequestToken(OAuthRequestToken token)
  {
    if (token == null)
    {
      throw new IllegalArgumentException("OAuthRequestToken must not be null");
    }
    if (token.token == null)
    {
      throw new IllegalArgumentException("OAuthRequestToken.token must not be null");
    }
    if (token.secret == null)
    {
      throw new IllegalArgumentException("OAuthRequestToken.secret must not be null");
    }
  }

  private static void validateAccessToken(OAuthAccessToken token)
  {
    if (token == null)
    {
      throw new IllegalArgumentException("OAuthAccessToken token must not be null");
    }
    if (token.token == null)
    {
      throw new IllegalArgumentException("OAuthAccessToken.token must not be null");
    }
    if (token.secret == null)
    {
      throw new IllegalArgumentException("OAuthAccessToken.secret must not be null");
    }
  }

  /**
   * All three provider URLs are required, even by calls that use only one of them.
   */
  private static void validateProvider(OAuthProviderProperties provider)
  {
    if (provider == null)
    {
      throw new IllegalArgumentException("OAuthProviderProperties must not be null");
    }
    if (provider.requestTokenURL == null || provider.requestTokenURL.equals(""))
    {
      throw new IllegalArgumentException("OAuthProviderProperties.requestTokenURL must not be null or empty");
    }
    if (provider.accessTokenURL == null || provider.accessTokenURL.equals(""))
    {
      throw new IllegalArgumentException("OAuthProviderProperties.accessTokenURL must not be null or empty");
    }
    if (provider.userAuthorizationURL == null || provider.userAuthorizationURL.equals(""))
    {
      throw new IllegalArgumentException("OAuthProviderProperties.userAuthorizationURL must not be null or empty");
    }
  }

  private static void validateConsumer(OAuthConsumerProperties consumer)
  {
    if (consumer == null)
    {
      throw new IllegalArgumentException("OAuthConsumerProperties must not be null");
    }
    if (consumer.consumerKey == null)
    {
      throw new IllegalArgumentException("OAuthConsumerProperties.consumerKey must not be null");
    }
    if (consumer.consumerSecret == null)
    {
      throw new IllegalArgumentException("OAuthConsumerProperties.consumerSecret must not be null");
    }
  }

  private static void validateRequest(HttpRequest request)
  {
    if (request == null)
    {
      throw new IllegalArgumentException("HttpRequest must not be null");
    }
  }

  private static void validateRequest(HttpServletRequest request)
  {
    if (request == null)
    {
      throw new IllegalArgumentException("HttpServletRequest must not be null");
    }
  }

  private static void validateResponse(HttpServletResponse response)
  {
    if (response == null)
    {
      throw new IllegalArgumentException("HttpServletResponse must not be null");
    }
  }

  /**
   * Returns the oauth_problem parameter given the realms to check against.
   * If the realms is null or empty then the oauth_realm is not checked.
   *
   * @param message to check for the oauth_realm and oauth_problem parameters
   * @param realms see above
   * @return the value of the oauth_problem paramter if found or the empty string
   */
  public static String getOAuthProblemFromHttpMessage(HttpMessage message, List<String> realms)
  {
    if (message == null)
    {
      throw new IllegalArgumentException("message can not be null");
    }
    if (realms == null)
    {
      realms = Collections.emptyList();
    }

    Header[] headers = message.getHeaders("WWW-Authenticate");
    for (Header header : headers)
    {
      HeaderElement[] elements = header.getElements();
      boolean isOAuthScheme = false;
      String currentRealm = EMPTY;
      String currentProblem = EMPTY;
      for(HeaderElement element : elements)
      {
        String paramName = element.getName();
        Matcher m = SCHEME_WITH_PARAM_PATTERN.matcher(paramName);
        if(m.matches() && m.groupCount() == 2)
        {
          // The scheme must be exactly "OAuth", with matching case. Parameters under any other
          // scheme are ignored until the next scheme element.
          isOAuthScheme = m.group(1).equals(OAUTH_SCHEME);  // If we find a new scheme, its got a realm so reset the current realm and problem
          paramName = m.group(2);
          currentRealm = EMPTY;
          currentProblem = EMPTY;
        }
        if(isOAuthScheme)
        {
          if(paramName.equals(OAUTH_PROBLEM))
          {
            currentProblem = element.getValue();
          }
          else if(paramName.equals(REALM))
          {
            currentRealm = element.getValue();
          }

          // Either there are no realms defined so don't check or realms has been defined so check it
          if ((realms.isEmpty() || realms.contains(currentRealm)) &&
            !currentProblem.isEmpty())
          {
            return currentProblem;
          }
        }
      }
    }
    return EMPTY;
  }

  /**
   *
   * @param message to check for the key values
   * @param headerName the name of the header to search
   * @param key the name of the key who's value should be returned
   * @return the value from the message header for the given key
   */
  public static String getOAuthStringFromHttpMessage(HttpMessage message, String headerName, String key)
  {
    Header[] headers = message.getHeaders(headerName);
    for(Header header : headers)
    {
      HeaderElement[] elements = header.getElements();
      for(HeaderElement element : elements)
      {
        if(element.getName().equals(key))
        {
          return element.getValue();
        }
      }
    }
    return EMPTY;
  }

  /**
   * Returns the OAuth Consumer key
   * @param request that may have an OAuth authentication parameter
   * @param context that may have the Http request from which to get the OAuth parameter
   * @return the OAuth Consumer key, if it is present, null otherwise
   */
  public static String getConsumerKey(HttpRequest request, HttpContext context)
  {
    String consumerKey = null;
    HttpRequest req = request;
    // With no request given, falls back to the request HttpClient stores in the context under
    // "http.request". The result is null only when no request is found. It is EMPTY when a request
    // exists but has no consumer key.
    if (req == null && context != null)
    {
      final Object attribute = context.getAttribute("http.request");
      if(attribute instanceof HttpRequest)
      {
        req = (HttpRequest) attribute;
      }
    }

    if(req != null)
    {
      consumerKey = OAuthHelper.getOAuthStringFromHttpMessage(req, "Authorization", "oauth_consumer_key");
    }
    return consumerKey;
  }

  private OAuthHelper()
  {
    //Don't allow this class to be instantiated
  }

  /**
   * Log something to the logger
   *
   * @param message
   * @param args
   */
  private static void debug(String message, Object... args)
  {
    // Formatting is done only when debug logging is on. A null message is ignored.
    if (message == null)
    {
      return;
    }
    if (logger.isDebugEnabled())
    {
      logger.debug(String.format(message, args));
    }
  }

  /**
   * Decodes the whole URI before parsing. Both oauth_token and request_token_secret must be
   * present, and only the first value of each is used. The output is not re-encoded. Example:
   * "/cb?x=1&oauth_token=t&request_token_secret=s" gives "oauth_token=t&request_token_secret=s".
   * Returns null for a null URI or when either parameter is missing.
   */
  public static String getAuthorizedRequestTokenQueryString(String uri)
  {
    String retVal = null;
    if (uri != null)
    {
      uri = UriUtil.decode(uri);
      Map<String, String[]> queryParms = UriUtil.parseQueryParameters(uri);
      String[] tokenValue = queryParms.get(OAuthHelper.AUTHORIZED_REQUEST_TOKEN_PARAM_NAME);
      String[] secretValue =  queryParms.get(OAuthHelper.REQUEST_TOKEN_SECRET_PARAM_NAME);
      if (tokenValue != null && secretValue != null)
      {
        retVal = String.format("%s=%s&%s=%s", OAuthHelper.AUTHORIZED_REQUEST_TOKEN_PARAM_NAME, tokenValue[0], OAuthHelper.REQUEST_TOKEN_SECRET_PARAM_NAME, secretValue[0]);
      }
    }
    return retVal;
  }
}
