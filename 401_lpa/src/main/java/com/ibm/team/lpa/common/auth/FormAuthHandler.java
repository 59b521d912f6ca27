/*
 * Drives a multi-step form-login and OAuth redirect exchange inside an HTTP client, deciding after
 * each response which request to send next. handle is the entry point: it reads the current step
 * from a FormAuthContext kept in the shared HttpContext and dispatches to the helper for that
 * step. Each helper either returns a follow-up request (credential POST, redirect GET, or the
 * replayed original request) or throws an AuthenticationException. The original request is saved
 * in the context on the first challenge and handed back when the exchange ends, when the context
 * is cleared. Each step depends on the state written by the one before it, so responses must
 * arrive in order on the same context.
 */
package com.ibm.team.lpa.common.auth;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.JazzHttpClientParams;
import com.ibm.team.jfs.app.http.client.handlers.ClientResponseHandler;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.EntityEnclosingRequestWrapper;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class FormAuthHandler implements ClientResponseHandler {

	private static final ILog logger = LoggingConcerns.CONFIG;
	/**
	 * Path fragment that marks an OAuth authorization URL; isOAuthAuthorizeURL looks for it
	 * anywhere after the first character of a URL.
	 */
	private static String OAUTH_AUTHORIZE_URL = "/oauth-authorize";
	
	public FormAuthHandler() {
		super();
	}

	/**
	 * Returns the next request to send for this response, or null when the request is not flagged
	 * as authenticating or no branch matches. The state is read fresh from the context on every
	 * call, so NOT_AUTHENTICATING, OAUTH_AUTHORIZE and AUTHENTICATED all fall into the default
	 * branch.
	 */
	public HttpRequest handle(HttpHost target, HttpRequest request,
			HttpResponse response, HttpContext context) throws IOException {
		
		if(JazzHttpClientParams.isAuthenticating(request.getParams())) {

			FormAuthContext authContext = new FormAuthContext(context);
			// Captured up front because the AUTH_IDENT branch clears the context before returning
			// this request.
			HttpRequest original = authContext.getOriginalRequest();
			
			switch (authContext.getState()) {
                case FormAuthContext.POST_CREDENTIALS :
                    return handlePostCredentialsResponse(target, request, response, context);
                case FormAuthContext.AUTH_IDENT :
                    // After the identity redirect, a fresh form challenge starts the login again;
                    // a redirect to the authorize page moves to OAUTH_AUTHORIZE; anything else
                    // means login finished and the saved original request is replayed.
                    if (isFormAuthChallenge(response, context)) {
                        return handleFormAuthChallenge(target, request, response, context);
                    } else if (response.getStatusLine().getStatusCode() == 302 && isOAuthAuthorizeURL(response.getFirstHeader("Location").getValue())) {
                        authContext.setState(FormAuthContext.OAUTH_AUTHORIZE);
                        return followRedirect(request.getParams(), response);
                    } else {
                        authContext.clear();
                        return original;
                    }
                case FormAuthContext.REPOST_CREDENTIALS :
                    return handleRepostCredentialsResponse(target, request, response, context);
                case FormAuthContext.AUTH_IDENT_FOLLOWUP :
                    return handleAuthIdentFollowupResponse(target, request, response, context);
                // Reached with no exchange in progress, and also in OAUTH_AUTHORIZE after the
                // authorize redirect was followed.
                default : {
                    if (isFormAuthChallenge(response, context)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Jazz form authentication requested.");
                        }
                        return handleFormAuthChallenge(target, request, response, context);
                    }

                    String url = getOAuthChallengeUrl(response);
                    if (url != null) {
                        return handleOauthChallenge(target, request, response, context, request.getParams(), url);
                    } else if (response.getStatusLine().getStatusCode() == 302 && isOAuthAuthorizeURL(request.getRequestLine().getUri())) {
                        String location = response.getFirstHeader("Location").getValue();
                        // Only paths are compared, so query parameters the server added to
                        // Location do not block the match; e.g. Location /jts/res?code=1 against
                        // original /jts/res matches and the original is resent with the full
                        // Location URI.
                        String locUri = URI.create(location).getPath();
                        String origUri = URI.create(authContext.getOriginalRequest().getRequestLine().getUri()).getPath();

                        // if the request uri is the same, but the server just didn't return enough info
                        // to build the original request from scratch, just copy the params and replace the uri.
                        if (locUri.equals(origUri)) {
                            HttpRequest orig = authContext.getOriginalRequest();
                            HttpRequest fin = null;

                            try {
                                // Requests with a body get the entity-enclosing wrapper so the
                                // original body is sent again under the new URI.
                                if (orig instanceof HttpEntityEnclosingRequest) {
                                    EntityEnclosingRequestWrapper wrapper = new EntityEnclosingRequestWrapper((HttpEntityEnclosingRequest) authContext.getOriginalRequest());
                                    wrapper.setURI(URI.create(location));
                                    fin = wrapper;
                                } else {
                                    RequestWrapper wrapper = new RequestWrapper(authContext.getOriginalRequest());
                                    wrapper.setURI(URI.create(location));
                                    fin = wrapper;
                                }
                            } catch (ProtocolException e) {
                                // The wrapper constructors can throw ProtocolException; it is
                                // surfaced as an AuthenticationException.
                                throw new AuthenticationException(e);
                            }

                            authContext.clear();
                            return fin;
                        }
                        // The Location path differs from the original, so the redirect is followed
                        // as a plain GET and the state stays as it is.
                        return followRedirect(request.getParams(), response);
                    }
                }
            }

		}

		return null;
	}

	/**
	 * Answers a login challenge: a 200 carries the login page, so credentials are posted; a 302 is
	 * followed as a GET without changing state; any other status throws. The original request is
	 * recorded only if none is stored yet, so a repeated challenge mid-exchange keeps the first
	 * request.
	 */
	protected HttpRequest handleFormAuthChallenge(HttpHost target, HttpRequest request, HttpResponse response, HttpContext context) throws AuthenticationException, UnsupportedEncodingException
	{		
		HttpResponseUtil.finalize(response);
		FormAuthContext authContext = new FormAuthContext(context);
		if (authContext.getOriginalRequest() == null) {
            authContext.setOriginalRequest(request);
        }

		int sc = response.getStatusLine().getStatusCode();
		switch (sc) {
            case 200 : {
                Credentials creds = getCredentials(target, request, context);
                String authDomain = getAuthDomain(target, request, response, context);
                HttpRequest authRequest = createAuthRequest(request.getParams(), authDomain, creds);

                if (authContext.getOriginalRequest() == null) {
                    authContext.setOriginalRequest(request);
                }
                authContext.setAuthDomain(authDomain);
                authContext.setAuthRequest(authRequest);
                // POST_CREDENTIALS makes handle route the login POST's response to
                // handlePostCredentialsResponse.
                authContext.setState(FormAuthContext.POST_CREDENTIALS);
                return authRequest;
            }
            case 302 : {
                if (authContext.getOriginalRequest() == null) {
                    authContext.setOriginalRequest(request);
                }
                return followRedirect(request.getParams(), response);
            }
            default : {
                String msg = MessageFormat.format(UNEXPECTED_STATUS, "", "200 or 302", sc);
                throw new AuthenticationException(msg);
            }
		}

	}
	
	/**
	 * Builds a GET to the response's Location value, which must be present, reusing the request's
	 * params so the next response is checked against the same authenticating flag.
	 */
	private HttpRequest followRedirect(HttpParams params, HttpResponse response) {
		HttpGet redirect = new HttpGet(response.getFirstHeader("Location").getValue());
		redirect.setParams(params);
		return redirect;
	}
	
	/**
	 * Unlike followRedirect, the GET goes to the URL found by getOAuthChallengeUrl, which for a
	 * 401 comes from a header rather than Location; the state is not changed.
	 */
	private HttpRequest handleOauthChallenge(HttpHost target, HttpRequest request, HttpResponse response, HttpContext context, HttpParams params, String url) {
		FormAuthContext authContext = new FormAuthContext(context);
		if (authContext.getOriginalRequest() == null) {
            authContext.setOriginalRequest(request);
        }
		
		HttpGet redirect = new HttpGet(url);
		redirect.setParams(params);
		return redirect;
	}
	
	/**
	 * Builds the form login POST with j_username and j_password URL-encoded as UTF-8; authDomain
	 * must end in a slash, as getAuthDomain guarantees.
	 */
	public HttpRequest createAuthRequest(HttpParams params, String authDomain, Credentials creds) throws UnsupportedEncodingException
	{
		String authPath = "j_security_check";
		HttpPost authRequest = new HttpPost(authDomain+authPath);
		List<NameValuePair> nvps = new ArrayList <NameValuePair>();
		nvps.add(new BasicNameValuePair("j_username", creds.getUserPrincipal().getName()));
		nvps.add(new BasicNameValuePair("j_password", creds.getPassword()));
		authRequest.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		authRequest.setParams(params);
		return authRequest;
	}
	
	/**
	 * Judges the response to the login POST. A 302 to /authenticated/identity advances to
	 * AUTH_IDENT; an auth-msg header of authfailed throws FormAuthFailedException naming the
	 * domain; a 200 without that header succeeds only if the cookie store holds a JNAT cookie for
	 * one fixed domain, returning the original request. Every other outcome, including an auth-msg
	 * header with another value, clears the context and throws.
	 */
	protected HttpRequest handlePostCredentialsResponse(HttpHost target,
			HttpRequest request, HttpResponse response, HttpContext context) throws AuthenticationException {
		
		FormAuthContext authContext = new FormAuthContext(context);
		if (isAuthIdentChallenge(response, context)) {
            if (logger.isDebugEnabled()) {
                logger.debug("Identity redirect requested.");
            }
            authContext.setState(FormAuthContext.AUTH_IDENT);
            return followRedirect(request.getParams(), response);
        }
		
		if(response.containsHeader("X-com-ibm-team-repository-web-auth-msg")) {
			String status = response.getFirstHeader("X-com-ibm-team-repository-web-auth-msg").getValue();
			if("authfailed".equals(status)) {
				// Read before clear, which removes the domain attribute.
				String domain = authContext.getAuthDomain();
				authContext.clear();
				throw new FormAuthFailedException(domain);
			}
		}
		else if (response.getStatusLine().getStatusCode() == 200) {
			// Make sure that authentication succeeded
			CookieStore cookieStore = (CookieStore) context.getAttribute(ClientContext.COOKIE_STORE);
			if (cookieStore != null) {
				for (Cookie cookie : cookieStore.getCookies()) {
					if ("JNAT".equals(cookie.getName()) && "galbenia.net".equals(cookie.getDomain())) {
						HttpRequest orig = authContext.getOriginalRequest();
						authContext.clear();
						return orig;
					}
				}
			}
		}
		authContext.clear();
		throw new AuthenticationException("Invalid auth state.");
	}

	protected HttpRequest handleAuthIdentResponse(HttpHost target,
			HttpRequest request, HttpResponse response, HttpContext context) {
		return null;
	}

	/**
	 * Returns null, which handle passes straight back for REPOST_CREDENTIALS.
	 */
	protected HttpRequest handleRepostCredentialsResponse(HttpHost target,
			HttpRequest request, HttpResponse response, HttpContext context) {
		return null;
	}

	protected HttpRequest handleAuthIdentFollowupResponse(HttpHost target,
			HttpRequest request, HttpResponse response, HttpContext context) {
		return null;
	}

	public boolean isFormAuthChallenge(HttpResponse response,
			HttpContext context) {
		// look for the "authrequired" header or a redirect to the "authrequired" page
		Header formAuthMsg = response.getFirstHeader("X-com-ibm-team-repository-web-auth-msg");
		if (formAuthMsg != null && formAuthMsg.getValue().equals("authrequired"))
		{
			return true;
		}
		
		Header locationHeader = response.getFirstHeader("Location");
		if (locationHeader != null && locationHeader.getValue().matches("^.*/auth/authrequired.*$"))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * True only for a 302 whose Location contains /authenticated/identity.
	 */
	public boolean isAuthIdentChallenge(HttpResponse response, HttpContext context) {

		if (response.getStatusLine().getStatusCode() == 302)
		{
			Header locationHeader = response.getFirstHeader("Location");
			if (locationHeader != null && locationHeader.getValue().matches("^.*/authenticated/identity.*$"))
			{
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * True only for a 302 whose Location starts with originalUrl; it is a plain prefix test, so
	 * /jts also matches /jts2.
	 */
	public boolean isOriginalRedirect(String originalUrl, HttpResponse response,
			HttpContext context) {

		if (response.getStatusLine().getStatusCode() == 302)
		{
			Header locationHeader = response.getFirstHeader("Location");
			if (locationHeader != null && locationHeader.getValue().startsWith(originalUrl))
			{
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * Finds the base URL that j_security_check sits under. First source is a JazzFormAuth cookie
	 * whose domain equals the target host name; the loop does not break, so the last such cookie
	 * wins. Fallback is the friends configuration, using the first OAuth domain prefix of the
	 * matched friend that the request URI starts with. Throws if neither yields a URL; the result
	 * always ends in a slash.
	 */
	public String getAuthDomain(HttpHost target, HttpRequest request, HttpResponse response, HttpContext context) throws AuthenticationException
	{		
		String requestUri = request.getRequestLine().getUri();
		String authDomainUrl = null;
		
		CookieStore cookieStore = (CookieStore) context.getAttribute(
				ClientContext.COOKIE_STORE);
		if (cookieStore != null) {
			for (Cookie cookie : cookieStore.getCookies()) {
				if ("JazzFormAuth".equals(cookie.getName()) && target.getHostName().equals(cookie.getDomain())) {
					if (logger.isDebugEnabled()) {
						logger.debug("Resolving auth domain from JazzFormAuth cookie path: " + cookie.getPath());
					}
					try {
						authDomainUrl = new URI(target.getSchemeName(), null, target.getHostName(), target.getPort(), cookie.getPath(), null, null).toString();
					} catch (URISyntaxException e) {
						// On failure the URL stays null, so later cookies or the friends
						// configuration are tried.
						logger.error("Error resolving auth domain from JazzFormAuth cookie path", e);
					}
				}
			}
		} else {
			logger.debug("Missing cookie store.");
		}
		
		// check friends config
		if (authDomainUrl == null && FriendsConfig.getFriendsConfig() != null) {
			IFriend friend = FriendsConfig.getFriendsConfig().getFriendMatchForOauthDomain(requestUri);
			
			for (String pfx : friend.getOauthDomainURIs()) {
				if (requestUri.startsWith(pfx)) {
					authDomainUrl = pfx.endsWith("/") ? pfx : pfx + "/";
					break;
				}
			}
		}
		
		if (authDomainUrl == null) {
			throw new AuthenticationException("Missing auth domain for target " + request.getRequestLine().getUri());
		}
		
		if (logger.isDebugEnabled()) {
			logger.debug("Authenticating with " + authDomainUrl);
		}
		return authDomainUrl.endsWith("/") ? authDomainUrl : authDomainUrl + "/";
	}
	
	/**
	 * Looks up credentials for the target host and port under any realm and scheme; throws
	 * MissingCredentialsException when the context has no provider or the provider has no entry
	 * for that scope.
	 */
	public Credentials getCredentials(HttpHost target, HttpRequest request, HttpContext context) throws AuthenticationException
	{
		CredentialsProvider credsProvider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
        if (credsProvider == null) {
            throw new MissingCredentialsException("Missing CredentialsProvider");
        }
        
        AuthScope scope = new AuthScope(target.getHostName(), target.getPort(), AuthScope.ANY_REALM, AuthScope.ANY_SCHEME);
        Credentials creds = credsProvider.getCredentials(scope);
        if (creds == null) {
            throw new MissingCredentialsException(scope.toString());
        }
        
        return creds;
	}

	/**
	 * Placeholders: {0} the source, {1} the expected codes, {2} the actual code.
	 */
	private static final String UNEXPECTED_STATUS 
		= "Unexpected response from {0}. Expected a {1} response code, but got {2}. Please check your server configuration.";

    /**
     * Returns true if that url is the OAuth authorization URL
     */
    protected boolean isOAuthAuthorizeURL(String url) {

        // lastIndexOf > 0 means a match at index 0 does not count; e.g. /jts/oauth-authorize?x
        // matches but /oauth-authorize does not.
        if (url != null && url.lastIndexOf(OAUTH_AUTHORIZE_URL) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Return the url of the OAuth authorization URL from a 302 redirect or from the
     * OAuth URL header of a 401 response, or null otherwise.
     * @param response
     * @return
     */
    public String getOAuthChallengeUrl(HttpResponse response) {

        if (response.getStatusLine().getStatusCode() == 302)
        {
            Header locationHeader = response.getFirstHeader("Location");
            if (locationHeader != null && isOAuthAuthorizeURL(locationHeader.getValue()))
            {
                return locationHeader.getValue();
            }
        } else if (response.getStatusLine().getStatusCode() == 401) {
            // Same header name that OAuthAuthorizationException writes on its 401 responses.
            Header locationHeader = response.getFirstHeader(X_OAUTH_AUTHORIZATION_URL);
            if (locationHeader != null) {
                return locationHeader.getValue();
            }
        }

        return null;
    }

    /**
     * HTTP Header name for an OAuth authorization URL
     */
    private static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url";
}
