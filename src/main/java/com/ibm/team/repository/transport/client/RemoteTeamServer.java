package com.ibm.team.repository.transport.client;

import java.io.IOException;
import java.net.URI;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;

import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentRegistry;
import com.ibm.team.repository.common.transport.ICertificateValidator;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.common.transport.TeamServiceCallContextImpl;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.repository.transport.auth.Messages;
import com.ibm.team.repository.transport.auth.TransportAuthUtil;

/**
 * A team server reached over HTTP(S) at its repository URL. Its services are called through
 * {@link RemoteTeamService}s: a service call is posted to <code>&lt;repository URL&gt;service/&lt;interface
 * name&gt;</code>. The server keeps the session of the client in cookies; when the server asks for a
 * login (the form authentication header "authrequired") the credentials set with
 * {@link #setCredentials(String, String)} are posted to its form login and the request is sent
 * again, and when it answers with a basic authentication challenge they are given to that.
 */
public class RemoteTeamServer implements ITeamServer {

	/** The path, below the repository URL, of the services. */
	public static final String SERVICE_PATH = "service/"; //$NON-NLS-1$

	/** The path, below the repository URL, that only a logged in user can read. */
	private static final String AUTHENTICATED_IDENTITY_PATH = "secure/authenticated/identity"; //$NON-NLS-1$

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

	private final String repositoryURL;

	private final ICertificateValidator certificateValidator;

	/** The certificates the validator trusted for the rest of the session. */
	private final Set<X509Certificate> sessionTrustedCertificates = Collections.synchronizedSet(new HashSet<X509Certificate>());

	/** The certificate chain the server last presented over TLS, or null. */
	private volatile X509Certificate[] serverCertificatePath;

	private final BasicCookieStore cookieStore = new BasicCookieStore();

	private final BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();

	/** The authentication schemes the server asked for so far, sent again without being asked. */
	private final AuthCache authCache = new BasicAuthCache();

	private final PoolingHttpClientConnectionManager connectionManager;

	private final CloseableHttpClient httpClient;

	private final Map<Class, RemoteTeamService> services = new HashMap<Class, RemoteTeamService>();

	private volatile String userid;

	private volatile String password;

	/** Whether the server accepted the credentials in this session. */
	private volatile boolean loggedIn;

	private volatile int connectionTimeout;

	private volatile IOAuthHandler oauthHandler;

	/** The proxy the requests go through, or null for none. */
	private volatile HttpHost proxy;

	/** The credentials the proxy asks for, or null. */
	private volatile UsernamePasswordCredentials proxyCredentials;

	/**
	 * A server whose certificate must pass the standard checks of the JRE.
	 */
	public RemoteTeamServer(String repositoryURL) {
		this(repositoryURL, null);
	}

	/**
	 * A server whose certificate, when it does not pass the standard checks of the JRE, is trusted
	 * as the validator decides.
	 * 
	 * @param certificateValidator
	 *            the validator, or <code>null</code> for the standard checks only
	 */
	public RemoteTeamServer(String repositoryURL, ICertificateValidator certificateValidator) {
		if (repositoryURL == null) {
			throw new IllegalArgumentException("repositoryURL must not be null"); //$NON-NLS-1$
		}
		this.repositoryURL = repositoryURL.endsWith("/") ? repositoryURL : repositoryURL + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		this.certificateValidator = certificateValidator;
		this.connectionManager = new PoolingHttpClientConnectionManager(createSocketFactoryRegistry());
		this.connectionManager.setDefaultMaxPerRoute(20);
		this.connectionManager.setMaxTotal(40);
		this.httpClient = HttpClients.custom().setConnectionManager(connectionManager).disableRedirectHandling().build();
	}

	public String getRepositoryURL() {
		return repositoryURL;
	}

	/**
	 * Sets the credentials the requests carry from now on; the session the server had with the
	 * earlier ones ends.
	 */
	public void setCredentials(String userid, String password) {
		this.userid = userid;
		this.password = password;
		this.loggedIn = false;
		cookieStore.clear();
		authCache.clear();
		credentialsProvider.clear();
		if (userid != null) {
			credentialsProvider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(userid, password));
		}
		setProxyCredentials();
	}

	/**
	 * Sends the requests through the proxy from now on.
	 *
	 * @param host the proxy's host, or null for no proxy
	 * @param type the proxy's scheme, "HTTP" or "HTTPS" in either case
	 * @param userId the user id for the proxy, or null where it asks for none
	 */
	public void setProxy(String host, String type, int port, String userId, String password) {
		proxy = host == null ? null : new HttpHost(host, port, type == null ? null : type.toLowerCase(Locale.ENGLISH));
		proxyCredentials = host == null || userId == null ? null : new UsernamePasswordCredentials(userId, password);
		setProxyCredentials();
	}

	private void setProxyCredentials() {
		HttpHost currentProxy = proxy;
		UsernamePasswordCredentials credentials = proxyCredentials;
		if (currentProxy != null && credentials != null) {
			credentialsProvider.setCredentials(new AuthScope(currentProxy), credentials);
		}
	}

	public String getUserid() {
		return userid;
	}

	/**
	 * @param timeout
	 *            the time, in milliseconds, to wait for a connection and for each read of an
	 *            answer; 0 waits without end
	 */
	public void setConnectionTimeout(int timeout) {
		this.connectionTimeout = timeout;
	}

	/**
	 * Sets the handler that authorizes the OAuth request tokens the server asks the client to
	 * authorize; <code>null</code> for none (such a request then fails).
	 */
	public void setOAuthHandler(IOAuthHandler oauthHandler) {
		this.oauthHandler = oauthHandler;
	}

	/**
	 * The service with that interface, its version the one the components of this client declare.
	 */
	public ITeamService getService(Class serviceClass) {
		if (serviceClass == null) {
			return null;
		}
		synchronized (services) {
			RemoteTeamService service = services.get(serviceClass);
			if (service == null) {
				String version = ComponentRegistry.INSTANCE.getServiceVersion(serviceClass.getName());
				service = new RemoteTeamService(this, serviceClass, serviceClass.getClassLoader(), version);
				services.put(serviceClass, service);
			}
			return service;
		}
	}

	/**
	 * The service whose interface has that name, or <code>null</code> when this client does not
	 * know the interface.
	 */
	public ITeamService getServiceByName(String serviceName) {
		Class serviceClass;
		try {
			serviceClass = Class.forName(serviceName, false, RemoteTeamServer.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
		if (!serviceClass.isInterface()) {
			return null;
		}
		return getService(serviceClass);
	}

	/**
	 * Closes the connections that are not in use; the session (its cookies) stays.
	 */
	public void closeConnections() {
		connectionManager.closeExpiredConnections();
		connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
	}

	/**
	 * The cookies of the session with the server.
	 */
	private CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * The absolute URL of a path below the repository URL.
	 */
	public String resolve(String path) {
		if (path.startsWith("/")) { //$NON-NLS-1$
			path = path.substring(1);
		}
		return repositoryURL + path;
	}

	/**
	 * Sends the request of the pair and keeps the answer in it, logging in first where the server
	 * asks for it. The caller closes the answer.
	 * 
	 * @return the HTTP status of the answer
	 * @throws AuthenticationException
	 *             when the server does not accept the credentials
	 * @throws TeamServiceException
	 *             when the request can't be sent or no answer comes
	 */
	public int executeMethod(RequestResponsePair pair) throws TeamRepositoryException {
		HttpRequestBase request = pair.getRequest();
		HttpEntity entity = request instanceof HttpEntityEnclosingRequest ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
		boolean repeatable = entity == null || entity.isRepeatable();
		if (!repeatable && !loggedIn && userid != null) {
			// the content of the request can be sent once only: log in before it goes
			login();
		}
		CloseableHttpResponse response = send(request);
		if (isFormAuthRequired(response)) {
			HttpClientUtils.closeQuietly(response);
			if (userid == null) {
				throw new NoUserCredentialsAcceptedException(MessageFormat.format("The server at {0} asks for a login, and no user id was given.", repositoryURL)); //$NON-NLS-1$
			}
			formLogin();
			if (!repeatable) {
				throw new TeamServiceException(MessageFormat.format("The content sent to {0} could not be sent again after the login.", request.getURI()), HttpStatus.SC_UNAUTHORIZED); //$NON-NLS-1$
			}
			response = send(request);
			if (isFormAuthRequired(response)) {
				HttpClientUtils.closeQuietly(response);
				throw new InvalidUserCredentialsException(Messages.getString("TransportAuthUtil.InvalidCredentials")); //$NON-NLS-1$
			}
		}
		int status = response.getStatusLine().getStatusCode();
		Header oauthURL = status == HttpStatus.SC_UNAUTHORIZED ? response.getFirstHeader(OAuthHelper.X_OAUTH_AUTHORIZATION_URL) : null;
		if (oauthURL != null) {
			HttpClientUtils.closeQuietly(response);
			authorizeOAuth(oauthURL.getValue());
			if (!repeatable) {
				throw new TeamServiceException(MessageFormat.format("The content sent to {0} could not be sent again after the authorization.", request.getURI()), HttpStatus.SC_UNAUTHORIZED); //$NON-NLS-1$
			}
			response = send(request);
			status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_UNAUTHORIZED && response.getFirstHeader(OAuthHelper.X_OAUTH_AUTHORIZATION_URL) != null) {
				HttpClientUtils.closeQuietly(response);
				throw new AuthenticationException(MessageFormat.format("The server still asks for an OAuth authorization at {0} after it was given.", oauthURL.getValue())); //$NON-NLS-1$
			}
		}
		if (status == HttpStatus.SC_UNAUTHORIZED && userid != null) {
			HttpClientUtils.closeQuietly(response);
			throw new InvalidUserCredentialsException(Messages.getString("TransportAuthUtil.InvalidCredentials")); //$NON-NLS-1$
		}
		if (status < 300 && userid != null) {
			loggedIn = true;
		}
		pair.setResponse(response);
		return status;
	}

	/**
	 * Has the OAuth handler authorize the request token at the URL the server gave.
	 * 
	 * @throws AuthenticationException
	 *             when there is no handler, or it did not authorize the token
	 */
	private void authorizeOAuth(String authorizeURL) throws AuthenticationException {
		IOAuthHandler handler = oauthHandler;
		if (handler == null) {
			throw new AuthenticationException(MessageFormat.format("The server asks for an OAuth authorization at {0}, and no OAuth handler is set.", authorizeURL)); //$NON-NLS-1$
		}
		IOAuthHandler.IResponse answer = handler.authorize(authorizeURL);
		if (answer == null || answer.getStatus() == null || !answer.getStatus().isOK()) {
			throw new AuthenticationException(MessageFormat.format("The OAuth authorization at {0} was not given.", authorizeURL)); //$NON-NLS-1$
		}
	}

	/**
	 * Logs in to the server with the credentials: reads the page that only a logged in user can
	 * read, answering the login the server asks for.
	 */
	public void login() throws TeamRepositoryException {
		RequestResponsePair pair = new RequestResponsePair(new HttpGet(resolve(AUTHENTICATED_IDENTITY_PATH)));
		try {
			executeMethod(pair);
		} finally {
			HttpClientUtils.closeQuietly(pair.getResponse());
		}
	}

	/**
	 * Ends the session with the server: its cookies and the schemes of its authentication are
	 * forgotten, the credentials stay.
	 */
	public void logout() {
		loggedIn = false;
		cookieStore.clear();
		authCache.clear();
	}

	private boolean isFormAuthRequired(CloseableHttpResponse response) {
		Header header = response.getFirstHeader(TransportAuthUtil.FORM_AUTH_HEADER);
		return header != null && TransportAuthUtil.FORM_AUTH_REQUIRED_MSG.equals(header.getValue());
	}

	/**
	 * Posts the credentials to the form login of the server. A "bad request" answer (a login
	 * posted before the server started a session) is answered by reading the protected page, which
	 * starts it, and posting once more.
	 */
	private void formLogin() throws TeamRepositoryException {
		String formAuthURI = resolve(TransportAuthUtil.FORM_AUTH_URI);
		int status = postLogin(formAuthURI);
		if (status == HttpStatus.SC_BAD_REQUEST) {
			visitAuthenticatedURL();
			status = postLogin(formAuthURI);
		}
		if (status == HttpStatus.SC_BAD_REQUEST) {
			throw new AuthenticationException(MessageFormat.format(Messages.getString("TransportAuthUtil.UnexpectedStatus"), formAuthURI, HttpStatus.SC_MOVED_TEMPORARILY, status)); //$NON-NLS-1$
		}
		loggedIn = true;
	}

	private void visitAuthenticatedURL() throws TeamRepositoryException {
		CloseableHttpResponse response = send(new HttpGet(resolve(AUTHENTICATED_IDENTITY_PATH)));
		HttpClientUtils.closeQuietly(response);
	}

	/**
	 * @return the status of the answer, when it is not a refusal of the login
	 */
	private int postLogin(String formAuthURI) throws TeamRepositoryException {
		HttpPost post = new HttpPost(formAuthURI);
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		fields.add(new BasicNameValuePair(TransportAuthUtil.FORM_AUTH_USER_FIELD, userid));
		fields.add(new BasicNameValuePair(TransportAuthUtil.FORM_AUTH_PASSWORD_FIELD, password == null ? "" : password)); //$NON-NLS-1$
		try {
			post.setEntity(new UrlEncodedFormEntity(fields, UTF8));
		} catch (UnsupportedEncodingException e) {
			throw new TeamServiceException(e);
		}
		CloseableHttpResponse response = send(post);
		try {
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_BAD_REQUEST) {
				return status;
			}
			Header authHeader = response.getFirstHeader(TransportAuthUtil.FORM_AUTH_HEADER);
			if (authHeader != null) {
				String message = authHeader.getValue();
				if (TransportAuthUtil.FORM_AUTH_REQUIRED_MSG.equals(message)) {
					throw new AuthenticationException(MessageFormat.format(Messages.getString("TransportAuthUtil.ServerConfigError"), TransportAuthUtil.FORM_AUTH_URI)); //$NON-NLS-1$
				}
				if (TransportAuthUtil.FORM_AUTH_FAILED_MSG.equals(message)) {
					throw new InvalidUserCredentialsException(Messages.getString("TransportAuthUtil.InvalidCredentials")); //$NON-NLS-1$
				}
				throw new AuthenticationException(MessageFormat.format(Messages.getString("TransportAuthUtil.ServletError"), TransportAuthUtil.FORM_AUTH_REQUIRED_MSG, TransportAuthUtil.FORM_AUTH_FAILED_MSG, message)); //$NON-NLS-1$
			}
			if (status == HttpStatus.SC_MOVED_TEMPORARILY || status == HttpStatus.SC_SEE_OTHER) {
				Header location = response.getFirstHeader(TransportAuthUtil.LOCATION);
				if (location != null && location.getValue().indexOf(TransportAuthUtil.FORM_AUTH_FAILED_URI) != -1) {
					throw new InvalidUserCredentialsException(Messages.getString("TransportAuthUtil.InvalidCredentials")); //$NON-NLS-1$
				}
			} else if (status != HttpStatus.SC_OK) {
				throw new AuthenticationException(MessageFormat.format(Messages.getString("TransportAuthUtil.UnexpectedStatus"), formAuthURI, HttpStatus.SC_MOVED_TEMPORARILY, status)); //$NON-NLS-1$
			}
			return status;
		} finally {
			HttpClientUtils.closeQuietly(response);
		}
	}

	/**
	 * Sends one request with the session of this server. A request aborted because the operation
	 * it serves was canceled ends in an OperationCanceledException.
	 */
	private CloseableHttpResponse send(HttpRequestBase request) throws TeamServiceException {
		HttpClientContext context = HttpClientContext.create();
		context.setCookieStore(cookieStore);
		context.setCredentialsProvider(credentialsProvider);
		context.setAuthCache(authCache);
		if (connectionTimeout > 0) {
			RequestConfig config = RequestConfig.copy(request.getConfig() == null ? RequestConfig.DEFAULT : request.getConfig())
					.setConnectTimeout(connectionTimeout).setSocketTimeout(connectionTimeout).build();
			request.setConfig(config);
		}
		RequestConfig.Builder proxyConfig = RequestConfig.copy(request.getConfig() == null ? RequestConfig.DEFAULT : request.getConfig());
		request.setConfig(proxyConfig.setProxy(proxy).build());
		// a request for a path alone goes to the host of the repository
		HttpHost target = URIUtils.extractHost(request.getURI().isAbsolute() ? request.getURI() : URI.create(repositoryURL));
		try {
			return httpClient.execute(target, request, context);
		} catch (NoHttpResponseException e) {
			TeamServiceCallContextImpl.checkCancelable();
			throw new NoResponseException(MessageFormat.format("The server at {0} gave no answer to the request {1}.", repositoryURL, request.getURI()), e); //$NON-NLS-1$
		} catch (IOException e) {
			TeamServiceCallContextImpl.checkCancelable();
			// no answer, so no HTTP status: -1
			throw new TeamServiceException(MessageFormat.format("The request {0} to the server failed: {1}", request.getURI(), e.getMessage()), e, -1); //$NON-NLS-1$
		}
	}

	private Registry<ConnectionSocketFactory> createSocketFactoryRegistry() {
		SSLConnectionSocketFactory sslSocketFactory;
		if (certificateValidator == null) {
			sslSocketFactory = new SSLConnectionSocketFactory(SSLContexts.createDefault(), new RecordingHostnameVerifier(SSLConnectionSocketFactory.getDefaultHostnameVerifier()));
		} else {
			X509TrustManager defaultTrustManager = defaultTrustManager();
			SSLContext sslContext = SSLContextUtil.createSSLContext(new ValidatingTrustManager(defaultTrustManager));
			if (sslContext == null) {
				throw new IllegalStateException("The JRE gives no TLS context"); //$NON-NLS-1$
			}
			sslSocketFactory = new SSLConnectionSocketFactory(sslContext, new RecordingHostnameVerifier(new ValidatingHostnameVerifier()));
		}
		return RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()) //$NON-NLS-1$
				.register("https", sslSocketFactory).build(); //$NON-NLS-1$
	}

	/**
	 * @return the certificate chain the server presented on the last TLS connection to it, the
	 *         server's own certificate first; <code>null</code> when no TLS connection was made yet
	 */
	public X509Certificate[] getServerCertificatePath() {
		X509Certificate[] path = serverCertificatePath;
		return path == null ? null : path.clone();
	}

	private static X509TrustManager defaultTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager trustManager : factory.getTrustManagers()) {
				if (trustManager instanceof X509TrustManager) {
					return (X509TrustManager) trustManager;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("The JRE gives no X509 trust manager"); //$NON-NLS-1$
	}

	/**
	 * Asks the validator about a certificate the standard checks did not accept.
	 * 
	 * @return whether the certificate is trusted
	 */
	private boolean validate(X509Certificate certificate, CertificateException problem) {
		if (sessionTrustedCertificates.contains(certificate)) {
			return true;
		}
		ICertificateValidator.Trust trust = certificateValidator.validate(certificate, problem);
		if (trust == ICertificateValidator.Trust.ACCEPT_SESSION) {
			sessionTrustedCertificates.add(certificate);
			return true;
		}
		return trust == ICertificateValidator.Trust.ACCEPT_CONNECTION;
	}

	/**
	 * Trusts what the JRE trusts, and what the validator trusts.
	 */
	private class ValidatingTrustManager implements X509TrustManager {
		private final X509TrustManager delegate;

		ValidatingTrustManager(X509TrustManager delegate) {
			this.delegate = delegate;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			delegate.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			try {
				delegate.checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				if (chain == null || chain.length == 0 || !validate(chain[0], e)) {
					throw e;
				}
			}
		}

		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
	}

	/**
	 * Keeps the certificate chain of each connection the given verifier accepts.
	 */
	private class RecordingHostnameVerifier implements HostnameVerifier {
		private final HostnameVerifier delegate;

		RecordingHostnameVerifier(HostnameVerifier delegate) {
			this.delegate = delegate;
		}

		public boolean verify(String host, SSLSession session) {
			if (!delegate.verify(host, session)) {
				return false;
			}
			Certificate[] certificates;
			try {
				certificates = session.getPeerCertificates();
			} catch (SSLPeerUnverifiedException e) {
				return true;
			}
			List<X509Certificate> path = new ArrayList<X509Certificate>(certificates.length);
			for (Certificate certificate : certificates) {
				if (certificate instanceof X509Certificate) {
					path.add((X509Certificate) certificate);
				}
			}
			if (!path.isEmpty()) {
				serverCertificatePath = path.toArray(new X509Certificate[path.size()]);
			}
			return true;
		}
	}

	/**
	 * Accepts the host names the certificate was issued for, and a certificate of another host
	 * name that the validator trusts.
	 */
	private class ValidatingHostnameVerifier implements HostnameVerifier {
		private final HostnameVerifier delegate = SSLConnectionSocketFactory.getDefaultHostnameVerifier();

		public boolean verify(String host, SSLSession session) {
			if (delegate.verify(host, session)) {
				return true;
			}
			Certificate[] certificates;
			try {
				certificates = session.getPeerCertificates();
			} catch (SSLPeerUnverifiedException e) {
				return false;
			}
			if (certificates.length == 0 || !(certificates[0] instanceof X509Certificate)) {
				return false;
			}
			String message = MessageFormat.format("The certificate of the server was not issued for the host name {0}.", host); //$NON-NLS-1$
			return validate((X509Certificate) certificates[0], new CertificateHostnameMismatchException(message));
		}
	}
}
