package com.ibm.team.jis.lqe.http.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of the naive SSL mode ({@link SslPNames#SSL_NAIVE}): every certificate chain,
 * of client and server alike, is trusted.
 */
public class NaiveTrustManager implements X509TrustManager {

	public void checkClientTrusted(X509Certificate[] chain, String authType) {
		// every client is trusted in naive mode
	}

	public void checkServerTrusted(X509Certificate[] chain, String authType) {
		// every server is trusted in naive mode
	}

	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
