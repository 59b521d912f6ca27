package com.ibm.team.repository.server.servletbridge;

import com.ibm.team.repository.transport.client.SSLContextUtil;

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

public class BridgeFilter implements Filter {
	
	private static final boolean DEBUG = Boolean.getBoolean("com.ibm.team.repository.server.servletbridge.traceWarmup"); //$NON-NLS-1$
	private static final int MAX_WARMUP_RETRY_ATTEMPTS = 10;
	private static final int DEFAULT_WARMUP_READ_TIMEOUT = 60;
	private static final int DEFAULT_WARMUP_CONNECT_TIMEOUT = 30;

	private static final String NO_WARM_UP_SYS_PROP = "com.ibm.team.repository.server.servletbridge.noWarmup"; //$NON-NLS-1$
	private static final String ASYNC_WARM_UP_SYS_PROP = "com.ibm.team.repository.server.servletbridge.asyncWarmup"; //$NON-NLS-1$
	private static final String CONTENT_TYPE = "text/html;charset=UTF-8"; //$NON-NLS-1$
	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$
	private static final String ACCEPT_HEADER = "Accept"; //$NON-NLS-1$
	private static final String ACCEPT_VALUE = "application/rdf+xml"; //$NON-NLS-1$
	private static final String INTERNAL_SCR_CALL_HEADER = "X-Internal-Scr-Warmup"; //$NON-NLS-1$
	private static final String TRUE_VALUE = "true"; //$NON-NLS-1$
	private static final String WS_HEADER = "$WSPR"; //$NON-NLS-1$
	private static final String READ_TIMEOUT = "com.ibm.team.repository.server.servletbridge.READ_TIMEOUT"; //$NON-NLS-1$
	private static final String CONNECT_TIMEOUT = "com.ibm.team.repository.server.servletbridge.CONNECT_TIMEOUT"; //$NON-NLS-1$
	
	static volatile Filter delegate;
	
	static volatile FilterConfig filterConfig;

	private static final AtomicBoolean initialized = new AtomicBoolean(false);
	
	private static volatile boolean warmup = false;
	private static final Object warmupLock = new Object();
	
	private static Semaphore gateKeeper = new Semaphore(1);

	private String responseTemplate;
	
	private String tempMessage = "Please wait while the server is starting up..."; //$NON-NLS-1$
	
	private int readTimeout;
	private int connectTimeout;
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		try {
			readTimeout = Integer.parseInt(System.getProperty(READ_TIMEOUT, Integer
					.toString(DEFAULT_WARMUP_READ_TIMEOUT)));
		} catch (NumberFormatException nfe) {
			// use default
			readTimeout = DEFAULT_WARMUP_READ_TIMEOUT;
		}
		readTimeout = readTimeout * 1000; // to ms
		try {
			connectTimeout = Integer.parseInt(System.getProperty(
					CONNECT_TIMEOUT, Integer
							.toString(DEFAULT_WARMUP_CONNECT_TIMEOUT)));
		} catch (NumberFormatException nfe) {
			// use default
			connectTimeout = DEFAULT_WARMUP_CONNECT_TIMEOUT;
		}
		connectTimeout = connectTimeout * 1000; // to ms
		filterConfig = config;
		if(delegate != null) {
			delegate.init(config);
		}
		loadMessageTemplate();
	}

	private void loadMessageTemplate() {
		responseTemplate = "<!DOCTYPE html>\r\n" + 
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
	
	private void processDelegate(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if(delegate == null) {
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
			System.err.println("[" + new Date(System.currentTimeMillis()) + "] [" + Thread.currentThread().getName() + "] " + messageString); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private void trace(ServletRequest request, String message, Object... args) {
		if (DEBUG) {
			HttpServletRequest servletRequest = (HttpServletRequest) request;
			String requestString = "[" + servletRequest.getContextPath() + servletRequest.getPathInfo() + "] "; //$NON-NLS-1$ //$NON-NLS-2$
			trace(requestString + message, args);
		} 
	}

	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (!initialized.get()) {
			initialize((HttpServletRequest) request, (HttpServletResponse) response, chain);
		} else {
			processDelegate(request, response, chain);
		}
	}
	
	@Override
	public void destroy() {
		delegate = null;
		filterConfig = null;
	}
	
	public static void setFilter(Filter filter) {
		delegate = filter;
		if(filter != null && filterConfig != null) {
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
		Enumeration<String> enu = request.getHeaderNames();
		while (enu.hasMoreElements()) {
			String header = enu.nextElement();
			header = header.toUpperCase(Locale.ENGLISH);
			if (WS_HEADER.equals(header)) {
				trace(request, "request originates from IHS load balancer"); //$NON-NLS-1$
				return true;
			}
		}
		trace(request, "request does not originate from IHS load balancer"); //$NON-NLS-1$
		return false;
	}

	private void initialize(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (Boolean.getBoolean(NO_WARM_UP_SYS_PROP)) {
			initialized.set(true);
			processDelegate(request, response, chain);
			return;
		}
		
		boolean requestFromLoadbalancer = requestComesFromLoadBalancer(request);

		// Only one thread becomes the warmup thread on the very first invocation.  Any other threads will
		// wait for the gate keeper lock below.
		boolean thisIsWarmupThread = false;
		if (!warmup) {
			synchronized(warmupLock) {
				if(!warmup) {
					warmup = true;
					try {
						// The first thread acquires the gate keeper and keeps it until the warmup is done, leaving the
						// remaining threads waiting on the gate keeper lock.  This prevents parallel warmup as well as
						// requests passing through the servlet bridge during server warmup phase.
						thisIsWarmupThread = true;
						gateKeeper.acquire(); 
					} catch (InterruptedException e) {
						//ignore
					}
					if(requestFromLoadbalancer && Boolean.getBoolean(ASYNC_WARM_UP_SYS_PROP)) {
						// When asynchronous warmup is requested, start the warmup immediately in a background thread
						// so that the load balancer's next retry can proceed quicker.
						trace(request, "request initiates asynchronous warmup call"); //$NON-NLS-1$
						initiateWarmup(getScUrlAsString(request), request.getContextPath() + "/scr"); //$NON-NLS-1$
					}
				}
			}
		} 
		if (requestFromLoadbalancer && Boolean.getBoolean(ASYNC_WARM_UP_SYS_PROP)) {
			if(passThrough(request)) {
				chain.doFilter(request, response);
			} else {
				trace(request, "request will return 503"); //$NON-NLS-1$
				response.setStatus(503);
				response.setContentType(CONTENT_TYPE);
				response.setCharacterEncoding(UTF8);
				PrintWriter writer = response.getWriter();
				String message = responseTemplate.replaceFirst("MESSAGE", tempMessage); //$NON-NLS-1$
				writer.append(message);
			} 
		} else {
			if(thisIsWarmupThread) {
				trace(request, "request initiates synchronous warmup call"); //$NON-NLS-1$
				// When the warmup is done synchronously, the first thread to make a request into the servlet bridge initiates the
				// warmup and performs the warmup inline.  This means this thread will block while all other requests are locked.
				warmup(getScUrlAsString(request), false);
				gateKeeper.release();
				// after this point, any threads waiting on the gate keeper lock will go through without
				// making a call to warmup.
			} else {
				// When the warmup is done synchronously, threads which are waiting on the gate keeper lock will always be locked.
				// The one exception is the internal warmup call itself, which must pass through.
				if(passThrough(request)) {
					chain.doFilter(request, response);
					return;
				}
				trace(request, "request locked"); //$NON-NLS-1$
				// Wait until the warmup gets done, which will release all of us.
				try {
					gateKeeper.acquire();
					gateKeeper.release();
				} catch(InterruptedException e) {}
				trace(request, "request started"); //$NON-NLS-1$
			}
			processDelegate(request, response, chain);
		} 
	}

	private boolean passThrough(HttpServletRequest request) {
		String internalScrCallHeader = request.getHeader(INTERNAL_SCR_CALL_HEADER);
		if ((internalScrCallHeader != null) && (internalScrCallHeader.equals(TRUE_VALUE))) {
			trace(request, "scr self call passing"); //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	private String getScUrlAsString(HttpServletRequest request) throws IOException {
		// Need to callback on correct server, so get the machine parts from the request and rebuild url.
		try {
			// The local address and port are used so that the warmup call stays within this server.
			URI scrUrl = new URI(request.getScheme(), null, request.getLocalAddr(), request.getLocalPort(), request.getContextPath() + "/scr", null, null); //$NON-NLS-1$
			String scrUrlAsString = scrUrl.toString();
			return scrUrlAsString;
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	private void initiateWarmup(final String scrUrlAsString, String threadNamePostFix) {
		Runnable runnable = new Runnable() {
			public void run() {
				warmup(scrUrlAsString, true);
			}
		};
		Thread warmupRequest = new Thread(runnable);
		warmupRequest.setDaemon(true);
		warmupRequest.setName("Jazz warmup " + threadNamePostFix); //$NON-NLS-1$
		warmupRequest.start();
	}

	private void warmup(final String scrUrlAsString, boolean async) {
		try {	
			boolean warmupSucceeded;
			int retryAttempts = MAX_WARMUP_RETRY_ATTEMPTS;
			do {
				warmupSucceeded = true;
				--retryAttempts;
				URL scrUrl = new URL(scrUrlAsString);
				HttpURLConnection scrConnection = (HttpURLConnection)scrUrl.openConnection();
				scrConnection.setRequestProperty(ACCEPT_HEADER, ACCEPT_VALUE);
				scrConnection.setRequestProperty(INTERNAL_SCR_CALL_HEADER, TRUE_VALUE);
				// add a read and connect timeout
				if (scrConnection.getReadTimeout() == 0) {
					scrConnection.setReadTimeout(readTimeout);
				}
				if (scrConnection.getConnectTimeout() == 0) {
					scrConnection.setConnectTimeout(connectTimeout);
				}
				setupLazySSLSupport(scrConnection);
				InputStream is = null;
				try {
					trace("{1} warmup call to {0} started, connect timeout={2}ms, read timeout={3}", scrUrlAsString, async?" async":" sync", scrConnection.getConnectTimeout(), scrConnection.getReadTimeout()); //$NON-NLS-1$
					scrConnection.connect();
					is = scrConnection.getInputStream();
					int b = is.read();
					while (b != -1) {
						b = is.read();
					}
					trace("{1} warmup call to {0} finished", scrUrlAsString, async?" async":" sync"); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (SocketTimeoutException e) { 
					warmupSucceeded = false;
					trace("socket timeout exception: {0}", e.getMessage()); //$NON-NLS-1$
					// A sleep here to ensure that the subsequent connection retry is less likely to return the timeout that would trigger this retry.
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						// do nothing
					}
					continue; // don't bother trying to read the error stream
				} catch (IOException e) {
					int responseCode = scrConnection.getResponseCode();
					if (responseCode == 503) {
						// If an unrelated but dependent component is starting up...
						warmupSucceeded = false;
						// Wait before retrying so the dependent component has time to start.
						Thread.sleep(5000);
					}
					is = scrConnection.getErrorStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int b = is.read();
					while (b != -1) {
						baos.write(b);
						b = is.read();
					}
					trace("{1} warmup call to {0} stopped with error code {2}", scrUrlAsString, async?" async":" sync", scrConnection.getResponseCode()); //$NON-NLS-1$
					if(DEBUG) {
						System.out.print(new String(baos.toByteArray(), UTF8));
					}
				} finally {
					scrConnection.disconnect();
					if (is != null) {
						is.close();
					}
				}
			} while (warmupSucceeded != true && retryAttempts > 0);
		} catch (Throwable t) {
			// We want to be sure we report that we've been initialized no matter what happens
			// but we probably shouldn't tank the application in this case
			return;
		} finally {
			initialized.set(true);
		}
	}
	
	public static void setupLazySSLSupport(URLConnection urlConnection){
		if ( !(urlConnection instanceof HttpsURLConnection) ) {
			return;
		}
		TrustManager trustAllCerts = new X509TrustManager() {

			@Override
			public void checkClientTrusted(X509Certificate[] certs,
					String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs,
					String authType) {
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		};

		HostnameVerifier hv = new HostnameVerifier() {
			@Override
			public boolean verify(String urlHostname, SSLSession sslSession) {
				// Accept any host name, matching the trust manager above
				return true;
			}
		};
		
		SSLContext sc = SSLContextUtil.createSSLContext(trustAllCerts);
		if(sc != null){

			((HttpsURLConnection) urlConnection).setSSLSocketFactory(sc.getSocketFactory());
			
		}
		((HttpsURLConnection) urlConnection).setHostnameVerifier(hv);

	}
	

}
