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
import java.text.MessageFormat;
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
 * Servlet bridge filter that performs an initial warm up call before delegating requests to the bridged filter.
 */
public class BridgeFilter implements Filter {

    private static final boolean      DEBUG                        = Boolean.getBoolean("com.ibm.team.repository.server.servletbridge.traceWarmup"); //$NON-NLS-1$

    private static final int          MAX_WARMUP_RETRY_ATTEMPTS    = 10;

    private static final String       NO_WARM_UP_SYS_PROP          = "com.ibm.team.repository.server.servletbridge.noWarmup";                      //$NON-NLS-1$
    private static final String       ASYNC_WARM_UP_SYS_PROP       = "com.ibm.team.repository.server.servletbridge.asyncWarmup";                   //$NON-NLS-1$
    private static final String       CONTENT_TYPE                 = "text/html;charset=UTF-8";                                                    //$NON-NLS-1$
    private static final String       UTF8                         = "UTF-8";                                                                      //$NON-NLS-1$
    private static final String       ACCEPT_HEADER                = "Accept";                                                                     //$NON-NLS-1$
    private static final String       ACCEPT_VALUE                 = "application/rdf+xml";                                                        //$NON-NLS-1$
    private static final String       INTERNAL_SCR_CALL_HEADER     = "X-Internal-Scr-Warmup";                                                      //$NON-NLS-1$
    private static final String       TRUE_VALUE                   = "true";                                                                       //$NON-NLS-1$

    private static final String       WS_HEADER                    = "$WSPR";

    /*
     * The filter to delegate to.
     */
    static volatile Filter            delegate;
    /*
     * The filter config, as passed to "init".
     */
    static volatile FilterConfig      filterConfig;

    /*
     * Used to figure out, if we are initialized, i.e. the warm up call has been executed. This is initially false and gets set up true once the
     * warmup call has been executed.
     */
    private static final AtomicBoolean initialized                 = new AtomicBoolean(false);

    /*
     * Used to indicate, if a warm up has already been initiated.
     */
    private static volatile boolean   warmup                       = false;
    /*
     * Mutex lock for setting "warmup" flag.
     */
    private static final Object       warmupLock                   = new Object();
    /*
     * Gatekeeper, that blocks requests until the synchronous warm up call has finished.
     */
    private static Semaphore          gateKeeper                   = new Semaphore(1);

    /*
     * Template for the response.
     */
    private String                    responseTemplate;
    /*
     * Temporary message to display, while we are waiting for the server to start up.
     */
    private String                    tempMessage                  = "Please wait while the server is starting up...";                             //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig config) throws ServletException {
        filterConfig = config;
        if (delegate != null) {
            delegate.init(config);
        }
        loadMessageTemplate();
    }

    /**
     * Loads the response template
     */
    private void loadMessageTemplate() {
        responseTemplate = new StringBuilder("<!DOCTYPE html>\r\n").append("\r\n")
        		.append("<!--\r\n").append("\r\n")
        		.append("  Licensed Materials - Property of Examplesoft\r\n")
        		.append("  (c) Copyright Examplesoft 2005, 2013. All Rights Reserved.\r\n")
        		.append("  \r\n")
        		.append("  Note to U.S. Government Users Restricted Rights:\r\n")
        		.append("  Use, duplication or disclosure restricted by GSA ADP Schedule\r\n")
        		.append("  Contract with Examplesoft.\r\n")
        		.append("  \r\n")
        		.append("-->\r\n")
        		.append("\r\n")
                .append("<html>\r\n")
                .append("<head>\r\n")
                .append("\t<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\r\n")
                .append("\t<meta http-equiv=\"X-UA-Compatible\" content=\"IE=9\">\r\n")
                .append("\t<meta http-equiv=\'Refresh\' content=\'5\'>\r\n")
                .append("\t<title>Loading...</title>\r\n")
                .append("\t<link rel=\"shortcut icon\" href=\"/jazz/web/com.ibm.team.app.web/graphics/AdminApplication/icons/jazz.ico\">\r\n")
                .append("\t<style type=\"text/css\">\r\n").append("\t#net-jazz-ajax-InitialLoadMessage {\r\n")
                .append("\t\twidth: 100%;\r\n").append("\t\tcolor: #D0D0D0;\r\n").append("\t\tfont-size: 2em;\r\n")
                .append("\t\ttext-align: center;\r\n").append("\t\tposition: absolute;\r\n")
                .append("\t\ttop: 35%;\r\n").append("\t}\r\n").append("\t</style>\r\n").append("</head>\r\n")
                .append("<body class=\"claro\">\r\n")
                .append("\t<div id=\"net-jazz-ajax-InitialLoadMessage\">MESSAGE</div>\r\n")
                .append("</body>\r\n")
                .append("</html>").toString();
    }

    /**
     * Calls the filters's "doFilter", but makes sure, we set the class loader.
     * 
     * @param request - request object passed in.
     * @param response - response object passed in.
     * @param chain - chain, as passed to main "doFilter" call.
     * @throws IOException
     * @throws ServletException
     */
    private void processDelegate(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (delegate == null) {
            chain.doFilter(request, response);
        } else {
            final Filter filter = delegate;
            final ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
            try {
                Thread.currentThread().setContextClassLoader(filter.getClass().getClassLoader());
                filter.doFilter(request, response, chain);
            } finally {
                Thread.currentThread().setContextClassLoader(oldLoader);
            }
        }
    }

    /**
     * Tracing messages, if debug is on.
     * 
     * @param message - message to trace.
     * @param args - message substitution arguments.
     */
    private void trace(String message, Object... args) {
        if (DEBUG) {
            String messageString = MessageFormat.format(message, args);
            System.err.println(new StringBuilder("[").append(System.currentTimeMillis()).append("] [") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    .append(Thread.currentThread().getName()).append("] ").append(messageString).toString()); //$NON-NLS-1$
        }
    }

    /**
     * Diagnostic messages, if debug is on
     * 
     * @param request - http request to log the request url of
     * @param message - text to append to message
     * @param args - arguments to substitute to message.
     */
    private void trace(ServletRequest request, String message, Object... args) {
        if (DEBUG) {
            HttpServletRequest servletRequest = (HttpServletRequest)request;
            String requestString = new StringBuilder("[").append(servletRequest.getContextPath()).append(servletRequest.getPathInfo()).append("] ").toString(); //$NON-NLS-1$ //$NON-NLS-2$            
            trace(new StringBuilder(requestString).append(message).toString(), args);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (!initialized.get()) {
            // either start warmup thread or wait for warm up to be finished
            initialize((HttpServletRequest)request, (HttpServletResponse)response, chain);
        } else {
            processDelegate(request, response, chain);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {
        delegate = null;
        filterConfig = null;
    }

    /**
     * sets up the filter to delegate to. If there is already an init context available, "init" is called immediately.
     * 
     * @param filter - the filter to delegate all "doFilter" calls to
     */
    public static void setFilter(Filter filter) {
        delegate = filter;
        if (filter != null && filterConfig != null) {
            final ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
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
     * Returns true, if this request comes from the IHS server.
     * 
     * @param request - HttpServletRequest instance containing request headers
     * @return true if and only if the request headers include $WSPR
     */
    private boolean requestComesFromLoadBalancer(final HttpServletRequest request) {
        final Enumeration<String> enumerator = request.getHeaderNames();
        while (enumerator.hasMoreElements()) {
            final String headerName = enumerator.nextElement().toUpperCase(Locale.ENGLISH);
            if (WS_HEADER.equals(headerName)) {
                trace(request, "request originates from IHS load balancer"); //$NON-NLS-1$
                return true;                
            }
        }
        trace(request, "request does not originate from IHS load balancer"); //$NON-NLS-1$
        return false;
    }

    /**
     * Either call a warmup call in a separate thread, or waits for such a warmup call to be finished, if there is already a warmup thread running.
     * 
     * @param request - request to use to determine the scr url.
     * @param chain - filter chain to use for calling the delegate filter, if no exception is thrown.
     * @throws IOException if either the sync call, or the current thread of the async warmup fails
     * @throws ServletException if the delegate filter throws an exception
     */
    private void initialize(final HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {        
        if (Boolean.getBoolean(NO_WARM_UP_SYS_PROP)) {            
            initialized.set(true);
            processDelegate(request, response, chain);
            return;
        }
        
        boolean requestFromLoadbalancer = requestComesFromLoadBalancer(request);
        
        // warmup not disabled, so we have to try to start the warm up
        // what kind of warmup do we need
        boolean thisIsWarmupThread = false;
        if (!warmup) {
            synchronized (warmupLock) {
                if (!warmup) {
                    warmup = true;
                    // try to block the gate. if we don't do this right at the beginning, it is unsure if we get the lock with successful warm up finish
                    try {
                        thisIsWarmupThread = true;
                        gateKeeper.acquire();
                    } catch (InterruptedException e) {
                        // ignore...
                    }
                    // no warm up thread, so kick off the warm up call
                    if (requestFromLoadbalancer && Boolean.getBoolean(ASYNC_WARM_UP_SYS_PROP)) {
                        trace(request, "request initiates asynchronous warmup call"); //$NON-NLS-1$
                        initiateWarmup(getScUrlAsString(request), new StringBuilder(String.valueOf(request.getContextPath())).append("/scr").toString()); //$NON-NLS-1$
                    }
                }
            }
        }
        if (requestFromLoadbalancer && Boolean.getBoolean(ASYNC_WARM_UP_SYS_PROP)) {
            // we have an async warm up call going on
            // do we allow this request to go through?
            if (this.passThrough(request)) {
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
            if (thisIsWarmupThread) {
                trace(request, "request initiates synchronous warmup call"); //$NON-NLS-1$
                warmup(getScUrlAsString(request), false);
                gateKeeper.release();
            } else {
                // is this a self call?
                if (passThrough(request)) {
                    chain.doFilter(request, response);
                } else {
                    trace(request, "request locked"); //$NON-NLS-1$
                    try {
                        gateKeeper.acquire();
                        gateKeeper.release();
                    } catch (InterruptedException e) {
                        // ignore...
                    }
                    trace(request, "request started");     //$NON-NLS-1$
                }
            }
            processDelegate(request, response, chain);
        }
    }

    private boolean passThrough(HttpServletRequest request) {
        String internalScrCallHeader = request.getHeader(INTERNAL_SCR_CALL_HEADER);
        if (internalScrCallHeader != null && internalScrCallHeader.equals(TRUE_VALUE)) {
            trace(request, "scr self call passing");              //$NON-NLS-1$
            return true;
        }
        return false;
    }

    private String getScUrlAsString(HttpServletRequest request) throws IOException {
        try {
            URI scrUrl = new URI(request.getScheme(), null, request.getLocalAddr(), request.getLocalPort(),
                    new StringBuilder(String.valueOf(request.getContextPath())).append("/scr").toString(), null, null); //$NON-NLS-1$
            // we simply need a string, so let's go this way
            return scrUrl.toString();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /**
     * Initiates a warm up call in another daemon thread.
     * 
     * @param scrUrlAsString - url of the SCR servlet to call.
     * @param threadNamePostFix - suffix for the name of the warm up thread.
     */
    private void initiateWarmup(final String scrUrlAsString, String threadNamePostFix) {
        Thread warmupRequest = new Thread(new Runnable() {

            @Override
            public void run() {
                warmup(scrUrlAsString, true);                
            }
        });
        warmupRequest.setDaemon(true);
        warmupRequest.setName(new StringBuilder("Jazz warmup ").append(threadNamePostFix).toString()); //$NON-NLS-1$
        warmupRequest.start();
    }
    
    /**
     * Performs the warm up call, retrying while the server answers with 503. Marks the filter as initialized when done.
     * 
     * @param scrUrlAsString - URL to warm up (SCR servlet)
     * @param async - flag, indicating whether the call is synchronous or not. Used for diagnostic printouts
     */
    private void warmup(final String scrUrlAsString, boolean async) {
        try {
            boolean warmupSucceeded = false;

            int retryAttempts = MAX_WARMUP_RETRY_ATTEMPTS;

            while (retryAttempts > 0 && !warmupSucceeded) {
                warmupSucceeded = true;
                retryAttempts--;
                URL scrUrl = new URL(scrUrlAsString);
                HttpURLConnection scrConnection = (HttpURLConnection)scrUrl.openConnection();
                scrConnection.setRequestProperty(ACCEPT_HEADER, ACCEPT_VALUE);
                scrConnection.setRequestProperty(INTERNAL_SCR_CALL_HEADER, "true"); //$NON-NLS-1$
                setupLazySSLSupport(scrConnection);
                InputStream is = null;
                try {
                    trace("{1} warmup call to {0} started", scrUrlAsString, async ? " async" : " sync"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    scrConnection.connect();
                    is = scrConnection.getInputStream();
                    // drain input stream
                    for (int b = is.read(); b != -1; b = is.read()) {
                    }
                    trace("{1} warmup call to {0} finished", scrUrlAsString, async ? " async" : " sync"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                } catch (IOException e) {
                    int responseCode = scrConnection.getResponseCode();
                    if (responseCode == 503) {
                        warmupSucceeded = false;
                        // back off ...
                        Thread.sleep(5000l);
                    }
                    is = scrConnection.getErrorStream();
                    // buffer error stream, so we can dump it
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    for (int b = is.read(); b != -1; b = is.read()) {
                        baos.write(b);
                    }
                    trace("{1} warmup call to {0} stopped with error code {2}", scrUrlAsString, async ? " async" : " sync", scrConnection.getResponseCode()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    if (DEBUG) {
                        System.out.print(new String(baos.toByteArray(), UTF8));
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        } catch (Throwable e) {
            // ignore, the filter gets marked as initialized anyway
        } finally {
            initialized.set(true);
        }
        
    }

    /**
     * Disables certificate and host name checks for https connections.
     * 
     * @param urlConnection
     */
    public static void setupLazySSLSupport(URLConnection urlConnection) {
        if (!(urlConnection instanceof HttpsURLConnection))
            return;

        // Create a trustmanager that does not validate certificate chains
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
                return true;
            }
        };

        SSLContext sc = SSLContextUtil.createSSLContext(trustAllCerts);
        if (sc != null) {
            ((HttpsURLConnection)urlConnection).setSSLSocketFactory(sc.getSocketFactory());
        }
        ((HttpsURLConnection)urlConnection).setHostnameVerifier(hv);
    }
}
