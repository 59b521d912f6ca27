package com.ibm.rational.doors.rrbridge.client;

import com.ibm.rational.doors.rrbridge.IConstants;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.logging.Message;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * DwaHttpsClient defines a subclass of {@link DefaultHttpClient} that handles
 * setup of security protocols and trusting of the DWA server during the first
 * connection setup.
 */
public class DwaHttpsClient extends DefaultHttpClient implements
		X509TrustManager {
	/**
	 * Supplied by the constructor so callers can inject their own logger.
	 */
	private final Logger logger;

	/**
	 * The JVM's default trust manager, used to validate server certificates.
	 */
	private X509TrustManager defaultTrustManager;

	/**
	 * List of secure socket protocols that may be used to access the DWA server.
	 */
	private static final String[] SECURE_SOCKET_PROTOCOL = {
		"TLS",
		"SSL",
		"SSL_TLS"
	};

	/**
	 * Uses the factory logger registered for this class.
	 */
	public DwaHttpsClient(URL dwaUrl,
			String sslProtocols,
			String cipherSuites) {
		this(dwaUrl,
				sslProtocols,
				cipherSuites,
				LoggerFactory.getInstance().getLogger(DwaHttpsClient.class));
	}

	/**
	 * Constructs a new HTTPS connection to the server defined by dwaUrl.
	 * Uses the configured ssl protocol to determine the default secure socket protocol
	 * and cipher suites thta can be used to secure the connection to the server URL. 
	 * 
	 * @param dwaUrl
	 *            An URL defining the DWA that is to be accessed.
	 * @param sslProtocols
	 *            A property that identifies, by
	 *            name, the specific protocol support to setup.
	 * @param cipherSuites
	 *            A property that identifies, by
	 *            name,the secure cipher suites.
	 * @param logger
	 *            The bridge logger to be used when logging messages.
	 */
	public DwaHttpsClient(URL dwaUrl, 
	                      String sslProtocols,
	                      String cipherSuites,
	                      Logger logger) {
		super();
		this.logger = logger;
		// A null or non-HTTPS URL leaves the default scheme registry untouched, so plain HTTP
		// works without any SSL setup.
		if (null != dwaUrl && "https".equalsIgnoreCase(dwaUrl.getProtocol())) {
			int port = dwaUrl.getPort();
			// URL.getPort() returns -1 when no port is written, so the scheme's default port is
			// used instead, 443 for https.
			if (port == -1) {
				port = dwaUrl.getDefaultPort();
			}
			// The URL's own protocol name is the scheme key, so the registration below replaces
			// the built-in "https" entry.
			setupLazySSLSupport(dwaUrl.getProtocol(), port, sslProtocols, cipherSuites);
		}
	}

	/**
	 * 
	 * Logs in to a DWA server system and establishes a login session.
	 * 
	 * @param loginUrl
	 *            The login url for the desired logic application.
	 * @param username
	 *            The username used by the bridge when logging in to an
	 *            application.
	 * @param password
	 *            The password used when the bridge logs in to an application.
	 * @return true if the login was successful; false otherwise.
	 * @throws IOException
	 *             if a communication error occurs during login
	 */
	public boolean login(URL loginUrl, String username, String password)
	throws IOException {
		try {
			logger.traceEntry();
			boolean loginSucceeded = false;

			// Form fields match the container's j_security_check names. They are sent as UTF-8
			// form encoding.
			final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair(IConstants.J_USERNAME, username));
			nvps.add(new BasicNameValuePair(IConstants.J_PASSWORD, password));

			final HttpPost httpost = new HttpPost(loginUrl.toString());
			httpost.setEntity(new UrlEncodedFormEntity(nvps, IConstants.UTF8));

			if (logger.isDebugEnabled()) {
				logger.debug("POSTing login request for user " + username + // $NON-NLS-1$
						" to URL " + loginUrl); //$NON-NLS-1$
			}
			// Success is judged only from this response's Location header, not from a later page.
			final HttpResponse response = executeNonFinal(httpost);
			if (logger.isDebugEnabled()) {
				logger.debug("response status: " + response.getStatusLine()); //$NON-NLS-1$
			}
			final HttpEntity entity = response.getEntity();
			// Reading the body to the end releases the connection back to the connection manager,
			// so this client can run further requests.
			EntityUtils.consume(entity);

			final Header locationHeader = response.getFirstHeader("Location"); //$NON-NLS-1$
			// A response with no Location header leaves loginSucceeded false, so even a 200 status
			// counts as a failed login.
			if (locationHeader != null && locationHeader.getValue() != null) {
				if (logger.isDebugEnabled()) {
					logger.debug("location: " + locationHeader.getValue()); //$NON-NLS-1$
				}
				// check if the authentication was successful based on the
				// redirect url
				loginSucceeded = locationHeader.getValue().indexOf(
						IConstants.DWA_LOGIN_ERROR) < 0;
			}

			if (loginSucceeded == false && logger.isInfoEnabled()) {
				logger.info(Message.LOGIN_FAILED, username, loginUrl);
			}
			return loginSucceeded;

		} finally {
			logger.traceExit();
		}
	}


	/**
	 * Sets up support for the auto-negotiation of a secure socket version and a
	 * cipher spec that is compatible with the target DWA server system.
	 * 
	 * @param schemeName
	 *            The scheme name to register for the protcol support being
	 *            setup.
	 * @param port
	 *            The port to support the secure socket connection.
	 * @param sslProtocols
	 *            The name of the protocol being setup.
	 * @param cipherSuites
	 *            The name of the cipher switte being setup.
	 */
	private final void setupLazySSLSupport(String schemeName, int port, String sslProtocols, String cipherSuites) {
		try {
			logger.traceEntry();
			// setup SSL support with certificate and host name validation
			final ClientConnectionManager connManager = getConnectionManager();
			final SchemeRegistry schemeRegistry = connManager.getSchemeRegistry();

			// Now register the scheme with our desired configuration
			schemeRegistry.unregister(schemeName);
			// The scheme is unregistered first, so if context or factory creation fails, no https
			// scheme remains registered.
			SSLContext sslContext = null;
			try {
				sslContext = findInstalledSecurityContext(sslProtocols);
				// Key managers are null, so no client certificate is offered. This object is the
				// only trust manager, and every check is delegated to the JVM default.
				sslContext.init(null, new TrustManager[] { this },
						new SecureRandom());
			} catch (GeneralSecurityException e) {
				this.logger.error(e, Message.SSL_INITIALIZATION_ERROR);
				// Rethrown unchecked, so a client that cannot set up SSL is never constructed.
				throw new RuntimeException(e);
			}
			SSLSocketFactory sslSocketFactory = null;
			try {
				// The raw cipher string is stored as given. It is parsed again each time a socket
				// is created.
				sslSocketFactory = new DwaSSLSocketFactory(
						sslContext, 
						SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER,
						cipherSuites);
			} catch (GeneralSecurityException e) {
				this.logger.error(e, Message.SSL_INITIALIZATION_ERROR);
				throw new RuntimeException(e);
			}
			Scheme scheme = new Scheme(schemeName, port, sslSocketFactory);
			schemeRegistry.register(scheme);
		} finally {
			logger.traceExit();
		}
	}

	/**
	 * Finds the first secured socket protocol that is installed in this JVM.
	 * The configured protocols are tried first; if none are configured, the
	 * static list at the top of this class is used.
	 * 
	 * @return The {@link javax.net.ssl.SSLContext} for the first secured socket
	 *         protocol that is installed.
	 * @throws NoSuchAlgorithmException
	 *             If no secured socket protocol is available in the installed
	 *             JVM.
	 */
	private final SSLContext findInstalledSecurityContext(String sslProtocolsString) throws NoSuchAlgorithmException {

		try {
			logger.traceEntry();
			SSLContext context = null;
			// A null property falls back to TLS, then SSL, then SSL_TLS.
			String[] configurableSslProtocols = commaDelimitedStringToArray(sslProtocolsString);
			String[] sslProtocols = (configurableSslProtocols == null) ?
					SECURE_SOCKET_PROTOCOL : configurableSslProtocols;
					// Order matters: the first name the JVM recognises wins. For "TLSv1.2,
					// TLSv1.1", TLSv1.1 is used only if TLSv1.2 is not installed.
					for (String aSecuredProtocol : sslProtocols) {
						try {
							context = SSLContext.getInstance(aSecuredProtocol);
							break;
						} catch (NoSuchAlgorithmException ns) {
							continue;
						}
					}
					if (context == null) {
						throw new NoSuchAlgorithmException("No suitable secured socket provider is installed");
					}
					return context;
		} finally {
			logger.traceExit();
		}
	}

	/**
	 * Executes the request and logs any communication error.
	 * 
	 * @param request
	 *            The request to be processed.
	 * @return The repsponse to the requst.
	 * @throws IOException
	 *             If an error occurs during communication.
	 * @throws ClientProtocolException
	 *             If an error occurs within the client protocol.
	 */
	HttpResponse executeNonFinal(HttpUriRequest request) throws IOException,
	ClientProtocolException {
		HttpResponse response = null;
		try {
			// No HttpContext is passed, so the client's default context and cookie store keep the
			// login session across calls.
			response = execute((HttpUriRequest) request, (HttpContext) null);
		} catch (IOException ex) {
			logger.error(
					"Error executing request [" + request.getURI() + "] because: " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			// Logged and then rethrown, so callers still see the failure.
			throw ex;
		}
		return response;
	}

	// ----- X509TrustManager interface

	/**
	 * The Trust Manager class used as part of the JSSE framework. This method
	 * delegates to the JVM's default trust manager.
	 * 
	 * @param cert
	 *            The certificate being verified.
	 * @param notUsed
	 *            The authentication type.
	 * @throws CertificateException
	 *             If the certificate is not trusted.
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] cert, String notUsed) throws CertificateException {
		platformTrustManager().checkClientTrusted(cert, notUsed);
	}

	/**
	 * The Trust Manager class used as part of the JSSE framework. This method
	 * delegates to the JVM's default trust manager.
	 * 
	 * @param cert
	 *            The certificate being verified.
	 * @param notUsed
	 *            The authentication type.
	 * @throws CertificateException
	 *             If the certificate is not trusted.
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] cert, String notUsed) throws CertificateException {
		platformTrustManager().checkServerTrusted(cert, notUsed);
	}

	/**
	 * The Trust Manager class used as part of the JSSE framework. Returns the
	 * issuers accepted by the JVM's default trust manager.
	 * 
	 * @return An array of {@link java.security.cert.X509Certificate}
	 *         objects.
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		try {
			return platformTrustManager().getAcceptedIssuers();
		} catch (CertificateException e) {
			// getAcceptedIssuers cannot throw a checked exception, so a missing platform trust
			// manager is reported as an empty issuer list.
			return new X509Certificate[0];
		}
	}

	/**
	 * Built lazily on first use. It is synchronized so concurrent handshakes share one instance.
	 * If no X509 manager is found, the field stays null and every later call throws again.
	 */
	private synchronized X509TrustManager platformTrustManager() throws CertificateException {
		if (defaultTrustManager == null) {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				// A null KeyStore makes the factory load the JVM's default trust store.
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager) {
						defaultTrustManager = (X509TrustManager) tm;
						break;
					}
				}
			} catch (GeneralSecurityException e) {
				throw new CertificateException(e);
			}
			if (defaultTrustManager == null) {
				throw new CertificateException("No X509 trust manager is installed");
			}
		}
		return defaultTrustManager;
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
		
		// Regex ", |,". For example, "A,B, C" gives ["A", "B", "C"]. Other whitespace is kept, so
		// "A ,B" gives ["A ", "B"].
		final String TOKEN = IConstants.COMMA_DELIMITED_TOKEN + "|,";
		String[] array = aCommaDelimitedValue.split( TOKEN );
		return array;
	}
}
