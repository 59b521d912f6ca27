package com.ibm.team.jis.lqe.http.ssl;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.X509HostnameVerifier;

/**
 * The host name verifier of the naive SSL mode ({@link SslPNames#SSL_NAIVE}): every host name
 * matches every certificate.
 */
public class NaiveHostnameVerifier implements X509HostnameVerifier {

	public boolean verify(String host, SSLSession session) {
		return true;
	}

	public void verify(String host, SSLSocket ssl) throws IOException {
		// every host name is accepted in naive mode
	}

	public void verify(String host, X509Certificate cert) throws SSLException {
		// every host name is accepted in naive mode
	}

	public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
		// every host name is accepted in naive mode
	}
}
