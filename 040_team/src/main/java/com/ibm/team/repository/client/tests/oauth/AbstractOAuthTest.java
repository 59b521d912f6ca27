/*
 * Provides the shared fixture and helpers for OAuth 1.0 tests against a repository. setUp logs in
 * an admin session, reads the provider's three endpoint URLs, registers a fresh consumer through
 * the admin session, and builds an HttpClient bound to the repository host. Tests then use these
 * helpers in order: setupAccessorWithRequestToken, then authorizeAccessorsRequestToken or its
 * verifier variant, then setupAccessorWithAccessToken, each of which mutates the shared accessor.
 * getMethod turns a signed OAuthMessage into an HTTP request and puts the OAuth parameters in a
 * header or in the query, as the constructor's location argument selects.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.client.IOAuthClientLibrary;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.common.transport.ICertificateValidator;
import com.ibm.team.repository.transport.auth.TransportAuthException;
import com.ibm.team.repository.transport.auth.TransportAuthUtil;
import com.ibm.team.repository.transport.client.SecureInterruptableSocketFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthServiceProvider;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.util.URIUtil;

public abstract class AbstractOAuthTest extends AbstractAutoLoginClientTest {

	/**
	 * Selects where getMethod places the OAuth parameters: an Authorization header, or the
	 * request's query string.
	 */
	public static enum OAuthAuthorizationLocation {
		HEADER, PARAMS;	
	}
	/**
	 * Selects how createConsumer registers the consumer and how messages are signed: with an RSA
	 * key pair, with a random shared secret, or with that secret under the PLAINTEXT method.
	 */
	public static enum SigningMethod {
		RSA, SHARED_SECRET, PLAINTEXT
	}

	protected String consumerKey;
	protected String consumerSecret;
	
	protected OAuthServiceProvider provider;
	protected HttpClient client;
	protected OAuthConsumer consumer;
	/**
	 * Shared by the token helpers. It holds the consumer plus the current request or access token
	 * and its secret, which newRequestMessage uses for signing.
	 */
	protected OAuthAccessor accessor;
	protected SigningMethod signingMethod;
	private OAuthAuthorizationLocation authLocation;
	/**
	 * A separate ADMIN session used to register consumers. By default, tokens are authorized
	 * through the superclass's repo session instead.
	 */
	private ITeamRepository adminRepo;
	
	public AbstractOAuthTest(String name, SigningMethod signingMethod, OAuthAuthorizationLocation authLocation) {
		super(name);
		this.signingMethod = signingMethod;
		this.authLocation = authLocation;
	}
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Must come before createConsumer, which registers the consumer through this session.
		adminRepo = Helper.login(true, "ADMIN", "ADMIN");
		IOAuthClientLibrary library = (IOAuthClientLibrary) repo.getClientLibrary(IOAuthClientLibrary.class);
		OAuthServiceProviderInfo info = library.getServiceProviderInfo();
		// Must be set before createConsumer, because the consumer keeps a reference to this
		// provider.
		provider = new OAuthServiceProvider(info.getRequestTokenURL(),
				info.getAuthorizeUserURL(), info.getAccessTokenURL());
		
		consumer = createConsumer();
		
		// Parsed as an already-escaped URI. Its scheme, host and port decide how the client
		// connects, so request methods need only host-relative paths.
		URI uri = new URI(repo.getRepositoryURI(), true);
		client = new HttpClient();
		
		HostConfiguration config = new HostConfiguration();
		// Tell the HttpClient to call back to us and trust
		// any certificates that we receive.
		if ("https".equals(uri.getScheme())) {
			ICertificateValidator validator = new ICertificateValidator() {
				public Trust validate(X509Certificate certificate, CertificateException problem) {
					return Trust.ACCEPT_CONNECTION;
				}
			};
			ProtocolSocketFactory socketFactory = new SecureInterruptableSocketFactory(validator);
			// 443 is only this protocol's default port; setHost passes the URI's own port
			// explicitly.
			Protocol proto = new Protocol(uri.getScheme(), socketFactory, 443);
			config.setHost(uri.getHost(), uri.getPort(), proto);
		} else {
			config.setHost(uri.getHost(), uri.getPort());
		}

		// A multi-threaded manager is installed so tearDown can shut it down and close any pooled
		// connections.
		client.setHttpConnectionManager(new MultiThreadedHttpConnectionManager());

		client.setHostConfiguration(config);
		
		accessor = new OAuthAccessor(consumer);
	}
	
	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		// Guards against a setUp that failed before the client was built. The cast holds because
		// setUp always installs this manager type.
		if (client != null) {
			((MultiThreadedHttpConnectionManager) client.getHttpConnectionManager()).shutdown();
		}
		adminRepo.logout();
		super.tearDown();
	}

	protected HttpMethod getMethod(OAuthMessage message) throws Exception {
		HttpMethod method;
		// The client's host configuration already carries host and port, so the method gets only
		// the path, query and fragment.
		String hostRelativeURL = getHostRelativeURI(message.URL);
		if ("GET".equals(message.method)) {
			method = new GetMethod(hostRelativeURL);
		} else {
			method = new PostMethod(hostRelativeURL);
		}
		// For PARAMS, only parameters whose names start with oauth_ are copied. Each key and value
		// is query-escaped, the pairs are joined with &, and the result is appended after any
		// existing query. Example: "/oauth?x=1" with oauth_nonce=n gives the query
		// "x=1&oauth_nonce=n", and with no prior query it gives "oauth_nonce=n".
		if (authLocation != OAuthAuthorizationLocation.HEADER) {
			List<Map.Entry<String,String>> oauthParameters = message.getParameters();
			StringBuffer escapedQueryString = new StringBuffer();
			for (Map.Entry<String, String> param : oauthParameters) {
				if (param.getKey().startsWith("oauth_")) {
					if (escapedQueryString.length() > 0) {
						escapedQueryString.append("&");
					}
					escapedQueryString.append(URIUtil.encodeWithinQuery(param.getKey()));
					escapedQueryString.append("=");
					escapedQueryString.append(URIUtil.encodeWithinQuery(param.getValue()));
				}
			}
			URI uri = method.getURI();
			String oldQueryString = uri.getEscapedQuery();
			if (oldQueryString == null) {
				oldQueryString = "";
			}
			if (oldQueryString.length() > 0) {
				oldQueryString += "&";
			}
			oldQueryString += escapedQueryString.toString();
			uri.setEscapedQuery(oldQueryString);
			method.setURI(uri);
		} else {
			// The library builds the header from the message parameters; null means no realm is
			// included.
			method.addRequestHeader("Authorization", message.getAuthorizationHeader(null));
		}
		return method;
	}
	protected void setupAccessorWithRequestToken() throws OAuthException,
			IOException, URISyntaxException, Exception, HttpException {
		setupAccessorWithRequestToken(accessor);
	}

	protected void setupAccessorWithRequestToken(OAuthAccessor accessor)
			throws OAuthException, IOException, URISyntaxException, Exception,
			HttpException {
		// Clearing first means the request-token message is signed without a stale token secret
		// from an earlier step. It also means a failed call leaves no old token behind.
		accessor.requestToken = null;
		accessor.accessToken = null;
		accessor.tokenSecret = null;
		OAuthMessage message;

		message = accessor.newRequestMessage("POST", provider.requestTokenURL, null);
		HttpMethod method = getMethod(message);
		TokenAndSecret tAndS;
		try {
			// Any status other than 200 fails the test. releaseConnection in finally returns the
			// connection to the pool whether or not the assertion passes.
			int result = client.executeMethod(method);
			assertEquals("GetRequestToken result", 200, result);
			tAndS = getTokenAndSecretFromReponse(method);
		} finally {
			method.releaseConnection();
		}
		accessor.requestToken = tAndS.token;
		accessor.tokenSecret = tAndS.secret;
	}

	/**
	 * A plain holder for the two values parsed from a form-encoded token response.
	 */
	static class TokenAndSecret {
		public String token;
		public String secret;
	}

	protected TokenAndSecret getTokenAndSecretFromReponse(HttpMethod method) throws IOException {
		// The body is expected as form pairs, for example "oauth_token=a&oauth_token_secret=b".
		// Other keys are ignored, and if a key repeats, its last value wins.
		List<OAuth.Parameter> form = OAuth.decodeForm(method.getResponseBodyAsString());
		TokenAndSecret tAndS = new TokenAndSecret();
		for (OAuth.Parameter param : form) {
			if (param.getKey().equals("oauth_token")) {
				tAndS.token = param.getValue();
			} else if (param.getKey().equals("oauth_token_secret")) {
				tAndS.secret = param.getValue();
			}
		}
		// Both values must be present or the test fails here, before any caller copies them onto
		// an accessor.
		assertNotNull("token", tAndS.token);
		assertNotNull("token secret", tAndS.secret);
		return tAndS;
	}

	protected String authorizeAccessorsRequestTokenWithVerifier() throws TeamRepositoryException {
		return authorizeAccessorsRequestTokenWithVerifier(repo, accessor);
	}
	
	protected void authorizeAccessorsRequestToken() throws TeamRepositoryException {
		authorizeAccessorsRequestToken(repo);
	}
	
	protected void authorizeAccessorsRequestToken(ITeamRepository repository) throws TeamRepositoryException {
		authorizeAccessorsRequestToken(repository, accessor);
	}

	/**
	 * Approves the accessor's pending request token through the given session so it can be
	 * exchanged for an access token. The accessor must already hold a request token.
	 */
	protected void authorizeAccessorsRequestToken(ITeamRepository repository, OAuthAccessor oauthAccessor) throws TeamRepositoryException {
		IOAuthClientLibrary library = (IOAuthClientLibrary) repository.getClientLibrary(IOAuthClientLibrary.class);
		library.authorizeRequestToken(oauthAccessor.requestToken, true, null);
	}

	/**
	 * Like the plain authorization above, but the server returns a verifier string, which the
	 * caller passes on to the access-token request.
	 */
	protected String authorizeAccessorsRequestTokenWithVerifier(ITeamRepository repository, OAuthAccessor oauthAccessor) throws TeamRepositoryException {
		IOAuthClientLibrary library = (IOAuthClientLibrary) repository.getClientLibrary(IOAuthClientLibrary.class);
		return library.authorizeRequestTokenWithVerifier(oauthAccessor.requestToken, true, null);
	}

	protected void setupAccessorWithAccessToken() throws Exception,
			URISyntaxException, IOException, HttpException, TransportAuthException {
		setupAccessorWithAccessToken(accessor);
	}
	
	protected void setupAccessorWithAccessToken(OAuthAccessor accessor) throws Exception,
		URISyntaxException, IOException, HttpException, TransportAuthException {

		// Precondition: accessor.requestToken was obtained and authorized. The message is signed
		// while tokenSecret still holds the request token's secret.
		OAuthMessage getAccessTokenMessage = accessor.newRequestMessage("POST",
				provider.accessTokenURL,
				OAuth.newList("oauth_token", accessor.requestToken));

		HttpMethod method = getMethod(getAccessTokenMessage);

		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);
			TokenAndSecret tokenAndSecret = getTokenAndSecretFromReponse(method);
			// The access token and its secret replace the request pair. requestToken is cleared so
			// that later messages from this accessor carry only the access token.
			accessor.accessToken = tokenAndSecret.token;
			accessor.tokenSecret = tokenAndSecret.secret;
			accessor.requestToken = null;
		} finally {
			method.releaseConnection();
		}
	}

	protected OAuthConsumer createConsumer() throws NoSuchAlgorithmException,
			TeamRepositoryException {
		OAuthConsumer oauthConsumer;
		IOAuthClientLibrary library = (IOAuthClientLibrary) adminRepo.getClientLibrary(IOAuthClientLibrary.class);
		// RSA: only the public key is registered, and the consumer has no secret. The private key
		// is attached as a property so RSA-SHA1 signing can use it.
		if (SigningMethod.RSA.equals(signingMethod)) {
			KeyPairGenerator pairGenerator = KeyPairGenerator.getInstance("RSA");
			KeyPair pair = pairGenerator.generateKeyPair();
			String key = library.registerConsumer(pair.getPublic(), null);
			oauthConsumer = new OAuthConsumer(null, key, null, provider);
			oauthConsumer.setProperty(net.oauth.signature.RSA_SHA1.PRIVATE_KEY, pair.getPrivate());
		} else {
			// Shared secret: one random UUID value is both registered with the server and kept
			// locally as the consumer secret. Unless the PLAINTEXT property is set below, the
			// library's default signature method applies.
			String secret = UUID.generate().getUuidValue();
			String key = library.registerConsumer(secret, null);
			oauthConsumer = new OAuthConsumer(null, key, secret, provider);
			if (SigningMethod.PLAINTEXT.equals(signingMethod)) {
				oauthConsumer.setProperty(OAuth.OAUTH_SIGNATURE_METHOD, "PLAINTEXT");
			}
		}
		return oauthConsumer;
	}

	protected String getHostRelativeURI(String uriString) throws URIException {
		URI uri = new URI(uriString, true);
		StringBuilder builder = new StringBuilder();
		builder.append(uri.getRawPath());
		String query = uri.getEscapedQuery();
		if (query != null) {
			builder.append('?');
			builder.append(query);
		}
		String fragment = uri.getEscapedFragment();
		if (fragment != null) {
			builder.append('#');
			builder.append(fragment);
		}
		return builder.toString();
	}

	protected int executeMethodWithAuthorization(HttpMethod method, boolean expectAuthRequest) throws IOException,
			HttpException, TransportAuthException {
		return executeMethodAsUser(method, expectAuthRequest, "ADMIN");
	}

	/**
	 * Logs in as asUser, with the password equal to the user name, using the scheme the server
	 * reports for the repository path. It then runs the method with the resulting client state.
	 */
	protected int executeMethodAsUser(HttpMethod method, boolean expectAuthRequest,
			String asUser) throws IOException, HttpException, TransportAuthException {
		String hostRelativeRepoPath = getHostRelativeURI(repo.getRepositoryURI());
		String authType = TransportAuthUtil.determineAuthMethod(client, hostRelativeRepoPath);
		UsernamePasswordCredentials creds = new UsernamePasswordCredentials(asUser, asUser);	
		if ("BASIC".equals(authType)) {
			// BASIC: credentials are sent preemptively and encoded as UTF-8, for any realm on the
			// configured host and port.
			client.getParams().setAuthenticationPreemptive(true);
			client.getParams().setCredentialCharset("UTF-8");
			client.getState().setCredentials(
					new AuthScope(client.getHostConfiguration().getHost(), client
							.getHostConfiguration().getPort(),
							AuthScope.ANY_REALM), creds);
		} else if ("FORM".equals(authType)) {
			// FORM: the form login happens now, so the session state it stores in the client goes
			// out with the method.
			TransportAuthUtil.formBasedAuthenticate(hostRelativeRepoPath,
					client, creds, client.getState());
		} else {
			// we expected auth request don't support it. fail test. 
			assertFalse("Did not get expected authentication request", expectAuthRequest);
		}
		
		// The status is returned, not asserted; each caller decides what it expects.
		return client.executeMethod(method);
	}
	protected String addParamToQuery(String authorizeURL, String name, String value) throws Exception {
		URI uri = new URI(authorizeURL, true);					
		String query = uri.getEscapedQuery();
		
		List<OAuth.Parameter> queryParams;
		if (query != null) {
			queryParams = OAuth.decodeForm(query);
		 } else {
			 queryParams = new ArrayList<OAuth.Parameter>(1);
		 }
		
		boolean paramFound = false;
		for (OAuth.Parameter param : queryParams) {
			if (name.equals(param.getKey())) {
				param.setValue(value);
				paramFound = true;
				break;
			}
		}

		if (!paramFound)
		{
			queryParams.add(new OAuth.Parameter(name, value));
		}

		query = OAuth.formEncode(queryParams);
		uri.setEscapedQuery(query);
	
		return uri.toString();
	}
}
