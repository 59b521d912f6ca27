/*
 * Sends HTTP requests through one pooled Apache HttpClient and, when credentials are given,
 * answers the server's form-login or OAuth challenge before repeating the request. The public
 * execute sends a request once with automatic redirects off. It then inspects the response for a
 * challenge or a 301/302 and resends through the private execute with redirects on. Every send
 * goes through the private execute, which copies the JSESSIONID cookie into a CSRF header and logs
 * the request and response when debugging. The client's cookie store is shared by the challenge
 * handshake and later requests, so a session obtained at login is reused. Timeouts are recorded in
 * static fields each time a client is built.
 */
package com.ibm.team.rmm.client.oauth;

import com.ibm.team.rmm.client.common.SecurityUtils;
import com.ibm.team.rmm.client.oauth.internal.jaf.AbstractOAuthConsumerClientListener;
import com.ibm.team.rmm.client.oauth.internal.jaf.OAuthConsumerClientHelper;
import com.ibm.team.rmm.client.oauth.internal.jaf.SslParams;
import com.ibm.team.rmm.client.oauth.internal.jaf.SslSocketFactory;
import com.ibm.team.rmm.client.oauth.internal.osgi.LogHelper;

import java.io.IOException;
import java.net.URI;
import java.util.List;

import javax.net.ssl.KeyManager;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class OAuthClientImpl {
	/**
	 * Milliseconds; used when a caller passes zero or a negative seconds value.
	 */
	public static final int DefaultConnectionTimeout = (1 * 60 * 1000); // 60 secs
	public static final int DefaultSocketTimeout = (8 * 60 * 1000); // 480 secs
	/**
	 * Pool limits used when the caller passes zero or less; per-route equals total, so a single
	 * host may take the whole pool.
	 */
	private static final int DefaultMaxTotalConnections = 50;
	private static final int DefaultMaxPerRouteConnections = 50;

	/**
	 * Shared instance built with every default, returned by getDefault and used by the
	 * OAuthCommunicator constructors that take no client.
	 */
	private static final OAuthClientImpl defaultInstance = new OAuthClientImpl();
	private static final String BACK_SLASH_REGEXP = "\\\\";
	private static final String OS_NAME_PROP = "os.name";
	private static final String OS_WINDOWS = "WINDOWS";
	private static final String COMPUTER_NAME_EV = "ComputerName";
	private static final String JSESSION_ID = "JSESSIONID"; //$NON-NLS-1$
	/**
	 * The session cookie value is echoed back in this header on every send; see the private
	 * execute.
	 */
	private static final String X_JAZZ_CSRF_PREVENT = "X-Jazz-CSRF-Prevent"; //$NON-NLS-1$

	public static final OAuthClientImpl getDefault() {
		return defaultInstance;
	}

	/**
	 * Builds a pooled HTTP/1.1 client with UTF-8 content, no Expect: 100-continue handshake, http
	 * on port 80 and https on 443. Seconds become milliseconds, so socketTimeoutSecs 30 gives a
	 * 30000 ms read timeout while 0 gives the 480000 ms default.
	 */
	static DefaultHttpClient createHttpClient(int socketTimeoutSecs, int connectionTimeoutSecs, int maxTotalConnections, int maxPerRouteConnections) {

		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);

		// Writes the shared static fields, so each new client overwrites the values that
		// getSocketTimeout and getConnectionTimeout return for every instance.
		connectionTimeout = connectionTimeoutSecs > 0 ? connectionTimeoutSecs * 1000 : DefaultConnectionTimeout;
		socketTimeout = socketTimeoutSecs > 0 ? socketTimeoutSecs * 1000 : DefaultSocketTimeout;
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		SslParams.setSslNaive(params, false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		schemeRegistry.register(new Scheme("https", 443, new SslSocketFactory(params)));

		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(schemeRegistry);
		ccm.setMaxTotal(maxTotalConnections > 0 ? maxTotalConnections : DefaultMaxTotalConnections);
		ccm.setDefaultMaxPerRoute(maxPerRouteConnections > 0 ? maxPerRouteConnections : DefaultMaxPerRouteConnections);

		return new DefaultHttpClient(ccm, params);
	}
	
	/**
	 * Same setup as the other overload, except that the https socket factory is built from the
	 * given key managers and certificate validator instead of from the params.
	 */
	static DefaultHttpClient createHttpClient(int socketTimeoutSecs, int connectionTimeoutSecs, int maxTotalConnections, int maxPerRouteConnections, KeyManager[] keyManagers,
			ICertificateValidator certificateValidator) {

		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);

		connectionTimeout = connectionTimeoutSecs > 0 ? connectionTimeoutSecs * 1000 : DefaultConnectionTimeout;
		socketTimeout = socketTimeoutSecs > 0 ? socketTimeoutSecs * 1000 : DefaultSocketTimeout;
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		SslParams.setSslNaive(params, false);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		schemeRegistry.register(new Scheme("https", 443, new SslSocketFactory(keyManagers, certificateValidator)));

		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(schemeRegistry);
		ccm.setMaxTotal(maxTotalConnections > 0 ? maxTotalConnections : DefaultMaxTotalConnections);
		ccm.setDefaultMaxPerRoute(maxPerRouteConnections > 0 ? maxPerRouteConnections : DefaultMaxPerRouteConnections);

		return new DefaultHttpClient(ccm, params);
	}

	/**
	 * Milliseconds, shared across all instances; see createHttpClient.
	 */
	private static int socketTimeout = 0;
	private static int connectionTimeout = 0;

	/**
	 * Package-private; all zeros select every default.
	 */
	OAuthClientImpl() {
		this(0, 0, 0, 0);
	}

	public OAuthClientImpl(int socketTimeoutSecs, int connectionTimeoutSecs, int maxTotalConnections, int maxPerRouteConnections) {
		this(createHttpClient(socketTimeoutSecs, connectionTimeoutSecs, maxTotalConnections, maxPerRouteConnections));
	}

	public OAuthClientImpl(int socketTimeoutSecs, int connectionTimeoutSecs, int maxTotalConnections, int maxPerRouteConnections, KeyManager[] keyManagers, ICertificateValidator certificateValidator) {
		this(createHttpClient(socketTimeoutSecs, connectionTimeoutSecs, maxTotalConnections, maxPerRouteConnections, keyManagers, certificateValidator));
	}

	/**
	 * Wraps a client the caller built; the timeout getters do not read this client's params.
	 */
	public OAuthClientImpl(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * With no credentials the request is sent once with redirects followed. Otherwise the first
	 * send keeps redirects off, so an auth challenge or a 301/302 reaches this code instead of
	 * being followed automatically.
	 */
	public HttpResponse execute(HttpUriRequest req, IUserCredentials user) throws OAuthCommunicatorException {
		if (user == null) {
			return execute(req, true, "no-oauth");
		}
		HttpResponse resp = execute(req, false, "original");
		OAuthConsumerClientHelper oauthClient = new OAuthConsumerClientHelper();
		oauthClient.setListener(new OAuthConsumerClientListener(user));
		// The server flags a form-login requirement with this header set to authrequired; OAuth
		// challenges are detected by the helper instead.
		Header authRequiredHdr = resp.getFirstHeader("X-com-ibm-team-repository-web-auth-msg");
		boolean authRequired = authRequiredHdr != null && "authrequired".equals(authRequiredHdr.getValue());
		if (authRequired || OAuthConsumerClientHelper.isResponseOAuthChallenge(resp) || OAuthConsumerClientHelper.isResponseOAuthChallengeForJFSProxy(resp)) {
			try {
				// The handshake is given the client's cookie store, which the retried request then
				// carries. An HttpException from the handshake is reported as invalid credentials,
				// and I/O failures are wrapped.
				oauthClient.performOAuthChallenge(resp, httpClient.getCookieStore());
			} catch (HttpException e) {
				throw new InvalidUserCredentials();
			} catch (IOException e) {
				throw new OAuthCommunicatorException(e);
			}
			// The same request object is sent again, now following redirects.
			return execute(req, true, "post-challenge");
		} else if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY || resp.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
			// Handle redirect
			Header location = resp.getFirstHeader("Location");
			if (location != null) {
				String locString = location.getValue();
				// Resolves a relative Location against the original request URI, so a path-only
				// value keeps the request's scheme and host.
				URI redirectURI = req.getURI().resolve(locString);
				RequestWrapper reqAgain;
				try {
					// The wrapper lets the URI change without modifying the caller's request.
					reqAgain = new RequestWrapper(req);
				} catch (ProtocolException e) {
					throw new OAuthCommunicatorException(e);
				}
				reqAgain.setURI(redirectURI);
				if (resp != null) {
					try {
						// Reads the first response's body to the end so that its pooled connection
						// is released before the second send.
						EntityUtils.consume(resp.getEntity());
					} catch (IOException ioe) {
						throw new RuntimeException(ioe);
					}
				}
				return execute(reqAgain, true, "redirected");
			}
		}
		// Any other response, including a 301/302 without Location, is returned unconsumed, and
		// the caller must release its entity.
		return resp;
	}

	/**
	 * Returns the value of the first JSESSIONID cookie in the store, or null when none is set.
	 */
	private String getJSessionId() {
		List<Cookie> cookies = getCookieStore().getCookies();
		for (Cookie cookie : cookies) {
			if (JSESSION_ID.equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * Common send path. The redirect flag is written into the client-wide params rather than onto
	 * the request.
	 */
	private HttpResponse execute(HttpUriRequest req, boolean redirected, String tag) throws OAuthCommunicatorException {
		HttpClientParams.setRedirecting(httpClient.getParams(), redirected);
		String val = getJSessionId();
		if (null != val) {
			// CR and LF are stripped from the cookie value before it becomes a header value.
			req.addHeader(X_JAZZ_CSRF_PREVENT, SecurityUtils.removeCRLF(val));
		}

		logRequest(req, tag);
		HttpResponse resp;
		try {
			// Protocol and I/O failures both become OAuthCommunicatorException; HTTP error
			// statuses do not throw here.
			resp = httpClient.execute(req);
		} catch (ClientProtocolException e) {
			throw new OAuthCommunicatorException(e);
		} catch (IOException e) {
			throw new OAuthCommunicatorException(e);
		}
		logResponse(resp, tag);
		return resp;
	}

	CookieStore getCookieStore() {
		return httpClient.getCookieStore();
	}

	/**
	 * The proxy is always set as the default route, but credentials are registered only when a
	 * host, a positive port and a user name are all given; a null password is passed on as is.
	 */
	public void setProxy(String proxyHost, int proxyPort, String proxyUserName, String proxyPassword) {
		// set proxy host and port
		HttpHost proxy = new HttpHost(proxyHost, proxyPort);
		httpClient.getParams().setParameter("http.route.default-proxy", proxy);
		if (proxyHost != null && proxyPort > 0 && proxyUserName != null) {
			// set proxy user name and password
			AuthScope proxyAuthScope = new AuthScope(proxyHost, proxyPort);
			Credentials proxyCredentials = buildProxyCredentials(proxyUserName, proxyPassword);
			httpClient.getCredentialsProvider().setCredentials(proxyAuthScope, proxyCredentials);
		}
	}

	private static Credentials buildProxyCredentials(String proxyUserName, String proxyPassword) {

		Credentials proxyCreds = null;
		if (System.getProperty(OS_NAME_PROP).toUpperCase().startsWith(OS_WINDOWS)) {
			String domain = new String();
			String[] splittedProxyUserName = proxyUserName.split(BACK_SLASH_REGEXP);
			if (splittedProxyUserName.length == 2) {
				domain = splittedProxyUserName[0];
				proxyUserName = splittedProxyUserName[1];
			}
			String machineName = System.getenv(COMPUTER_NAME_EV);
			if (machineName == null) {
				machineName = new String(); // blank non-null machine name
			}

			proxyCreds = new NTCredentials(proxyUserName, proxyPassword, machineName, domain);
		} else {
			// Elsewhere, plain user name and password credentials are used.
			proxyCreds = new UsernamePasswordCredentials(proxyUserName, proxyPassword);
		}
		return proxyCreds;
	}

	private static void logRequest(HttpUriRequest req, String tag) {
		if (LogHelper.isDebugging()) {
			LogHelper.info(String.format("%s request: %s", tag, req.getRequestLine().toString()));
		}
	}

	/**
	 * Logs the status line and every header name and value, one line each, only when debugging.
	 */
	private static void logResponse(HttpResponse resp, String tag) {
		if (LogHelper.isDebugging()) {
			LogHelper.info(String.format("%s response: %s", tag, resp.getStatusLine().toString()));
			Header[] headers = resp.getAllHeaders();
			if (headers.length > 0) {
				LogHelper.info(String.format("%s response headers:", tag));
				for (Header h : headers) {
					LogHelper.info(String.format("\t%s: %s", h.getName(), h.getValue()));
				}
			}
		}
	}

	/**
	 * Supplies the user's id and password to the OAuth helper during the challenge. The anonymous
	 * ILoginInfo reads through to the credentials object on each call rather than copying the
	 * values.
	 */
	private class OAuthConsumerClientListener extends AbstractOAuthConsumerClientListener {
		private final ILoginInfo info;

		public OAuthConsumerClientListener(final IUserCredentials user) {
			this.info = new ILoginInfo() {
				public String getUserId() {
					return user.getUserId();
				}

				public String getPassword() {
					return user.getPassword();
				}
			};
		}

		protected ILoginInfo getLoginInfo() {
			return info;
		}

		public void onComplete(URI serverUri, CookieStore cookies) {
		}
	}

	/**
	 * Set once in the constructor; every send, the cookie store and the proxy settings go through
	 * it.
	 */
	private final DefaultHttpClient httpClient;

	public DefaultHttpClient getHttpClient() {
		return this.httpClient;
	}

	/**
	 * Milliseconds, read from the static field shared by all instances.
	 */
	public int getSocketTimeout() {
		return socketTimeout;
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * When the object is garbage-collected, shuts down the connection pool.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

}
