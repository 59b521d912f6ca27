package com.ibm.team.repository.server.servletbridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A filter that forwards requests to the delegate filter defined via
 * {@link #setFilter(Filter)}, or to the filter chain if there is no delegate.
 *
 * This filter takes care of server warmup times. Until the warmup has finished,
 * requests either wait for the warmup or, if they come from the IHS load balancer
 * and async warmup is enabled, get a 503 response with a page that refreshes itself.
 *
 * If system property <code>com.ibm.team.repository.server.servletbridge.noWarmup</code>
 * is set to true, the warmup initialization is disabled and JAS is always ready.
 *
 * If system property <code>com.ibm.team.repository.server.servletbridge.asyncWarmup</code>
 * is set to true, requests from the load balancer will return 503 response codes
 * during warmup. A warmup request is scheduled immediately.
 * If system property <code>com.ibm.team.repository.server.servletbridge.asyncWarmup</code>
 * is set to false, every request waits during the warmup time and only
 * the initial request performs a warmup request.
 *
 * In order to activate async warmup, the IHS load balancer has to send the load balancer
 * header $WSPR.
 *
 * In order to enable warmup trace to stderr, use system property
 * <code>-Dcom.ibm.team.repository.server.servletbridge.traceWarmup=true</code>
 * when starting JAS.
 */
public class BridgeFilter implements Filter {

	private static final boolean DEBUG = Boolean.getBoolean("com.ibm.team.repository.server.servletbridge.traceWarmup");

	private static final int MAX_WARMUP_RETRY_ATTEMPTS = 10;

	private static final int DEFAULT_WARMUP_READ_TIMEOUT = 60;
	private static final int DEFAULT_WARMUP_CONNECT_TIMEOUT = 30;

	private static final String NO_WARM_UP_SYS_PROP = "com.ibm.team.repository.server.servletbridge.noWarmup";
	private static final String ASYNC_WARM_UP_SYS_PROP = "com.ibm.team.repository.server.servletbridge.asyncWarmup";

	private static final String CONTENT_TYPE = "text/html;charset=UTF-8";
	private static final String UTF8 = "UTF-8";

	private static final String ACCEPT_HEADER = "Accept";
	private static final String ACCEPT_VALUE = "application/rdf+xml";

	private static final String INTERNAL_SCR_CALL_HEADER = "X-Internal-Scr-Warmup";
	private static final String TRUE_VALUE = "true";

	private static final String WS_HEADER = "$WSPR";

	private static final String READ_TIMEOUT = "com.ibm.team.repository.server.servletbridge.READ_TIMEOUT";
	private static final String CONNECT_TIMEOUT = "com.ibm.team.repository.server.servletbridge.CONNECT_TIMEOUT";

	private static final String DISABLE_SECURE_MODE_FOR_COOKIES = "com.ibm.team.jfs.app.oauth.OAuthHelper.disableSecureCookies";

	static volatile Filter delegate;

	static volatile FilterConfig filterConfig;

	private static final AtomicBoolean initialized = new AtomicBoolean(false);

	private static volatile boolean warmup = false;

	private static final Object warmupLock = new Object();

	private static Semaphore gateKeeper = new Semaphore(1);

	private String responseTemplate;

	private String tempMessage = "Please wait while the server is starting up...";

	private int readTimeout;

	private int connectTimeout;

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
		try {
			readTimeout = Integer.parseInt(System.getProperty(READ_TIMEOUT, Integer.toString(DEFAULT_WARMUP_READ_TIMEOUT)));
		} catch (NumberFormatException nfe) {
			readTimeout = DEFAULT_WARMUP_READ_TIMEOUT;
		}
		// The timeout value is given in seconds.
		readTimeout = readTimeout * 1000;

		try {
			connectTimeout = Integer.parseInt(System.getProperty(CONNECT_TIMEOUT, Integer.toString(DEFAULT_WARMUP_CONNECT_TIMEOUT)));
		} catch (NumberFormatException nfe) {
			connectTimeout = DEFAULT_WARMUP_CONNECT_TIMEOUT;
		}
		// The timeout value is given in seconds.
		connectTimeout = connectTimeout * 1000;

		filterConfig = config;
		if (delegate != null) {
			delegate.init(config);
		}

		loadMessageTemplate();
	}

	private void loadMessageTemplate() {
		responseTemplate =
		"<!DOCTYPE html>\r\n" + 
		"\r\n" + 
		"<!--\r\n" + 
		"\r\n" + 
		"  Licensed Materials - Property of Example Vendor\r\n" + 
		"  (c) Copyright Example Vendor 2005, 2013. All Rights Reserved.\r\n" + 
		"  \r\n" + 
		"  Note to U.S. Government Users Restricted Rights:\r\n" + 
		"  Use, duplication or disclosure restricted by GSA ADP Schedule\r\n" + 
		"  Contract with Example Vendor.\r\n" + 
		"  \r\n" + 
		"-->\r\n" + 
		"\r\n" + 
		"<html>\r\n" + 
		"<head>\r\n" + 
		"	<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\r\n" + 
		"	<meta http-equiv=\"X-UA-Compatible\" content=\"IE=9\">\r\n" + 
		"	<meta http-equiv='Refresh' content='5'>\r\n" + 
		"	<title>Loading...</title>\r\n" + 
		"	<link rel=\"shortcut icon\" href=\"/jazz/web/com.ibm.team.app.web/graphics/AdminApplication/icons/jazz.ico\">\r\n" + 
		"	<style type=\"text/css\">\r\n" + 
		"	#net-jazz-ajax-InitialLoadMessage {\r\n" + 
		"		width: 100%;\r\n" + 
		"		color: #D0D0D0;\r\n" + 
		"		font-size: 2em;\r\n" + 
		"		text-align: center;\r\n" + 
		"		position: absolute;\r\n" + 
		"		top: 35%;\r\n" + 
		"	}\r\n" + 
		"	</style>\r\n" + 
		"</head>\r\n" + 
		"<body class=\"claro\">\r\n" + 
		"	<div id=\"net-jazz-ajax-InitialLoadMessage\">MESSAGE</div>\r\n" + 
		"</body>\r\n" + 
		"</html>";
	}

	private static String HSTS_HEADER_NAME = "Strict-Transport-Security";
	private static String HSTS_HEADER_VALUE = "max-age=31536000";

	private void processDelegate(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (delegate == null) {
			boolean disabled = Boolean.valueOf(System.getProperty(DISABLE_SECURE_MODE_FOR_COOKIES, "false"));
			if (!disabled && !response.isCommitted() && response instanceof HttpServletResponse) {
				((HttpServletResponse) response).setHeader(HSTS_HEADER_NAME, HSTS_HEADER_VALUE);
				trace(request, "processDelegate add HSTS");
			} else {
				trace(request, "processDelegate do not add HSTS");
			}
			chain.doFilter(request, response);
		} else {
			Filter filter = delegate;
			ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(filter.getClass().getClassLoader());
				filter.doFilter(request, response, chain);
			} finally {
				Thread.currentThread().setContextClassLoader(oldLoader);
			}
		}
	}

	private void trace(String message, Object... args) {
		if (DEBUG) {
			String messageString = MessageFormat.format(message, args);
			System.err.println(new StringBuilder("[").append(new Date(System.currentTimeMillis())).append("] [").append(Thread.currentThread().getName()).append("] ").append(messageString).toString());
		}
	}

	private void trace(ServletRequest request, String message, Object... args) {
		if (DEBUG) {
			final HttpServletRequest servletRequest = (HttpServletRequest) request;
			final String requestString = new StringBuilder("[").append(servletRequest.getContextPath()).append(servletRequest.getPathInfo()).append("] ").toString();
			trace(new StringBuilder(requestString).append(message).toString(), args);
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		trace(request, "BRIDGEFILTER doFilter");

		if (!initialized.get()) {
			// not initialized yet
			// handle the request according to the warmup state
			initialize((HttpServletRequest) request, (HttpServletResponse) response, chain);
		} else {
			// already initialized
			// feed requests to the delegate
			processDelegate(request, response, chain);
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
		delegate = null;
		filterConfig = null;
	}

	/**
	 * Set the delegate filter, that requests should be forwarded to
	 *
	 * @param filter
	 */
	public static void setFilter(Filter filter) {
		delegate = filter;
		if (filter != null && filterConfig != null) {
			ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(filter.getClass().getClassLoader());
				filter.init(filterConfig);
			} catch (ServletException e) {
				throw new RuntimeException(e);
			} finally {
				Thread.currentThread().setContextClassLoader(oldLoader);
			}
		}
	}

	private boolean requestComesFromLoadBalancer(HttpServletRequest request) {
		final Enumeration<String> enumerator = request.getHeaderNames();
		while (enumerator.hasMoreElements()) {
			String headerName = enumerator.nextElement().toUpperCase(Locale.ENGLISH);
			if (WS_HEADER.equals(headerName)) {
				trace(request, "request originates from IHS load balancer");
				return true;
			}
		}
		trace(request, "request does not originate from IHS load balancer");
		return false;
	}

	private void initialize(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (Boolean.getBoolean(NO_WARM_UP_SYS_PROP)) {
			// Don't do anything to warm up the server; just pass the request on.
			initialized.set(true);
			processDelegate(request, response, chain);
			return;
		}

		// check if this request comes from the load balancer, which sends a "$WSPR" header
		final boolean requestFromLoadbalancer = requestComesFromLoadBalancer(request);

		// boolean result: <true> if this is the request that initiates the system warmup, <false> all other requests
		boolean thisIsWarmupThread = false;
		if (!warmup) {
			synchronized (warmupLock) {
				if (!warmup) {
					// initial request sets warmup to <true>
					warmup = true;
					// initial request acquires the warmup semaphore and is then in charge for the warmup phase
					try {
						thisIsWarmupThread = true;
						gateKeeper.acquire();
					} catch (InterruptedException e) {
						// nothing
					}
					// initial request will start a warmup that is done in a different thread, asynchronously
					if (requestFromLoadbalancer && Boolean.getBoolean(ASYNC_WARM_UP_SYS_PROP)) {
						trace(request, "request initiates asynchronous warmup call");
						initiateWarmup(getScUrlAsString(request), request.getContextPath() + "/scr");
					}
				}
			}
		}

		if (requestFromLoadbalancer && Boolean.getBoolean(ASYNC_WARM_UP_SYS_PROP)) {
			// answer real requests with "503" and a loading page
			if (passThrough(request)) {
				chain.doFilter(request, response);
			} else {
				trace(request, "request will return 503");
				response.setStatus(503);
				response.setContentType(CONTENT_TYPE);
				response.setCharacterEncoding(UTF8);
				final PrintWriter writer = response.getWriter();
				writer.append(responseTemplate.replaceFirst("MESSAGE", tempMessage));
			}
		} else {
			// block all requests until the first request returned from warmup
			if (thisIsWarmupThread) {
				trace(request, "request initiates synchronous warmup call");
				warmup(getScUrlAsString(request), false);
				gateKeeper.release();
			} else {
				if (passThrough(request)) {
					chain.doFilter(request, response);
					return;
				} else {
					trace(request, "request locked");
					// lock all following requests until the warmup semaphore is released
					// by the initial request
					try {
						gateKeeper.acquire();
						gateKeeper.release();
					} catch (InterruptedException e) {
						// nothing
					}
					trace(request, "request started");
				}
			}
			processDelegate(request, response, chain);
		}
	}

	private boolean passThrough(HttpServletRequest request) {
		final String internalScrCallHeader = request.getHeader(INTERNAL_SCR_CALL_HEADER);
		if (internalScrCallHeader != null && internalScrCallHeader.equals(TRUE_VALUE)) {
			trace(request, "scr self call passing");
			return true;
		}
		return false;
	}

	private String getScUrlAsString(HttpServletRequest request) throws IOException {
		try {
			URI scrUrl = new URI(request.getScheme(), null, request.getLocalAddr(), request.getLocalPort(), request.getContextPath() + "/scr", null, null);
			return scrUrl.toString();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	private void initiateWarmup(final String scrUrlAsString, final String threadNamePostFix) {
		Thread warmupRequest = new Thread(new Runnable() {
			public void run() {
				warmup(scrUrlAsString, true);
			}
		});
		warmupRequest.setDaemon(true);
		warmupRequest.setName("Jazz warmup " + threadNamePostFix);
		warmupRequest.start();
	}

	private void warmup(String scrUrlAsString, boolean async) {
		try {
			boolean warmupSucceeded = false;

			// There are two ways that the warmup call is retried - if the server is still starting and can't handle it, it
			// returns a 503 response, which throws an IOException from the connection. If the connection times out, it will
			// throw a SocketTimeoutException.
			int retryAttempts = MAX_WARMUP_RETRY_ATTEMPTS;
			while (retryAttempts > 0 && !warmupSucceeded) {
				warmupSucceeded = true; // flag is reset below if anything goes wrong

				retryAttempts--;
				URL scrUrl = new URL(scrUrlAsString);
				HttpURLConnection scrConnection = (HttpURLConnection) scrUrl.openConnection();
				scrConnection.setRequestProperty(ACCEPT_HEADER, ACCEPT_VALUE);

				// Pass along an indication that this is an internal scr warmup call, so that this filter lets it pass
				// without waiting for the warmup to finish.
				scrConnection.setRequestProperty(INTERNAL_SCR_CALL_HEADER, TRUE_VALUE);

				// Only set the read/connect timeouts if none have been set already.
				if (scrConnection.getReadTimeout() == 0) {
					scrConnection.setReadTimeout(readTimeout);
				}
				if (scrConnection.getConnectTimeout() == 0) {
					scrConnection.setConnectTimeout(connectTimeout);
				}

				setupLazySSLSupport(scrConnection);

				InputStream is = null;
				try {
					trace("{1} warmup call to {0} started, connect timeout={2}ms, read timeout={3}", scrUrlAsString, async ? " async" : " sync", scrConnection.getConnectTimeout(), scrConnection.getReadTimeout());
					scrConnection.connect();
					is = scrConnection.getInputStream();
					int b = is.read();
					while (b != -1) {
						// read the whole response
						b = is.read();
					}
					trace("{1} warmup call to {0} finished", scrUrlAsString, async ? " async" : " sync");
				} catch (SocketTimeoutException e) {
					// Another possible form of failure - see the comments above.
					warmupSucceeded = false;
					trace("socket timeout exception: {0}", e.getMessage());
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						// nothing
					}
				} catch (IOException e) {
					int responseCode = scrConnection.getResponseCode();
					if (responseCode == HttpServletResponse.SC_SERVICE_UNAVAILABLE) {
						// This generated a 503 - try again while attempts are left.
						warmupSucceeded = false;
						Thread.sleep(5000);
					}
					// Read the error stream to drain the response.
					is = scrConnection.getErrorStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int b = is.read();
					while (b != -1) {
						baos.write(b);
						b = is.read();
					}
					trace("{1} warmup call to {0} stopped with error code {2}", scrUrlAsString, async ? " async" : " sync", scrConnection.getResponseCode());
					if (DEBUG) {
						System.out.print(new String(baos.toByteArray(), UTF8));
					}
				} finally {
					scrConnection.disconnect();
					if (is != null) {
						is.close();
					}
				}
			}
		} catch (Throwable e) {
			// warmup failures are ignored, the server counts as initialized anyway
		} finally {
			initialized.set(true);
		}
	}

    /**
     * Sets up SSL support for the given connection that trusts any server certificate and host name.
     * Connections that are not HTTPS connections are left unchanged.
     *
     * @param urlConnection
     */
    public static void setupLazySSLSupport(URLConnection urlConnection) {
		if (!(urlConnection instanceof HttpsURLConnection)) {
			return;
		}
    	TrustManager trustAllCerts = new X509TrustManager() {
    		public void checkClientTrusted(X509Certificate[] certs, String authType) {
    			;
    		}
    		public void checkServerTrusted(X509Certificate[] certs, String authType) {
    			;
    		}
    		public X509Certificate[] getAcceptedIssuers() {
    			return null;
    		}
    	};
    	HostnameVerifier hostnameVerifier = new HostnameVerifier() {
			public boolean verify(String urlHostname, SSLSession sslSession) {
				return true;
			}
    	};

    	final SSLContext sslContext = SSLContextUtil.createSSLContext(trustAllCerts);

    	if (sslContext != null) {
    		((HttpsURLConnection)urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
    	}
		((HttpsURLConnection)urlConnection).setHostnameVerifier(hostnameVerifier);
    }
}
