package com.ibm.team.repository.server.servletbridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.X509Certificate;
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

public class BridgeFilter implements Filter{
	
	private static final boolean DEBUG = Boolean.getBoolean("com.ibm.team.repository.server.servletbridge.traceWarmup"); //$NON-NLS-1$

	private static final int MAX_WARMUP_RETRY_ATTEMPTS = 10;
	
	/** When this system property is set, warm up is not performed. */
	private static final String NO_WARM_UP_SYS_PROP = "com.ibm.team.repository.server.servletbridge.noWarmup"; //$NON-NLS-1$
	/** When this system property is set, warm up calls are initiated early and asynchronously. A temporary page explains this to the user */
	private static final String ASYNC_WARM_UP_SYS_PROP = "com.ibm.team.repository.server.servletbridge.asyncWarmup"; //$NON-NLS-1$
	
	private static final String CONTENT_TYPE = "text/html;charset=UTF-8"; //$NON-NLS-1$
	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$
	
	private static final String ACCEPT_HEADER = "Accept";         //$NON-NLS-1$
	private static final String ACCEPT_VALUE = "application/rdf+xml";  //$NON-NLS-1$
	private static final String INTERNAL_SCR_CALL_HEADER = "X-Internal-Scr-Warmup";   //$NON-NLS-1$
	private static final String TRUE_VALUE = "true";   //$NON-NLS-1$

	static volatile Filter delegate;
	static volatile FilterConfig filterConfig;
	
	private static final AtomicBoolean initialized = new AtomicBoolean(false);
	private static volatile boolean warmup = false;
	private static final Object warmupLock = new Object();
	private static Semaphore gateKeeper = new Semaphore(1);

	private String responseTemplate;
	private String tempMessage = "Please wait while the server is starting up...";

	
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
		filterConfig = config;
		if (delegate != null) {
			delegate.init(config);
		}
		// get the HTML base template
		loadMessageTemplate();
	}
	
	
	private void loadMessageTemplate() throws ServletException {

		// Preloaded an HTML template
		String templateResponse = "<!DOCTYPE html>\r\n" + 
								"\r\n" + 
								"<!--\r\n" + 
								"\r\n" + 
								"  Licensed Materials - Property of Examplesoft\r\n" + 
								"  (c) Copyright Examplesoft 2005, 2012. All Rights Reserved.\r\n" + 
								"  \r\n" + 
								"  Note to U.S. Government Users Restricted Rights:\r\n" + 
								"  Use, duplication or disclosure restricted by GSA ADP Schedule\r\n" + 
								"  Contract with Examplesoft.\r\n" +  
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

		responseTemplate = templateResponse;

	}
	
	
	private void processDelegate(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (delegate == null)
			chain.doFilter(request, response);
		else {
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

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (!initialized.get()) {
			initialize((HttpServletRequest)request, (HttpServletResponse)response, chain);
			if (DEBUG) {
				System.out.println(((HttpServletRequest)request).getContextPath() + " --> " + 
						((HttpServletRequest)request).getPathInfo() + ": finished after initializing");
			}
		} else {
			processDelegate(request, response, chain);
		}
	}

	public void destroy() {
		delegate = null;
		filterConfig = null;
	}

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
	
	
	/**
	 * Responsible for the warmup mechanism. This method delegates depending on what was requested: noWarmup, asyncWarmup or regular.
	 * Initializes using a gatekeeper mechanism which will block all HTTPServlet threads until initialization is complete
	 * @param request the incoming servlet request
	 * @param response the servlet response
	 * @param chain the filter chain
	 * @throws IOException 
	 */
	private void initialize(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
		
		// if the no-warmup flag has been set, then just pass through
		if (Boolean.getBoolean(NO_WARM_UP_SYS_PROP)) {
			initialized.set(true);
			processDelegate(request, response, chain);
			return;
		}
		
		boolean thisIsWarmupThread = false;
		
		if (!warmup) {
			synchronized (warmupLock) {
				if (!warmup) {
					warmup = true;
					// acquire the gatekeeper 
					try {
						thisIsWarmupThread = true;
						gateKeeper.acquire();
					} catch (InterruptedException e) {
						// Apparently interrupted just before we were able to acquire, so ignore
					}
					
					// check if we are run with system property to use async warm up
					if (Boolean.getBoolean(ASYNC_WARM_UP_SYS_PROP)) {
						// start the warmup calls on a background thread
						initiateWarmup(getScUrlAsString(request));
					}
				}
			}
		} 
			
		if (Boolean.getBoolean(ASYNC_WARM_UP_SYS_PROP)) {
			
			if (passThrough(request)) {
				chain.doFilter(request, response);
			} else {
				// async warm up still running: answer with the temporary page
				response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
				response.setContentType(CONTENT_TYPE);
				response.setCharacterEncoding(UTF8);
				PrintWriter writer = response.getWriter();
				String message = responseTemplate.replaceFirst("MESSAGE", tempMessage); 
				writer.append(message);
			}
		
		} else {
			if (thisIsWarmupThread) {
				
				if (DEBUG) {
					System.out.println(request.getContextPath() + " --> " + request.getPathInfo() + ": warmup start");
				}
				
				warmup(getScUrlAsString(request));
				gateKeeper.release();
				
				if (DEBUG) {
					System.out.println(request.getContextPath() + " --> " + request.getPathInfo() + ": warmup stop");
				}
				
			} else if (passThrough(request)) {
				chain.doFilter(request, response);
				
			} else {
				if (DEBUG) {
					System.out.println(request.getContextPath() + " --> " + request.getPathInfo() + ": locked");
				}
				
				// all the other threads blocked here on the gate keeper
				try {
					gateKeeper.acquire();
					// release immediately. this is needed for the next action 
					gateKeeper.release();
				} catch (InterruptedException e) {
					// Apparently interrupted just before we were able to acquire, so ignore
				}
				
				if (DEBUG) {
					System.out.println(request.getContextPath() + " --> " + request.getPathInfo() + ": started");
				}					
			}
			processDelegate(request, response, chain);
		}
	}
	
	private boolean passThrough(HttpServletRequest request) {
		// Warmup requests should just pass through, since we know the system isn't ready yet.
		String internalScrCallHeader = request.getHeader(INTERNAL_SCR_CALL_HEADER);
		if (internalScrCallHeader != null && internalScrCallHeader.equals(TRUE_VALUE)) {
			if (DEBUG) {
				System.out.println(request.getContextPath() + " --> " + request.getPathInfo() + ": self passing");
			}
			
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

	private void initiateWarmup(final String scrUrlAsString) {
		Thread warmupRequest = new Thread(new Runnable() {
			public void run() {
				warmup(scrUrlAsString);
			}
		});
		warmupRequest.setDaemon(true);
		warmupRequest.setName("Jazz warmup");
		warmupRequest.start();
	}
	
	private void warmup(final String scrUrlAsString) {
		try {
			boolean warmupSucceeded = false;
			int retryAttempts = MAX_WARMUP_RETRY_ATTEMPTS;
			while (retryAttempts > 0 && !warmupSucceeded) {
				warmupSucceeded = true;
				retryAttempts--;
				URL scrUrl = new URL(scrUrlAsString);
				
				HttpURLConnection scrConnection = (HttpURLConnection)scrUrl.openConnection();
				scrConnection.setRequestProperty(ACCEPT_HEADER, ACCEPT_VALUE);
				scrConnection.setRequestProperty(INTERNAL_SCR_CALL_HEADER, TRUE_VALUE);
				
				// The SSL logic is required to proceed even in the case when the cert is not valid.
				// By setting up a SSLContext that will be processed, validation of the certificate is effectively disabled.
				setupLazySSLSupport(scrConnection);
				
				InputStream is = null;
				try {
					if (DEBUG) {
						System.out.println(scrUrlAsString + " warmup call start");
					}
					scrConnection.connect();
					is = scrConnection.getInputStream();
					int b = is.read();
					while (b != -1) {
						b = is.read();
					}
					if (DEBUG) {
						System.out.println(scrUrlAsString + " warmup call stopped");
					}
				} catch (IOException e) {
					int responseCode = scrConnection.getResponseCode();
					// Resource isn't ready yet
					if(responseCode == HttpServletResponse.SC_SERVICE_UNAVAILABLE) {
						warmupSucceeded = false;
						// short sleep period before the next loop iteration
						Thread.sleep(5 * 1000);
					}
					// trace out the error message
					is = scrConnection.getErrorStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int b = is.read();
					while (b != -1) {
						baos.write(b);
						b = is.read();
					}
					if (DEBUG) {
						System.out.println(scrUrlAsString + " warmup call stopped with error " + scrConnection.getResponseCode());
						System.out.print(new String(baos.toByteArray(), UTF8));
					}
					// error happen but we DON'T throw exception here on purpose. 
				} finally {
					if (is != null) {
						is.close();
					}
				}
			}
		} catch (Throwable e) {
			// error happen but we DON'T throw exception here on purpose. 
			// we still need to set initialized to true (finally block).	
		} finally {
			initialized.set(true);
		}
	}
	
	public static void setupLazySSLSupport(URLConnection urlConnection) {
		if (!(urlConnection instanceof HttpsURLConnection)) {
			return;
		}

		// Create a trust manager that accepts all certificates
		TrustManager trustAllCerts = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}
			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		};

		HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(String urlHostname, SSLSession sslSession) {
				//allow all
				return true;
			}
		};
		 
		SSLContext sc = SSLContextUtil.createSSLContext(trustAllCerts);

		// Install the all-trusting trust manager and all-allowing verifier
		if (sc != null) {
			((HttpsURLConnection)urlConnection).setSSLSocketFactory(sc.getSocketFactory());
		}
		((HttpsURLConnection)urlConnection).setHostnameVerifier(hv);
	}



}
