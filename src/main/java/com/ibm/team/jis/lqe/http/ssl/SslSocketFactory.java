/*
 * Builds an HttpClient SSL socket factory whose SSLContext comes from the first protocol in a
 * priority list that can be initialized and can create a socket. When the params are marked naive
 * through SslParams, the shared naive trust manager and hostname verifier are used; otherwise the
 * default trust managers and the browser-compatible verifier apply.
 */
package com.ibm.team.jis.lqe.http.ssl;

import java.net.Socket;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpParams;

public class SslSocketFactory extends SSLSocketFactory {
    
    private static final Log _log = LogFactory.getLog(SslSocketFactory.class);
    
    protected static final TrustManager NAIVE_TRUST_MANAGER;
    protected static final X509HostnameVerifier NAIVE_HOSTNAME_VERIFIER;

    private static final List<String> DEFAULT_ALGORITHMS = Arrays.asList("SSL_TLS", "TLS", "SSL", "TLSv1.2");
    
    static {
      NAIVE_TRUST_MANAGER = new NaiveTrustManager();
      NAIVE_HOSTNAME_VERIFIER = new NaiveHostnameVerifier();
    }
    
    public SslSocketFactory(final HttpParams params) {
      this(params, null);
    }
    
	public SslSocketFactory(final HttpParams params, List<String> algorithmPriority) {
      // With the default list, if "SSL_TLS" cannot be created, "TLS" is tried next, and so on; an
      // empty list throws a RuntimeException here.
      super(createSSLContext(algorithmPriority == null ? DEFAULT_ALGORITHMS : algorithmPriority, isNaive(params) ? NAIVE_TRUST_MANAGER : null), isNaive(params) ? NAIVE_HOSTNAME_VERIFIER : BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }
    
    private static boolean isNaive(final HttpParams params) {
      // Null params count as not naive, so the one-argument constructor accepts null.
      return params != null && SslParams.isSslNaive(params);
    }
    
    private static SSLContext createSSLContext(List<String> algorithmPriority, TrustManager tm) {
    	if (_log.isDebugEnabled()) {
			_log.debug(MessageFormat.format("SSL Algorithm Priority: {0}", algorithmPriority));
		}
		
		SSLContext sslContext = null;
		
		// List order is the priority: the first protocol that yields a context wins and the rest
		// are never tried.
		for (String algo : algorithmPriority) {
			sslContext = createSSLContext(algo, tm);
			
			if (sslContext != null) {
				// Found first SSL context that works.
				return sslContext;
			} else if (_log.isDebugEnabled()) {
				_log.debug(MessageFormat.format("Failed to create {0} context", algo));
			}
		}
		
		if (_log.isDebugEnabled()) {
			_log.debug("No acceptable encryption algorithm found");
		}
		// Throw runtime exception (we can't recover otherwise)
		throw new RuntimeException("No acceptable encryption algorithm found");
    }
    
    private static SSLContext createSSLContext (String protocol, TrustManager tm) {
		if (_log.isDebugEnabled()) {
			_log.debug(MessageFormat.format("Creating {0} context", protocol));
		}
		
		try {
	        final SSLContext sslContext = SSLContext.getInstance(protocol);
	        // A null trust manager array makes the context use the platform's default trust
	        // managers; null key managers and null random also take defaults.
	        sslContext.init(null, (tm == null ? null : new TrustManager[] {tm}), null);
	        
	        // Check that the context can actually create a socket.
	        Socket s = sslContext.getSocketFactory().createSocket();
			s.close();
			
	        return sslContext;
	        
		} catch (Throwable e) {
			if (_log.isDebugEnabled()) {
				_log.debug(e.getMessage(), e);
			}
		}
		
		return null;
	}
}
