/*
 * Apache HttpClient SSL socket factory that can narrow the cipher suites on the sockets it opens.
 * Each constructor stores an optional comma-delimited cipher list. When that list is non-null,
 * createSocket() and createSocket(HttpParams) split it and call setEnabledCipherSuites on each new
 * SSLSocket before returning it. The layered createSocket(Socket, host, port, autoClose) returns
 * the parent's socket unchanged. The HTTPS client builds this factory with its own SSLContext, the
 * browser-compatible hostname verifier and the configured cipher suites.
 */
package com.ibm.rational.doors.rrbridge.client;

import com.ibm.rational.doors.rrbridge.IConstants;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpParams;

public class DwaSSLSocketFactory extends SSLSocketFactory {
  private final Logger logger;
  /**
   * A null list leaves the JSSE default cipher suites in place; the field is assigned only by the
   * constructors.
   */
  private String cipherSuites;
	
	public DwaSSLSocketFactory(SSLContext sslContext)
				       throws NoSuchAlgorithmException,
		                          KeyManagementException,
		                          KeyStoreException,
		                          UnrecoverableKeyException        {
		  // The cast selects the (SSLContext, String) constructor, because a bare null would match
		  // the X509HostnameVerifier overload equally well.
		  this(sslContext, (String)null);
	}

	public DwaSSLSocketFactory(SSLContext sslContext, String cipherSuites)
				       throws NoSuchAlgorithmException,
		                          KeyManagementException,
		                          KeyStoreException,
		                          UnrecoverableKeyException        {
		super(sslContext);
		this.cipherSuites = cipherSuites;
		this.logger = LoggerFactory.getInstance().getLogger(DwaSSLSocketFactory.class);
	}

	public DwaSSLSocketFactory(
						SSLContext sslContext,
						X509HostnameVerifier hostnameVerifier)
				       throws NoSuchAlgorithmException,
		                          KeyManagementException,
		                          KeyStoreException,
		                          UnrecoverableKeyException {
		// A null cipher list keeps the default suites but applies the given hostname verifier.
		this(sslContext, hostnameVerifier, null);
	}
		
	public DwaSSLSocketFactory(
			SSLContext sslContext,
			X509HostnameVerifier hostnameVerifier,
		        String cipherSuites)
	       throws NoSuchAlgorithmException,
                          KeyManagementException,
                          KeyStoreException,
                          UnrecoverableKeyException {
		// This call passes the caller's hostname verifier to the parent, whereas the two-argument
		// constructors call the parent's single-argument constructor, which supplies its own
		// default verifier.
		super(sslContext, hostnameVerifier);
		this.cipherSuites = cipherSuites;
		this.logger = LoggerFactory.getInstance().getLogger(DwaSSLSocketFactory.class);
	}

	public Socket createSocket(HttpParams httpParams) throws IOException {
		// The parent opens the socket from the SSL context, so the cast to SSLSocket holds.
		final SSLSocket sslSocket = (SSLSocket)super.createSocket(httpParams);
		if (this.cipherSuites != null) {
			String[] cipherSuitesArray = commaDelimitedStringToArray(this.cipherSuites);
			// This call replaces the whole enabled set rather than adding to it: "A, B" enables
			// exactly A and B. JSSE throws IllegalArgumentException if any name is unsupported, so
			// the socket is not returned in that case.
			sslSocket.setEnabledCipherSuites(cipherSuitesArray);
			// This message is written at info level on every socket creation while a cipher list
			// is set.
			this.logger.info("Creating a socket with the cipher suite [" + this.cipherSuites + "]");
		}
		return sslSocket;
	}
	
	public Socket createSocket() throws IOException {
		final SSLSocket sslSocket = (SSLSocket)super.createSocket();
		if (this.cipherSuites != null) {
			String[] cipherSuitesArray = commaDelimitedStringToArray(this.cipherSuites);
			sslSocket.setEnabledCipherSuites(cipherSuitesArray);
			this.logger.info("Creating a socket with the cipher suite [" + this.cipherSuites + "]");
		}
		return sslSocket;
	}
	
	/**
	 * Sockets layered over an existing connection keep whatever suites the parent enables, because
	 * cipherSuites is not applied here.
	 */
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		final SSLSocket sslSocket = (SSLSocket)super.createSocket(socket, host, port, autoClose);
		return sslSocket;
	}
	
	/**
	 * Converts a comma delimited property value into an array of tokens. Tokens are
	 * separated by either a comma or a comma followed by a single space.
	 * The following are typical representations of this property.
	 * <p>
	 * <code>cpTest.cipher.suite=SSL_ECDHE_RSA_AES_128_GCM_SHA256,SSL_ECDHE_RSA_AES_128_SHA256</code>
	 * <p>
	 * <code>https.cipherSuites=SSL_ECDHE_RSA_AES_128_GCM_SHA256, SSL_ECDHE_RSA_AES_128_SHA256, TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256</code>
	 * <p>
	 * @param aCommaDelimitedValue The value of the property that could contain comma delimited tokens.
	 * @return An array of tokens from the <code>aCommaDelimitedValue</code>, or null if it is null.
	 */
	private String[] commaDelimitedStringToArray(String aCommaDelimitedValue) {
		if (aCommaDelimitedValue == null) {
			return null;
		}
		
		// The regex ", |," splits on a comma with or without one following space; for example,
		// "X,Y, Z" gives X, Y, Z.
		final String TOKEN = IConstants.COMMA_DELIMITED_TOKEN + "|,";
		String[] array = aCommaDelimitedValue.split( TOKEN );
		return array;
	}
}
