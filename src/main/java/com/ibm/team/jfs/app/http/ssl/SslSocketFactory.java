package com.ibm.team.jfs.app.http.ssl;

import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpParams;
import org.apache.http.ssl.SSLContexts;

import com.ibm.team.jis.lqe.http.ssl.SslParams;

/**
 * The https socket factory of the server's HTTP clients, for both the scheme registry and the
 * connection-manager registry. It takes the first of the SSL protocols that the JVM can make a
 * socket with. When the params ask for the naive mode (SslPNames.SSL_NAIVE), every certificate
 * and host name is accepted; else the JVM's trust store and browser-compatible host name checks
 * apply.
 */
public class SslSocketFactory extends SSLSocketFactory {

	private static final Log _log = LogFactory.getLog(SslSocketFactory.class);

	/** Tried in this order; the first one that makes a socket is used. */
	private static final List<String> DEFAULT_ALGORITHMS = Arrays.asList("SSL_TLS", "TLS", "SSL", "TLSv1.2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	public SslSocketFactory(final HttpParams params) {
		this(isNaive(params));
	}

	private SslSocketFactory(boolean naive) {
		super(createSSLContext(naive), naive ? (X509HostnameVerifier) ALLOW_ALL_HOSTNAME_VERIFIER : BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}

	private static boolean isNaive(final HttpParams params) {
		return params != null && SslParams.isSslNaive(params);
	}

	private static SSLContext createSSLContext(boolean naive) {
		for (String protocol : DEFAULT_ALGORITHMS) {
			SSLContext sslContext = createSSLContext(protocol, naive);
			if (sslContext != null) {
				return sslContext;
			}
			if (_log.isDebugEnabled()) {
				_log.debug("Failed to create " + protocol + " context"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Without a context no https request can be made at all.
		throw new RuntimeException("No acceptable encryption algorithm found"); //$NON-NLS-1$
	}

	/**
	 * @return a context of the protocol that can make a socket, or null
	 */
	private static SSLContext createSSLContext(String protocol, boolean naive) {
		try {
			SSLContext sslContext;
			if (naive) {
				sslContext = SSLContexts.custom().setProtocol(protocol).loadTrustMaterial(null, TrustAllStrategy.INSTANCE).build();
			} else {
				sslContext = SSLContext.getInstance(protocol);
				sslContext.init(null, null, null);
			}
			// Checks that the context can make a socket.
			Socket s = sslContext.getSocketFactory().createSocket();
			s.close();
			return sslContext;
		} catch (Exception e) {
			if (_log.isDebugEnabled()) {
				_log.debug(e.getMessage(), e);
			}
		}
		return null;
	}
}
