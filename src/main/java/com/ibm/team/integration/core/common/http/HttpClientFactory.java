/*
 * Builds Apache HttpClient instances from settings collected through chained setters. Each build
 * reads the current fields and picks an SSL protocol by probing candidates in getProtocol. It then
 * creates an SSL context that either checks server certificates against the trust store, with an
 * optional strategy and client key material, or accepts any certificate and host name. That
 * context feeds the https socket factory of a pooling connection manager. The manager is combined
 * with timeouts, a cookie policy and optional lax redirects into a new client on every call.
 */
package com.ibm.team.integration.core.common.http;

import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Responsible for constructing standard instances of HTTP clients. Provides a builder style interface for
 * setting the configuration options.
 */
public class HttpClientFactory   {
	/**
	 * Milliseconds. It is passed to setConnectionRequestTimeout, so it bounds the wait for a
	 * pooled connection rather than the TCP connect.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;
	/**
	 * Milliseconds of read inactivity allowed; 300000 ms is five minutes.
	 */
	private static final int DEFAULT_SOCKET_TIMEOUT = 300000;
	private static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 10;
	/**
	 * Equal to the total limit, so a single host may occupy the whole pool.
	 */
	private static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 10;
	/**
	 * Fixed at construction; it selects between the verifying and the accept-all SSL setup in
	 * createHttpClient.
	 */
	private final boolean verifyCertificates;
	/**
	 * When verifying, null makes the trust manager factory fall back to the JVM default trust
	 * store.
	 */
	private KeyStore trustStore = null;
	private KeyStore keyStore = null;
	/**
	 * Read only when keyStore is set; getProtocol substitutes an empty array for null.
	 */
	private char[] keyPassword = null;
	private int connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
	private int socketTimeout = DEFAULT_SOCKET_TIMEOUT;
	private int maxTotalConnections = DEFAULT_MAX_TOTAL_CONNECTIONS;
	private int maxConnectionsPerRoute = DEFAULT_MAX_CONNECTIONS_PER_ROUTE;
	/**
	 * Consulted only when verifyCertificates is true.
	 */
	private TrustStrategy trustStrategy = null;
	private boolean laxRedirection = false;
	/**
	 * System property whose whole value is tried as one protocol name.
	 */
	private static final String CLIENT_SSL_PROTOCOL_PROPERTY = "jazz.connector.sslEnabledProtocols";

	/**
	 * Constructor.
	 * @param verifyCertificates When false no certificates are verified and there is no client authentication.
	 */
	public HttpClientFactory(boolean verifyCertificates) {
		this.verifyCertificates = verifyCertificates;
	}
	
	public HttpClientFactory setLaxRedirection(boolean laxRedirection) {
		this.laxRedirection = laxRedirection;
		return this;
	}

	/**
	 * Setters return this for chaining. build reads the fields at call time, so changes after a
	 * build affect only later clients.
	 */
	public HttpClientFactory setTrustStore(KeyStore trustStore) {
		this.trustStore = trustStore;
		return this;
	}

	public HttpClientFactory setKeyStore(KeyStore keyStore) {
		this.keyStore = keyStore;
		return this;
	}
	
	public HttpClientFactory setKeyPassword(char[] keyPassword) {
		this.keyPassword = keyPassword;
		return this;
	}

	public HttpClientFactory setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
		return this;
	}

	public HttpClientFactory setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
		return this;
	}

	public HttpClientFactory setMaxTotalConnections(int maxTotalConnections) {
		this.maxTotalConnections = maxTotalConnections;
		return this;
	}

	public HttpClientFactory setMaxConnectionsPerRoute(int maxConnectionsPerRoute) {
		this.maxConnectionsPerRoute = maxConnectionsPerRoute;
		return this;
	}

	public HttpClientFactory setTrustStrategy(TrustStrategy trustStrategy) {
		this.trustStrategy = trustStrategy;
		return this;
	}

	/**
	 * Builds a new HTTP client based on the configuration options set.
	 * @throws KeyStoreException 
	 * @throws UnrecoverableKeyException 
	 * @throws KeyManagementException 
	 * @throws NoSuchAlgorithmException 
	 */
	public CloseableHttpClient build() throws KeyManagementException, UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException  {
		return createHttpClient();
	}
	
	/**
	 * Builds a new HTTP client based on the configuration options set.  Permits handling of exceptions using a factory callback.
	 * @param exnHandler Handler where exceptions get set.  Cannot be <code>null</code>.
	 * @return A new {@link CloseableHttpClient} instance.  May be <code>null</code> if exnHandler doesn't throw exception.
	 */
	public CloseableHttpClient build(IHttpClientFactoryExceptionHandler exnHandler)  {
		if (exnHandler == null) {
			throw new IllegalArgumentException("exnHandler cannot be null");
		}
		return createHttpClient(exnHandler);
	}

	/**
	 * Routes each of the four checked exceptions to its matching handler method. If the handler
	 * returns normally, the result is null.
	 */
	private CloseableHttpClient createHttpClient(IHttpClientFactoryExceptionHandler exnHandler) {
		try {
			return createHttpClient();
		} catch (NoSuchAlgorithmException e) {
			exnHandler.handleNoSuchAlgorithmException(e);
		} catch (KeyStoreException e) {
			exnHandler.handleKeyStoreException(e);
		} catch (KeyManagementException e) {
			exnHandler.handleKeyManagementException(e);
		} catch (UnrecoverableKeyException e) {
			exnHandler.handleUnrecoverableKeyException(e);
		}
		return null;
	}

	private CloseableHttpClient createHttpClient() throws KeyManagementException, UnrecoverableKeyException,
			KeyStoreException, NoSuchAlgorithmException{

		X509HostnameVerifier hostnameVerifier;
		SSLContext sslContext;
		// Computed before the branch so the verifying and the accept-all contexts use the same
		// probed protocol.
		String protocol = getProtocol();
		if (this.verifyCertificates) {
			// SSLCertificate Verification
			hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			SSLContextBuilder sslContextBuilder = null;
			if (trustStrategy != null) {
				// The strategy is asked first, and a chain it does not accept is checked against
				// the trust store.
				sslContextBuilder = SSLContexts.custom().useProtocol(protocol).loadTrustMaterial(trustStore, trustStrategy);
			}else{
				sslContextBuilder = SSLContexts.custom().useProtocol(protocol).loadTrustMaterial(trustStore);
			}
			if (keyStore != null) {
				// Adds a client certificate for mutual TLS, only when a key store was given.
				sslContextBuilder = sslContextBuilder.loadKeyMaterial(keyStore, keyPassword);
			}
			sslContext = sslContextBuilder.build();
		}else {
			// Trust all certificate
			hostnameVerifier = SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
			// No trust store plus a strategy that returns true for any chain, paired with the
			// allow-all hostname verifier, so no server identity is checked.
			sslContext = SSLContexts.custom().useProtocol(protocol).loadTrustMaterial(null, new TrustStrategy(){
		    	@Override
		    	public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		    		return true;
		    	}
		    }).build();
		}
		
	    SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
	            sslContext,
	            hostnameVerifier);

	    // https uses the SSL factory built above and http uses plain sockets, so the SSL settings
	    // never touch plain connections.
	    Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
		            .register("https", sslsf)
		            .register("http", PlainConnectionSocketFactory.getSocketFactory())
		            .build();

	    // Becomes the default for every request the client makes.
	    RequestConfig globalConfig = RequestConfig.custom()
	    	        .setCookieSpec("compatibility")
	    	        .setConnectionRequestTimeout(connectionTimeout)
	    	        .setSocketTimeout(socketTimeout)
	    	        .build();
	    
		// With the defaults of 10 and 10, at most ten connections exist in total and to any one
		// route.
		PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);
		cm.setMaxTotal(maxTotalConnections);
		cm.setDefaultMaxPerRoute(maxConnectionsPerRoute);
		
		HttpClientBuilder builder = HttpClients.custom()
		    	        .setDefaultRequestConfig(globalConfig)
		    	        .setConnectionManager(cm);
		// The lax strategy also follows redirects of POST requests.
		if (laxRedirection) {
			builder.setRedirectStrategy(new LaxRedirectStrategy());
		}
	    CloseableHttpClient httpClient = builder.build();
		return httpClient;
	}
	
	// create list of default protocols
	private static final List<String> DEFAULT_PROTOCOLS = Collections.unmodifiableList(Arrays.asList("SSL_TLSv2", "TLS", "SSL"));
	/**
	 * Position of "TLS" in DEFAULT_PROTOCOLS, the fallback protocol; it must follow the list's
	 * order.
	 */
	private static final int TLS_INDEX = 1;
	
	/**
	 * Returns a context only if it initialises and can open an unconnected socket. Any Throwable,
	 * such as an unknown protocol name, yields null. Null keyManagers or trustManager make init
	 * use the JSSE defaults.
	 */
	public static SSLContext createSSLContext(String protocol, KeyManager[] keyManagers, X509TrustManager trustManager) {
		try {
			SSLContext context = SSLContext.getInstance(protocol);
			context.init(keyManagers, trustManager == null ? null : new TrustManager[] {trustManager}, null);
			// attempt to create socket from socket factory.
			Socket s = context.getSocketFactory().createSocket();
			s.close();
			return context;
		} catch (Throwable e) {
			return null;
		}
	}
	
	/**
	 * An explicit list wins. Otherwise the system property becomes a one-element list without
	 * splitting, so "TLSv1.2,TLSv1.1" is probed as a single name, fails, and getProtocol falls
	 * back to TLS.
	 */
	public static List<String> getSSLProtocols(List<String> protocols) {
		if (protocols == null) {
			String protocol = System.getProperty(CLIENT_SSL_PROTOCOL_PROPERTY);
			if (protocol != null) {
				return Arrays.asList(protocol);
			} else {
				return DEFAULT_PROTOCOLS;
			}
		} else {
			return protocols;
		}
	}
	
	// Accepts every certificate; only used to probe which protocols are available
	private static class TrustingTrustManager implements X509TrustManager {
		
		public void checkClientTrusted(X509Certificate[] certs,
				String authType) {

			// do nothing
		}

		public void checkServerTrusted(X509Certificate[] certs,
				String authType) {

			// do nothing
		}

		public X509Certificate[] getAcceptedIssuers() {

			return emptyArray;
		}
		
		/**
		 * Shared zero-length array, so the manager reports no preferred issuers.
		 */
		private static final X509Certificate[] emptyArray = new X509Certificate[0];
	}
	
	private String getProtocol() {
		// An empty array offers no client certificate during the probe. A key store that fails to
		// load leaves null, which makes the probe use the default key managers.
		KeyManager[] keyManager = null;
		if (keyStore == null) {
			keyManager = new KeyManager[0];
		}else{
			try {
				KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				factory.init(keyStore, (keyPassword == null) ? new char[0] : keyPassword);
				keyManager = factory.getKeyManagers();
			} catch (Exception e) {
				keyManager = null;
			}
		}

		// Accepts every chain so the probe depends only on protocol support, not on certificates.
		X509TrustManager trustManager = new TrustingTrustManager();

			
		// Get SSL Protocols (if set as a system variable, use that value)
		List<String> sslProtocols = getSSLProtocols(null);
		if (sslProtocols == null) {
			// protocols set as null, just use TLS
			return DEFAULT_PROTOCOLS.get(TLS_INDEX);
		}else{
			// try each protocol, return the first one that works
			for (String protocol : sslProtocols) {
				// Order matters: with the defaults, SSL_TLSv2 is tried first, then TLS, then SSL.
				SSLContext sslContext = HttpClientFactory.createSSLContext(
						protocol, keyManager, trustManager);
				if (sslContext != null) {
					return protocol;
				}
			}
		}
		// Reached when every candidate failed the probe.
		return DEFAULT_PROTOCOLS.get(TLS_INDEX);
	}
}
