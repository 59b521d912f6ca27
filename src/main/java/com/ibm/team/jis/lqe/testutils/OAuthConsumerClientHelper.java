/*
 * Drives an HTTP client through a server's OAuth challenge for tests. A challenge is either a 302
 * redirect to an oauth-authorize path, or a 401 carrying the proxy authorization-URL header.
 * performOAuthChallenge follows that URL, runs form login and then OAuth authorization using
 * requests built by the listener, and finally hands the last URI and cookie store to the
 * listener's onComplete. Each helper owns a pooled client whose redirect strategy writes every
 * followed target into lastURI, which later steps read. setListener must be called before
 * performOAuthChallenge; performOAuthDance wires all of this up with a username/password listener
 * that reads the token from cookies.
 */
package com.ibm.team.jis.lqe.testutils;

import com.ibm.team.jis.lqe.http.HttpResponseUtil;
import com.ibm.team.jis.lqe.http.ssl.SslSocketFactory;
import com.ibm.team.jis.lqe.oauth.OAuthAccessToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * This class can be used to assist with OAuth challenges.
 */@SuppressWarnings("deprecation")
public class OAuthConsumerClientHelper {

	/**
	 * Cookie names are matched by substring in onComplete, not by equality.
	 */
	private static final String ACCESS_TOKEN = "access_token";

	private static final String ACCESS_TOKEN_SECRET = "access_token_secret";

    /**
     * Matched anywhere after the first character of a URL or path by isOAuthAuthorizeURL.
     */
    private static String OAUTH_AUTHORIZE_URL = "/oauth-authorize";
    /**
     * A login form is required only when this response header has exactly the value in
     * AUTH_REQUIRED_KEY.
     */
    private static String RESPONSE_HEADER_AUTH_REQUIRED = "X-com-ibm-team-repository-web-auth-msg";
    private static String AUTH_REQUIRED_KEY = "authrequired";

    /**
     * On a 401 response, this header's value is used as the URL to follow.
     */
    private static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url";

	private static final String HTTP_LOCATION_HEADER = "Location";
		
	/**
	 * Timeouts are in milliseconds: 60000 is 60 s to connect, and 300000 is 5 min of socket read
	 * inactivity.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 300000;
	/**
	 * Both limits are 30, so a single host route can take the whole pool.
	 */
	private static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 30;
	private static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 30;
    
	private IOAuthConsumerClientListener listener;	
    
    private AbstractHttpClient httpClient;
    
    /**
     * This is the URI most recently reached. It is set by explicit redirects and by
     * RedirectStrategy during automatic ones. It is passed to listener callbacks and decides
     * whether the OAuth authorization step runs.
     */
    private URI lastURI;
	private Log logger = null;

	/**
     * Constructor
     */
    public OAuthConsumerClientHelper() {
    	this.httpClient = createHttpClient();
    	// The strategy keeps a reference to this helper so that it can update lastURI.
    	this.httpClient.setRedirectStrategy(new RedirectStrategy(this));
    	this.logger = LogFactory.getLog(OAuthConsumerClientHelper.class);
    }

	/**
	 * Shuts down the connection pool owned by this helper when it is garbage-collected.
	 */
	protected void finalize() throws Throwable {
		//clean up the connection manager
		if (this.httpClient != null) this.httpClient.getConnectionManager().shutdown();
	}

	/**
     * Determine whether the given response is an OAuth challenge
     * @param response
     * @return true if an OAuth challenge
     */
    public boolean isResponseOAuthChallenge(HttpResponse response) {
    	// Only a 302 counts; a 301, 303 or 307 to the same URL returns false.
    	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
    		Header locationHeader = response.getFirstHeader(HTTP_LOCATION_HEADER);
    		if (locationHeader != null) {
    			return isOAuthAuthorizeURL(locationHeader.getValue());
    		}
    	}
    	return false;
    }
    
    /**
     * Determine whether the given response is an OAuth challenge from jfs
     * @param response
     * @return true if an OAuth challenge from jfs
     */
    public boolean isResponseOAuthChallengeForJFSProxy(HttpResponse response) {
    	// Only the presence of the header is checked; its value is not inspected here.
    	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
    		Header proxyRdirecting = response.getFirstHeader(X_OAUTH_AUTHORIZATION_URL);
    		return proxyRdirecting != null ? true : false;
    	}
    	return false;
    }

    /**
     * For JUnit testing when form-based authentication is used to access the Web UI, this method
     * can be used to change an OAuth redirect based response into a normal form-based result.
     * 
     * @param response The status from the invocation of the protected OAuth resource
     * @param cookies The session cookies for this session. This contains the set of cookies used
     *        to initiate the connection and can be empty to begin with.
     * @throws IOException
     * @throws HttpException
     */
    public void performOAuthChallenge(HttpResponse response, CookieStore cookies) throws IOException, HttpException {
    	// The listener supplies every follow-up request, so it is checked before any network call.
    	if (listener == null)
    		throw new IllegalArgumentException("Listener must not be null");
    	
    	if (response == null)
    		throw new IllegalArgumentException("HTTP response must not be null");
    	
    	// When null is passed, the client keeps whatever cookie store it already has.
    	if (cookies != null)
    		httpClient.setCookieStore(cookies);
    	
		logResponse(response, "Original response");
    	Header locationHeader = null;
    	
    	int sc = response.getStatusLine().getStatusCode();
    	// Any other status leaves locationHeader null, so the original response is examined as is.
    	if (sc == HttpStatus.SC_MOVED_TEMPORARILY) {
    		//redirect response
    		locationHeader = response.getFirstHeader(HTTP_LOCATION_HEADER); 
    	} else if (sc == HttpStatus.SC_UNAUTHORIZED) {
    		//jfs proxy OAuth challenge
    		locationHeader = response.getFirstHeader(X_OAUTH_AUTHORIZATION_URL);
    	}
    	    	
    	if (locationHeader != null) {
    		HttpGet get = new HttpGet(locationHeader.getValue());
    		this.lastURI = get.getURI();
    		logRequest(get, "Initial redirect request");
    		//execute the redirect request
    		response = httpClient.execute(get);
		}

    	logResponse(response, "Initial redirect response");
    	    	
    	// The form-login page is recognised by a header, not by the status code.
    	Header needAuth = response.getFirstHeader(RESPONSE_HEADER_AUTH_REQUIRED);
        if (needAuth != null) {
            if (needAuth.getValue().equals(AUTH_REQUIRED_KEY)) {
            	response = executeFormAuthentication(response);
        		logResponse(response, "Form auth response");
            	if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            		throw new HttpException("Form authentication failed");
            	}
            }
        }
        // Decides by the path of the last URI reached, which the automatic redirects of the
        // previous execute may have moved onto the authorize page.
        if (isOAuthAuthorizeURL(lastURI.getPath())) {
        	response = executeOAuthAuthorization(response);
    		logResponse(response, "OAuth auth response");
        	// Authorization success must arrive as a 302, because redirects are disabled for that
        	// request. The redirect is then followed manually, but its response is discarded, and
        	// the authorization response is the one finalized below.
        	if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
        		locationHeader = response.getFirstHeader(HTTP_LOCATION_HEADER);
        		if (locationHeader != null) {
            		HttpGet get = new HttpGet(locationHeader.getValue());
            		this.lastURI = get.getURI();
            		logRequest(get, "Redirecting");
            		httpClient.execute(get);
            	}
        	} else {
        		throw new HttpException("OAuth challenge failed");
        	}
        }
        
        // Releases the last response's stream before notifying the listener.
        finalizeResponse(response);
        listener.onComplete(this.lastURI, httpClient.getCookieStore());
    }
    
    /**
     * @deprecated use {@link #setListener(IOAuthConsumerClientListener)} instead.
     * @param listener The listener to set to.
     */
    @Deprecated
    public void setListner(IOAuthConsumerClientListener listener) {
    	this.listener = listener;
    }
    
    public void setListener(IOAuthConsumerClientListener listener) {
    	this.listener = listener;
    }
     
    /**
     * Requires an index above 0. For example, "/jts/oauth-authorize" gives 4 and returns true,
     * while "/oauth-authorize" gives 0 and returns false.
     */
    protected boolean isOAuthAuthorizeURL(String url) {
        return url != null && (url.lastIndexOf(OAUTH_AUTHORIZE_URL) > 0);
    }
    
    private HttpResponse executeFormAuthentication(HttpResponse response) throws IOException {
        // The listener builds the login request from the login page's response. That response is
        // closed only afterwards, once the listener has read it, and before its connection is
        // needed for the next request.
        HttpUriRequest request = listener.onFormAuthentication(lastURI, response);
        finalizeResponse(response);
		logRequest(request, "Form auth request");

		HttpResponse resp = httpClient.execute(request);
	    // At most one post-login redirect is followed by hand here, and lastURI is updated so the
	    // caller's authorize-page check sees it.
	    if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
	    	Header locationHeader = resp.getFirstHeader(HTTP_LOCATION_HEADER);
    		if (locationHeader != null) {
        		HttpGet get = new HttpGet(locationHeader.getValue());
        		this.lastURI = get.getURI();
        		logRequest(get, "Redirect request for Form Authentication");
        		resp = httpClient.execute(get);
        	}
    	}
	    		
    	return resp;
            
    }

    private HttpResponse executeOAuthAuthorization(HttpResponse response) throws IOException {
        // The listener builds the authorization request from the authorize page, then that page's
        // stream is released.
        HttpUriRequest request = listener.onOAuthAuthorization(lastURI, response);
        finalizeResponse(response);
        // Redirects are turned off for this request so that performOAuthChallenge receives the 302
        // itself and can inspect its status.
        HttpClientParams.setRedirecting(request.getParams(), false);
		logRequest(request, "OAuth auth request");
        return httpClient.execute(request);
    }
    
    private static HttpParams createDefaultHttpParams() {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		// Expect: 100-continue is off, so request bodies are sent without waiting for an interim
		// response.
		HttpProtocolParams.setUseExpectContinue(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
		return httpParams;
    }
    
    private DefaultHttpClient createHttpClient() {
    	HttpParams httpParams = createDefaultHttpParams();
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain HTTP defaults to port 80, and HTTPS to 443 through SslSocketFactory configured
		// with the same params.
		schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory())); //$NON-NLS-1$
		schemeRegistry.register(new Scheme("https", 443, new SslSocketFactory(httpParams))); //$NON-NLS-1$
				
		ThreadSafeClientConnManager ccm =  new ThreadSafeClientConnManager(schemeRegistry);
		ccm.setMaxTotal(DEFAULT_MAX_TOTAL_CONNECTIONS);
		ccm.setDefaultMaxPerRoute(DEFAULT_MAX_CONNECTIONS_PER_ROUTE);
			
		return new DefaultHttpClient(ccm, httpParams);
    }

    /**
     * Closing the content stream lets the pooled connection return to the manager. An IOException
     * from an already-closed stream is ignored.
     */
    private void finalizeResponse(HttpResponse response) {
    	if (response.getEntity() != null) {
    		try {
    			InputStream in = response.getEntity().getContent();
    			if (in != null) {
    				in.close();
    			}
    		} catch (IOException e) {
    			//ignore - already closed?
    		}
    	}
    }
    
    private void logResponse(HttpResponse response, String label) {
    	// Skips building the header dump when debug is off.
    	if (!logger.isDebugEnabled()) return;
    	
    	logger.debug(label + " : " + response.getStatusLine());
		logger.debug(label + " headers:");
		for (Header header : response.getAllHeaders()) {
			logger.debug("\tName: " + header.getName());
			logger.debug("\tValue: " + header.getValue());
		}
    }
    
    private void logRequest(HttpUriRequest request, String label) {
    	logger.debug(label + " : " + request.getURI());
    }

    /**
     * Overload for HttpGet; calls with an HttpGet bind here at compile time rather than to the
     * HttpUriRequest version.
     */
    private void logRequest(HttpGet request, String label) {
    	logger.debug(label + " : " + request.getURI());
    }
    
    /**
	 * In addition to calling this method, the client is also required to add a listener capable of getting the access_token and
	 * access_token_secret information out of the cookie store. See {@link #performOAuthChallenge(HttpResponse, CookieStore)}.
	 * 
	 * @param httpClient
	 * @param request
	 * @return the access token, or null if no OAuth challenge was performed
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws HttpException
	 */
	public static OAuthAccessToken performOAuthDance(DefaultHttpClient httpClient, HttpUriRequest request, String userName, String password) throws ClientProtocolException, IOException, HttpException {
		//get the original response
		HttpResponse response = httpClient.execute(request);
		// Buffering copies the body into memory, so it stays readable after
		// HttpResponseUtil.finalize releases the connection.
		if(response != null) {
			//make sure to finalize the response
			HttpEntity entity = response.getEntity();
			if(entity != null) {
				response.setEntity(new BufferedHttpEntity(entity));
				HttpResponseUtil.finalize(response);
			}
		}

		//attempt the oauth challenge
		OAuthConsumerClientHelper oauthHelper = new OAuthConsumerClientHelper();
		// Holds the fixed credentials and receives the token in onComplete.
		OAuthConsumerClientListener listener = new OAuthConsumerClientListener(userName, password);
		oauthHelper.setListener(listener);
		// When neither check matches, no challenge runs, accessToken stays null, and null is
		// returned.
		if (oauthHelper.isResponseOAuthChallenge(response) || oauthHelper.isResponseOAuthChallengeForJFSProxy(response)) {
			oauthHelper.performOAuthChallenge(response, httpClient.getCookieStore());
		}		
		
		//return the token
		return listener.accessToken;
	}
	
	
	
	/**
	 * Inner class that reports every redirect target the client follows on its own.
	 */
	class RedirectStrategy extends DefaultRedirectStrategy {
		OAuthConsumerClientHelper helper;
		
		public RedirectStrategy(OAuthConsumerClientHelper helper) {
			this.helper = helper;
		}

		@Override
		public URI getLocationURI(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
			// The superclass resolves the Location header into an absolute URI; it is recorded
			// before being returned.
			URI uri = super.getLocationURI(request, response, context);
			helper.lastURI = uri;
			return uri;
		}					
	}

	
	/**
	 * Listener that answers login prompts with fixed credentials and collects the access token
	 * from cookies.
	 */
	private static class OAuthConsumerClientListener extends AbstractOAuthConsumerClientListener{
		
		private final String userName;
		private final String password;
		private OAuthAccessToken accessToken;
		
		public OAuthConsumerClientListener(String userName, String password) {
			super();
			this.userName = userName;
			this.password = password;			
		}
		
		@Override
		protected ILoginInfo getLoginInfo() {
			return new ILoginInfo(){

				public String getPassword() {
					return password;
				}

				public String getUserId() {
					return userName;
				}
			};
		}

		/**
		 * Scans every cookie; for repeated matches, the last one wins. If no cookie matches, the
		 * token is built with null token and secret.
		 */
		public void onComplete(URI uri, CookieStore cookies) {
			String token = null;
			String secret = null;
			
			//find the access token and secret values in the cookies
			try {
			List<Cookie> cookieList = cookies.getCookies();
			for (Cookie cookie : cookieList) {
				// the secret's name also contains the token's name, so it is checked first
				if (cookie.getName().contains(ACCESS_TOKEN_SECRET)) {
					secret = cookie.getValue();
				} else if (cookie.getName().contains(ACCESS_TOKEN)) {
					token = cookie.getValue();
				}
			}
			accessToken = new OAuthAccessToken(token, secret);
			} catch (Exception e) {
				// Wraps any failure, such as a null cookie store, in an unchecked exception that
				// propagates out of performOAuthChallenge.
				throw new RuntimeException(e);
			}
		}				
	}
}
