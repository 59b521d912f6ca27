package com.ibm.team.repository.transport.client;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Creates SSL contexts for connections that decide for themselves which
 * server certificates to trust.
 */
public class SSLContextUtil {

	private static final String PROTOCOL = "TLS"; //$NON-NLS-1$

	/**
	 * Returns a TLS context initialised with the default key managers and the
	 * given trust manager, or <code>null</code> if the JRE cannot give one.
	 */
	public static SSLContext createSSLContext(TrustManager trustManager) {
		try {
			SSLContext context = SSLContext.getInstance(PROTOCOL);
			context.init(null, new TrustManager[] { trustManager }, null);
			return context;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}
}
