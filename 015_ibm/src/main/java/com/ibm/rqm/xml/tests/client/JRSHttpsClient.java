/*
 * Logs a user into a server context root over HTTP and keeps the resulting session in this
 * client's cookie and credential state for later requests. The constructor fixes the base URL and
 * cookie handling. login probes an authentication endpoint and picks basic or form login from the
 * challenge it gets back. It then checks the status, follows a redirect and fetches web UI
 * initialization data. followRedirects is shared by each of these steps.
 */
package com.ibm.rqm.xml.tests.client;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;

@SuppressWarnings("deprecation")
public class JRSHttpsClient extends HttpClient {

	private String protocol;
	private String host;
	private int port;
	private String contextRoot;
	private URL serverURL;
	
	public JRSHttpsClient(String protocol, String host, int port, String contextRoot) throws MalformedURLException {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.contextRoot = contextRoot;
		serverURL = new URL(this.protocol, this.host, this.port, "/");
		// Sends all cookies in one Cookie header instead of one header per cookie.
		getParams().setParameter("http.protocol.single-cookie-header", true);
		// The RQM_CLIENT_COOKIE_POLICY environment variable overrides the cookie policy; when it
		// is unset, the compatibility policy is used.
		String ckp = System.getenv("RQM_CLIENT_COOKIE_POLICY");
		if (ckp == null) {
			ckp = CookiePolicy.COMPATIBILITY;
		}
		getParams().setCookiePolicy(ckp);
	}
	
	/**
	 * Protocol.registerProtocol is static, so this replaces the "https" handler for every
	 * HttpClient in the JVM, not just this instance; call it before login for it to take effect.
	 */
	public void registerTrustingSSL() throws GeneralSecurityException {
		Protocol myhttps = new Protocol("https", TrustingSSLProtocolSocketFactory.getInstance(), 443);
		Protocol.registerProtocol("https", myhttps);
	}
	
	public int executeMethod(HttpMethod method) throws HttpException, IOException {
		int resp = super.executeMethod(method);
		return resp;
	}
	
	/**
	 * Log in to the context root this client was constructed with.
	 * 
	 * Context root is specified relative to the URL this client
	 * was constructed with (host/port/protocol).
	 * 
	 * @param userId
	 * @param password
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 */
	public int login(String userId, String password) throws URISyntaxException, HttpException, IOException {
		return  login(userId, password, this.contextRoot);
	}
		
	/**
	 * Log in to the given context root.
	 * 
	 * Context root is specified relative to the URL this client
	 * was constructed with (host/port/protocol).
	 * 
	 * @param userId
	 * @param password
	 * @param contextRoot
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 */
	public int login(String userId, String password, String contextRoot) throws URISyntaxException, HttpException, IOException {
		// Requesting these endpoints before sending credentials gives the server a chance to set
		// session cookies and to issue the challenge examined below.
		GetMethod gm = new GetMethod(serverURL.toString() + contextRoot + "/auth/authrequired");
		int res = executeMethod(gm);
		followRedirects(gm, res);

		gm = new GetMethod(serverURL.toString() + contextRoot + "/authenticated/identity");
		res = executeMethod(gm);
		followRedirects(gm, res);
		
		HttpMethodBase m = null;
		Header h = gm.getResponseHeader("WWW-Authenticate");
		// Basic login is chosen only on a 401 whose WWW-Authenticate value starts with "basic
		// realm", ignoring case; any other response falls through to form login.
		boolean basicChallenge = (res == HttpStatus.SC_UNAUTHORIZED && h != null && h.getValue().toLowerCase().indexOf("basic realm") == 0);
		if (basicChallenge) {
			// The credentials are scoped to this host and port, so the library answers the basic
			// challenge on the retried GET.
			super.getState().setCredentials(new AuthScope(host,port), new UsernamePasswordCredentials(userId,password));
			m = new GetMethod(serverURL.toString() + contextRoot + "/authenticated/identity"); 
			res = super.executeMethod(m);
		}
		else
		{
			//form based authentication
			m = new PostMethod(serverURL.toString() + contextRoot + "/j_security_check");
			
			NameValuePair qparts[] = {
					new NameValuePair("j_username", userId),
					new NameValuePair("j_password", password)
			};
			((PostMethod)m).addParameters(qparts);
			
			((PostMethod)m).addRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			
			
			res = executeMethod(m);
			
			Header redirectLocation = m.getResponseHeader("Location");
			// A failed form login shows up as a redirect to a location containing "authfailed";
			// mapping it to 401 makes the status check below throw.
			if (redirectLocation != null && redirectLocation.getValue().indexOf("authfailed") >= 0) {
				res = HttpStatus.SC_UNAUTHORIZED;
			}
		}

		// Only 200 and 302 count as success; if reading the body fails, the message carries an
		// empty body.
		if (res != HttpStatus.SC_OK && res != HttpStatus.SC_MOVED_TEMPORARILY) {
			String resString = "";
			try {
				resString = m.getResponseBodyAsString();
			} catch (Exception ex) {
			}
			throw new IOException("login error (response code) - " + res + "\nResponse Body: " + resString);
		}
	
		followRedirects(m,res);

		// Request the web UI initialization data.
		GetMethod initialData = new GetMethod(
				serverURL.toString() +
				contextRoot +
				"/service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService/initializationData");
		
		res = executeMethod(initialData);
		followRedirects(initialData,res);

		return res;
	}

	/**
	 * At most one hop is followed: a hop must return 200 or it throws, and 200 ends the loop. For
	 * example, 302 to X, then GET X returns 200, and the loop stops.
	 */
	private void followRedirects(HttpMethodBase post, int res) throws IOException {
		Header redirectLocation = post.getResponseHeader("Location");
		while (redirectLocation != null && res == HttpStatus.SC_MOVED_TEMPORARILY) {
			GetMethod getPage = new GetMethod(redirectLocation.getValue());
			res = executeMethod(getPage);
			if (res != HttpStatus.SC_OK) {
				throw new IOException("After login, attempt to access init data returned: " + res);
			}
			redirectLocation = getPage.getResponseHeader("Location");
		}
	}

}
