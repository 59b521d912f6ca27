/*
 * Tests the logout REST service by POSTing to its URL as user ADMIN and checking the HTTP status
 * and, for redirects, the Location header. getLogoutURL builds the service URL, optionally adding
 * a redirectURL parameter from getRedirectURL in raw or URL-encoded form, and assertServicePage
 * sends it. The redirect target depends on whether OIDC is enabled; without OIDC the target is
 * first added to the server's trusted callback whitelist over a separate admin connection, and
 * each request is followed by resetting that whitelist.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.oauth.TrustedCallbackConfigClient;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.transport.auth.TransportAuthUtil;
import com.ibm.team.repository.transport.client.LenientSecureProtocolSocketFactory;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;
import com.ibm.team.repository.transport.client.TransportUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;

public class LogoutRestServiceTest extends AbstractClientTest {


	private static final String LOGOOUT_SERVICE="service/com.ibm.team.repository.service.internal.ILogoutRestService";
	private static final String REDIRECT_SERVICE="service/com.ibm.team.repository.service.internal.counters.ICounterContentService";
	private static final String QUESTION = "?";
	private static final String REDIRECT_PARAM = "redirectURL=";
	private static final String LOCATION = "Location";

	/**
	 * Path, relative to the repository root, that the server is expected to redirect to after
	 * logout when OIDC is enabled.
	 */
	private static final String OIDC_POST_LOGOUT_URI = "admin";
	
	public LogoutRestServiceTest(String name) {
		super(name);
	}
	
	public void testLogout() throws Exception {
		assertServicePage(getLogoutURL(false,false), 
				HttpURLConnection.HTTP_OK,
				"ADMIN",
				null
				);
		
	}
	
	public void testLogoutRedirectUnencoded() throws Exception {
		assertServicePage(getLogoutURL(true,false), 
				HttpURLConnection.HTTP_MOVED_TEMP,
				"ADMIN",
				getRedirectURL(false)
				);
		
	}
	
	/**
	 * Both redirect tests expect the same unencoded Location, so the server has to decode the
	 * encoded parameter before redirecting.
	 */
	public void testLogoutRedirectEncoded() throws Exception {
		assertServicePage(getLogoutURL(true,true), 
				HttpURLConnection.HTTP_MOVED_TEMP,
				"ADMIN",
				getRedirectURL(false)
				);
	}
	
	private String getLogoutURL(boolean isRedirect, boolean isEncoded) throws UnsupportedEncodingException{
		String uri = getRepositoryURI();
		// Ensures exactly one slash between the repository URI and the service path, whether or
		// not the configured URI ends in one.
		if (!uri.endsWith("/")) {
			uri = uri + "/";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(uri);
		sb.append(LOGOOUT_SERVICE);
		if(isRedirect){
			sb.append(QUESTION);
			sb.append(REDIRECT_PARAM);
			sb.append(getRedirectURL(isEncoded));
		}
		return sb.toString();
	}
	
	private String getRedirectURL(boolean isEncoded) throws UnsupportedEncodingException{
		String uri = getRepositoryURI();
		if (!uri.endsWith("/")) {
			uri = uri + "/";
		}
		StringBuffer sb = new StringBuffer();
		
		//Redirect according to enabled authentication type.
		String redirectParameter = uri + (oidcEnabled() ? OIDC_POST_LOGOUT_URI:REDIRECT_SERVICE);
		
		if(isEncoded){
			// URLEncoder turns ':' into %3A and '/' into %2F, giving the form the server must
			// decode.
			sb.append(URLEncoder.encode(redirectParameter,"UTF-8"));
		}
		else{
			sb.append(redirectParameter);
		}
		
		return sb.toString();
		
	}
	
	
	private void assertServicePage(String serviceName, int httpReturnCodeExpected, String userId, String redirectLocation) throws Exception {
		// Only non-OIDC runs that expect a redirect add the target to the trusted callback
		// whitelist before the request.
		if(redirectLocation != null && !oidcEnabled()) {
			setTrustedAuthWhitelist(new String[] {redirectLocation});
		}
		PostMethod post = new PostMethod(serviceName);
		try {
			HttpClient client = new HttpClient();
			if(oidcEnabled()) {
				URL url = new URL(serviceName);
				Protocol protocol;
				if ("https".equalsIgnoreCase(url.getProtocol())) {
					// must use lenient https protocol factory
					protocol = new Protocol("https", LenientSecureProtocolSocketFactory.getFactory(), 443);
				} else {
					// this is plain old http
					protocol = new Protocol("http", new DefaultProtocolSocketFactory(), 80);
				}
					
				HostConfiguration config = new HostConfiguration();
				config.setHost(url.getHost(), url.getPort(), protocol);
				// The user id doubles as the password, and the AuthScope limits these credentials
				// to the target host and port.
				TransportAuthUtil.setCredentials(client, new AuthScope(config.getHost(), config.getPort()), userId, userId);
				// Preemptive authentication sends the credentials with the first request instead
				// of waiting for a challenge.
				client.getParams().setAuthenticationPreemptive(true);
				post.setDoAuthentication(true);
			}else{
			    TransportUtils.addUseridHeader(userId, post);
			}
			// Redirects must not be followed, or the status would be that of the target page and
			// this response's Location header would not be checked.
			post.setFollowRedirects(false);
			int status = client.executeMethod(post);
			try {
				assertEquals("return status", httpReturnCodeExpected, status);
				if(redirectLocation!=null){
					Header locationHeader = post.getResponseHeader(LOCATION);
					assertEquals("location header", redirectLocation, locationHeader.getValue());
				}
			} finally {
				// Reads the body even when an assertion fails, so the response is consumed before
				// the connection is released.
				post.getResponseBodyAsString();
			}
		} finally {
			post.releaseConnection();
			// Runs after every request, including OIDC and non-redirect cases where nothing was
			// added to the whitelist.
			clearTrustedAuthWhitelist();
		}		
	}

	private void clearTrustedAuthWhitelist() throws Exception {
		final String TEST_USER_NAME = "TestJazzAdmin1";
		
		// Opens its own server connection as a test admin, apart from the request under test, and
		// closes it in the finally below.
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password");
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer)teamServer);
		TrustedCallbackConfigClient configClient = new TrustedCallbackConfigClient(restClient, getRepositoryURI());
		try {
			configClient.setAuthorizedCallbacksWhiteList(new String[]{""});
		} finally {
			teamServer.closeConnections();
		}
	}

	private void setTrustedAuthWhitelist(String[] whitelist) throws Exception  {
		final String TEST_USER_NAME = "TestJazzAdmin1";
		
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password");
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer)teamServer);
		TrustedCallbackConfigClient configClient = new TrustedCallbackConfigClient(restClient, getRepositoryURI());
		try {
			configClient.setAuthorizedCallbacksWhiteList(whitelist);
		} finally {
			teamServer.closeConnections();
		}
	}

}
