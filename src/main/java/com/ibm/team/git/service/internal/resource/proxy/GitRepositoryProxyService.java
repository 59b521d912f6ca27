/*
 * Sends HTTP GET requests to a remote Git repository's service endpoint to check that it can be
 * reached and to fetch commit summaries or commit details, and turns failures into exceptions.
 * Each public method builds a resource path fragment and hands it to doGet. doGet prefixes the
 * connection's repository URL and service segment, gets a fresh client from prepareGetRequest, and
 * maps the status code and body to a returned string or an exception. prepareGetRequest chooses a
 * connection manager from the connection's certificate-check setting and attaches its credentials
 * through setCredentials. The static SSL helpers pick protocols from a system property or a
 * default list and try each one until a context can be built.
 */
package com.ibm.team.git.service.internal.resource.proxy;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.team.git.common.CommitSummary;
import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.GitRemoteRepositoryException;
import com.ibm.team.git.common.GitRepositoryConnection;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.UriUtil;

import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.Assert;

/**
 * Used for contacting a Git remote repository to get commit summary or commit details.
 */
public class GitRepositoryProxyService implements IGitRepositoryProxyService {
	
	private static final Log _trace = GitCommonPlugin.getComponentLogger();
	private static final char AMPERSAND = '&';
	private static final char EQUALS = '=';
	private static final char QUESTION_MARK = '?';
	private static final String FORWARD_SLASH = "/"; //$NON-NLS-1$
	
	/**
	 * System property read by getSSLProtocols; when it is set, its value becomes the only protocol
	 * tried, and the defaults are not used as a fallback.
	 */
	public static final String CLIENT_SSL_PROTOCOL_PROPERTY = "com.ibm.team.repository.transport.client.protocol"; //$NON-NLS-1$
	
	private static final TrustingTrustManager tm = new TrustingTrustManager();
	/**
	 * Supplies the repository URL, certificate-check flag, user id and password for every request;
	 * it is set once by the private constructor.
	 */
	protected GitRepositoryConnection _remoteRepoConnection = null;

	/**
	 * Order matters: createSSLContext tries these front to back and keeps the first that yields a
	 * usable context. Arrays.asList gives a fixed-size list, so callers cannot add to or remove
	 * from it.
	 */
	public static final List<String> DEFAULT_PROTOCOLS = Arrays.asList(new String[] {"SSL_TLS", "TLS", "SSL"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	/**
	 * Constructs a new object. 
	 */
	private GitRepositoryProxyService(GitRepositoryConnection conn) {
		_remoteRepoConnection = conn;
		
	}
	
	/**
	 * Creates and return an instance of {@link IGitRepositoryProxyService}.  
	 */
	public static GitRepositoryProxyService CreateInstance(GitRepositoryConnection grc) {
		// The only way to get an instance, since the constructor is private; the connection is
		// stored as given, without a null check.
		return new GitRepositoryProxyService(grc);
	}
	
	/**
	 * Validates that the remote repository can be reached.
	 */
	public void validateRepository() throws SSLPeerUnverifiedException, GitRemoteRepositoryException, HttpException{
		// doGet turns this into the validate resource under the repository service; the body is
		// discarded, so success means a 200 response with a non-empty body.
		final String uriFragment = "validate"; //$NON-NLS-1$ 
		try {
			doGet(uriFragment);
		} catch (HttpException exp) {
			_trace.error("validateRepository(): exception occurred", exp);
			// SSLPeerUnverifiedException is an IOException, so doGet wraps it in an HttpException;
			// unwrapping it here lets callers tell a certificate problem apart from other HTTP
			// failures.
			Throwable t = exp.getCause();
			if(t != null && t instanceof SSLPeerUnverifiedException) {
				SSLPeerUnverifiedException unverifiedExp = (SSLPeerUnverifiedException) t;
				throw unverifiedExp;
			}
			throw exp;
			
		}
	}
	
	/**
	 * Returns the commit summary for the commitId, passed in.
	 */
	public CommitSummary getCommitSummary(String commitId) throws HttpException {
		if( _trace.isDebugEnabled()) { _trace.debug(String.format("getCommitSummary(): commitId = %s", commitId)); } //$NON-NLS-1$
		
		// For commit id "abc" the fragment is CommitFragment + "/abc/summary"; the id is
		// URI-encoded so that reserved characters cannot change the path.
		final String resourceUriFragment = new StringBuilder(HttpConstants.CommitFragment)
							.append(FORWARD_SLASH)
							.append(UriUtil.encode(commitId))
							.append("/summary").toString(); //$NON-NLS-1$
	
		String response = doGet(resourceUriFragment);
		
		if( _trace.isDebugEnabled()) { _trace.debug(String.format("getCommitSummary(): response = %s", response)); } //$NON-NLS-1$
		
		// The JSON body is mapped onto CommitSummary; a parse failure comes back as an
		// HttpException.
		return parseCommitSummary(response);
	}
	
	
	/**
	 * Returns the commit details for the commitId, passed in.
	 */
	public String getCommitDetails(String commitId) throws HttpException {
		
		if( _trace.isDebugEnabled()) { _trace.debug(String.format("getCommitDetails(): commitId = %s", commitId)); } //$NON-NLS-1$
		
		// get commitDetails from the RemoteRepository.
		final String resourceUriFragment = new StringBuilder(HttpConstants.CommitFragment)
								.append(FORWARD_SLASH)
								.append(UriUtil.encode(commitId))
								.append("/details").toString(); //$NON-NLS-1$
		// Returned as the raw response body, without parsing, unlike getCommitSummary.
		final String response = doGet(resourceUriFragment);
		
		if( _trace.isDebugEnabled()) { _trace.debug(String.format("getCommitDetails(): response = %s", response)); } //$NON-NLS-1$
		return response;
	}
	
	
	/**
	 * Returns the commit details for the commitId, restricted to the given path specs.
	 */
	public String getCommitDetails(String commitId, String[] pathSpecs) throws HttpException {
	
		if( _trace.isDebugEnabled()) { _trace.debug(String.format("getCommitDetails(): commitId = %s", commitId)); } //$NON-NLS-1$
		
		// Stays empty when there are no path specs, so the URL then ends in "/details" with no
		// "?".
		String queryString = ""; //$NON-NLS-1$
		
		if( pathSpecs != null && pathSpecs.length > 0) {
			
			if( _trace.isDebugEnabled()) { _trace.debug(String.format("getCommitDetails(): path specs = %s", Arrays.toString(pathSpecs))); } //$NON-NLS-1$
			
			String queryStringSuffix = prepareQueryString("files", pathSpecs); //$NON-NLS-1$
			if( !StringUtils.IsNullOrEmpty(queryStringSuffix)) {
				// For pathSpecs {"a","b"} the suffix is "files=a&files=b", giving
				// "?files=a&files=b"; a repeated key carries every path.
				queryString = new StringBuilder().append(QUESTION_MARK).append(queryStringSuffix).toString();
			}
			
			if( _trace.isDebugEnabled()) { _trace.debug(String.format("getCommitDetails(): query string = %s", queryString)); } //$NON-NLS-1$
			
		}
		
		
		// get commitDetails from the RemoteRepository.
		final String resourceUriFragment =  new StringBuilder(HttpConstants.CommitFragment)
								.append(FORWARD_SLASH)
								.append(UriUtil.encode(commitId))
								.append(FORWARD_SLASH)
								.append("details")//$NON-NLS-1$ 
								.append(queryString).toString();
		// Fragment is CommitFragment/encoded id/details followed by the optional query string.
		final String response = doGet(resourceUriFragment);
		
		if( _trace.isDebugEnabled()) { _trace.debug(String.format("getCommitDetails(): response = %s", response)); } //$NON-NLS-1$
		return response;
	}
	
	/**
	 * Returns a query string derived from the specified strings.
	 */
	private static String prepareQueryString(String property, String[] values) {
		// A null array and an empty array both give "", since the loop never runs; the caller then
		// leaves out the "?".
		if (values == null) return ""; //$NON-NLS-1$
		
		StringBuilder queryString = new StringBuilder();
		boolean firstTime = true;
		for(String value : values) {
			// An ampersand goes before every value except the first, so n values give n-1
			// separators; each value is encoded, but the property name is not.
			if (!firstTime) queryString.append(AMPERSAND);
			firstTime = false;
			queryString.append(new StringBuilder(property).append(EQUALS).toString());
			queryString.append(UriUtil.encode(value));
		}
		return queryString.toString();
	}
	

	/**
	 * Parses the response and returns {@link CommitSummary}
	 */
	private CommitSummary parseCommitSummary(String response) throws HttpException {
		CommitSummary summary;
		try {
			// The shared default parser maps the JSON fields onto CommitSummary; ParseException is
			// wrapped so callers only handle HttpException.
			summary = JsonParser.DEFAULT.parse(response, CommitSummary.class);
		} catch (ParseException exp) {
			throw new HttpException("Error occured when parsing commit summary response", exp);
		}
		return summary;
	}
	
	/**
	 * Sends a get request to the git server for the specified resource of the repository.
	 * @param resourceUriFragment - the resource path relative to the repository service
	 */
	private String doGet(String resourceUriFragment) throws GitRemoteRepositoryException, HttpException {
		// The URL is later appended as text, so a null would quietly produce a URI beginning with
		// "null"; asserting here fails at once instead.
		Assert.isNotNull(_remoteRepoConnection.getRepositoryUrl());
		
		HttpResponse response = null;
		if( _trace.isDebugEnabled()) { _trace.debug(String.format("doGet(): resource uri fragment = %s", resourceUriFragment));}//$NON-NLS-1$	
		try {
			// The full URI is repositoryUrl + "/" + RepositoryServiceConstant + "/" + fragment; a
			// repository URL that ends in a slash gives a double slash.
			URI resourceUri = new URI(new StringBuilder().append(_remoteRepoConnection.getRepositoryUrl())
												.append(FORWARD_SLASH)
												.append(HttpConstants.RepositoryServiceConstant)
												.append(FORWARD_SLASH)
												.append(resourceUriFragment).toString());
			
			if( _trace.isDebugEnabled()) { _trace.debug(String.format("doGet(): resource uri = %s", resourceUri.toString()));} //$NON-NLS-1$	
			
			HttpGet gt = new HttpGet(resourceUri);
			// Every call builds a new client and connection manager, so no connection is reused
			// across requests.
			HttpClient cl = prepareGetRequest(resourceUri);
			response = cl.execute(gt);
		
		} catch (URISyntaxException exp) {
			// Each checked failure, including the SSL setup exceptions from prepareGetRequest,
			// becomes an HttpException with the original as its cause, which is what
			// validateRepository unwraps.
			_trace.error(String.format("doGet(): Invalid URI format: %s", exp.getMessage()), exp);
			throw new HttpException("Invalid URI format.", exp); //$NON-NLS-1$
		} catch (IOException exp) {
			_trace.error(String.format("doGet(): IOException: %s", exp.getMessage()), exp);
			throw new HttpException("Failed to execute request.", exp); //$NON-NLS-1$
		} catch (KeyManagementException exp) {
			_trace.error(String.format("doGet(): KeyManagementException: %s", exp.getMessage()), exp);
			throw new HttpException("Key management occur occured.", exp); //$NON-NLS-1$
		} catch (UnrecoverableKeyException exp) {
			_trace.error(String.format("doGet(): Unrecoverable Key exception: %s", exp.getMessage()), exp);
			throw new HttpException("Key error occured.", exp); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException exp) {
			_trace.error(String.format("doGet(): NoSuchAlgorithmException: %s", exp.getMessage()), exp);
			throw new HttpException("No ssl algorithm available.", exp); //$NON-NLS-1$
		}
		catch (KeyStoreException exp) {
			_trace.error(String.format("doGet(): KeyStoreException: %s", exp.getMessage()), exp);
			throw new HttpException("Unable to read from keystore", exp); //$NON-NLS-1$
		}
				
		// Reached only when execute returned normally, because every catch above throws, so
		// response is set here.
		int statusCode = response.getStatusLine().getStatusCode();
		if( _trace.isDebugEnabled()) { _trace.debug(String.format("doGet(): response status code = %d", statusCode));} //$NON-NLS-1$

		String responseBody = null;
		try {
			// A failure while reading is only logged, which leaves responseBody null; a 200 then
			// fails the non-empty check, and other statuses skip the JSON lookup.
			responseBody = getResponseBodyAsString(response);
		} catch (Exception e) {
			_trace.error(String.format("doGet(): Error while reading response body: %s", e.getMessage()), e);
		}
		
		if( statusCode == HttpStatus.SC_OK) {
			// A 200 is accepted only with a non-empty body; otherwise GitServiceUtils.Assert gets
			// the invalid-data message and IllegalArgumentException as the type to raise.
			GitServiceUtils.Assert( !StringUtils.IsNullOrEmpty(responseBody), 
					Messages.getServerString("git.remote.invalid_data"),  //$NON-NLS-1$
					IllegalArgumentException.class);
					
			return responseBody;
		}
		
		_trace.error(String.format("doGet(): Status code from Git server = %d; responseBody = %s", statusCode, responseBody)); //$NON-NLS-1$

		// try to extract the error code from the response body irrespective of the response code.
		GitRemoteRepositoryException grre = null;
		try {
			// For every status other than 200, an errorCode in a JSON body wins over the status
			// mapping below; for example {"errorCode": 3} with status 401 yields code 3, not the
			// auth-failed code.
			JSONObject jo = (JSONObject) JSONObject.parse(new StringReader(responseBody));
			Object eco = (Object) jo.get("errorCode"); //$NON-NLS-1$
			
			int ec = 0;
			if( eco != null ) {
				ec = Integer.parseInt(eco.toString());
		
				GitRemoteServiceError errEnum = GitRemoteServiceError.fromErrorCode(ec);
				grre = new GitRemoteRepositoryException(errEnum.getLocalizedErrorMessage());
				grre.setErrorCode(ec);
				throw grre;
			}
		} catch (GitRemoteRepositoryException e) {
			// Needed because the generic catch below would otherwise swallow the exception just
			// built.
			throw e;
		} catch (Exception pe) {
			// Covers a null or non-JSON body and a non-numeric errorCode; these are only logged,
			// and the status checks below decide. A body without errorCode falls through without
			// reaching here.
			_trace.error(String.format("doGet(): Error extracting error code from JSON response: %s", pe.getMessage())); //$NON-NLS-1$
		}
		
		if( statusCode == HttpStatus.SC_UNAUTHORIZED) {
			_trace.error("doGet(): status code = 401 (authorization requried)"); //$NON-NLS-1$
			// The error code is the enum constant's ordinal, so reordering the
			// GitRemoteServiceError constants changes the code reported for a 401.
			final int errorCode = GitRemoteServiceError.AUTH_FAILED.ordinal();
			GitRemoteServiceError errEnum = GitRemoteServiceError.fromErrorCode(errorCode);
			grre = new GitRemoteRepositoryException(errEnum.getLocalizedErrorMessage());
			grre.setErrorCode(errorCode);
			throw grre;
		}
		
		if( statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
			_trace.error("doGet(): status code = 500 (internal server error)"); //$NON-NLS-1$
			// Same ordinal-based code as the 401 case, using INTERNAL_ERROR.
			final int errorCode = GitRemoteServiceError.INTERNAL_ERROR.ordinal();
			GitRemoteServiceError errEnum = GitRemoteServiceError.fromErrorCode(errorCode);
			grre = new GitRemoteRepositoryException(errEnum.getLocalizedErrorMessage());
			grre.setErrorCode(errorCode);
			throw grre;
		}
		
		_trace.error("doGet(): other error; throwing http exception"); //$NON-NLS-1$
		// Any other status, such as 404 or 403, without a JSON errorCode ends here as an
		// HttpException carrying only the reason phrase.
		throw new HttpException(response.getStatusLine().getReasonPhrase());
	}
	
	/**
	 * Prepares request to send.
	 */
	@SuppressWarnings("deprecation")
	protected HttpClient prepareGetRequest(URI resourceUri) throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		// Only an https URI on a connection with certificate checks turned off gets its own scheme
		// registry; every other case, including https with checks on, uses the default
		// SingleClientConnManager.
		ClientConnectionManager cm = null;
		
		// if https is chosen and no certificate check is required, create an apache client that 
		// accepts any certificate and host name
		if( resourceUri.getScheme().equals("https") && !_remoteRepoConnection.isCertificateCheckRequired()) { //$NON-NLS-1$

			SSLContext ct = createSSLContext(null, tm);   
			
			SSLSocketFactory sf = new SSLSocketFactory(ct,                		   
				new X509HostnameVerifier() {
		            @Override
		            public boolean verify(String arg0, SSLSession arg1) {
		              return true;
		            }
		            @Override
		            public void verify(String host, String[] cns, String[] subjectAlts)   throws SSLException
		            {
		            }
		            @Override
		            public void verify(String host, X509Certificate cert)   throws SSLException
		            {
		            }
		            @Override
		            public void verify(String host, SSLSocket ssl)   throws IOException 
		            {
		            }		                    
		         }); 
			
			// getPort returns -1 when the URI has no explicit port, so the registered scheme falls
			// back to 443; a URI with port 8443 keeps 8443.
			int port = resourceUri.getPort();
			if( port < 0) {
				port = 443;
			}
			Scheme httpsScheme  = new Scheme(resourceUri.getScheme(), port, sf);
			SchemeRegistry schemeRegistry = new SchemeRegistry(); 
			schemeRegistry.register(httpsScheme);
			cm = new SingleClientConnManager(schemeRegistry);
		} else {
			// The no-argument manager uses the library's default scheme registry for http and
			// https.
			cm = new SingleClientConnManager();
		}
		// SingleClientConnManager keeps one connection, which is enough because each client serves
		// the single request that doGet executes.
		DefaultHttpClient cl = new DefaultHttpClient(cm);
		// Credentials are read from the connection each time a client is built, so changes to the
		// connection take effect on the next request.
		setCredentials(cl, _remoteRepoConnection.getUserId(), _remoteRepoConnection.getPassword());	
		return cl;
	}
	
	protected void setCredentials(DefaultHttpClient cl, final String userId, final String password) {
		// The provider ignores the AuthScope, so the same credentials are offered for any host or
		// realm that asks; setCredentials and clear do nothing, so the pair cannot be changed or
		// removed afterwards.
		cl.setCredentialsProvider(new CredentialsProvider() {
			@Override
			public void setCredentials(AuthScope arg0,
					Credentials arg1) {
			}
			
			/**
			 * Returns the user id and password passed to the enclosing method.
			 */
			@Override
			public Credentials getCredentials(AuthScope arg0) {
				// If either the user id or the password is null, no credentials are returned, and
				// the challenge goes unanswered.
				if( userId != null && password != null) {
					return new UsernamePasswordCredentials(userId, password);
				}
				return null;
			}
			
			@Override
			public void clear() {
			}
		});
	
	}

	
	/**
	 * Returns the response body as a string.
	 */
	private String getResponseBodyAsString(HttpResponse response) throws IllegalStateException, IOException {
		// Reads the whole entity into memory as a string; any exception here is caught and logged
		// by doGet.
		return EntityUtils.toString(response.getEntity());
	}
	
	/**
	 * A lenient trust manager that trusts anything
	 */
	private static class TrustingTrustManager implements X509TrustManager {

		private static final X509Certificate[] emptyArray = new X509Certificate[0];

		@Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) { }

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) { }

		@Override
		public X509Certificate[] getAcceptedIssuers() { return emptyArray; }
	}
	
	/**
	 * Returns the user preferred protocols
	 * @param protocols from the ssl socket factory or null
	 * @return list of protocols
	 */
	
	public static List<String> getSSLProtocols(List<String> protocols) {
		// A non-null list is returned unchanged. For null, a set system property yields a
		// one-element list holding just that value; otherwise DEFAULT_PROTOCOLS is returned.
		if (protocols == null) {
			String protocol = System.getProperty(CLIENT_SSL_PROTOCOL_PROPERTY);
			if (protocol != null) {
				return Arrays.asList(new String[] {protocol});
			}
			return DEFAULT_PROTOCOLS;
		}
		return protocols;
	}
	

	/**
	 * Create and initialize an SSLContext object
	 * @param keyManagers the key manager
	 * @param trustManager the trust manager
	 * @return SSLContext
	 * @exception NoSuchAlgorithmException if no protocol could be used
	 */
	public static SSLContext createSSLContext(KeyManager[] keyManagers, X509TrustManager trustManager) throws NoSuchAlgorithmException {
		// Try protocols in the list looking for one we can use
		SSLContext context = null;
		// Always passes null, so only the system property or the defaults decide the order; with
		// the defaults, "SSL_TLS" is tried first, and if it gives null, "TLS" follows.
		for (String protocol : GitRepositoryProxyService.getSSLProtocols(null)) {
			context = createSSLContext(protocol, keyManagers, trustManager);
			if (context != null)
				return context;
			_trace.debug(MessageFormat.format("gitRepositoryProxyService.createSSLContext(): Failed to create {0} context", protocol)); //$NON-NLS-1$
		}
		_trace.debug("GitRepositoryProxyService.createSSLContext(): No acceptable encryption algorithm found"); //$NON-NLS-1$
		// Reached only when every candidate protocol returned null.
		throw new NoSuchAlgorithmException("No acceptable encryption algorithm found");  //$NON-NLS-1$
	}

	/**
	 * Create and initialize an SSLContext object
	 * @param protocol the protocol to use
	 * @param keyManagers the key manager
	 * @param trustManager the trust manager
	 * @return SSLContext, or null if the protocol is not supported
	 */
	public static SSLContext createSSLContext(String protocol, KeyManager[] keyManagers, X509TrustManager trustManager) {
		_trace.debug(MessageFormat.format("GitRepositoryProxyService.createSSLContext(): Creating {0} context", protocol)); //$NON-NLS-1$
		try {
			// An unknown protocol name throws NoSuchAlgorithmException here, which the catch below
			// turns into a null result.
			SSLContext context = SSLContext.getInstance(protocol);
			// A null trust manager becomes a null array, so the JSSE default trust managers apply;
			// the null random source selects the default SecureRandom.
			context.init(keyManagers, trustManager == null ? null : new TrustManager[]{trustManager}, null);

			// Check if the protocol is actually supported
			Socket s = context.getSocketFactory().createSocket();
			s.close();
			return context;
		} catch (Throwable t) {
			// Catches every Throwable, Errors included, logs it at debug level and returns null so
			// that the caller moves on to the next protocol.
			_trace.debug(t.getMessage(),t);
			return null;
		}
	}

}
