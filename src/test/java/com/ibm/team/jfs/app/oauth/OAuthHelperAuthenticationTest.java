package com.ibm.team.jfs.app.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class OAuthHelperAuthenticationTest {

	private HttpServer server;
	private String base;
	private volatile String reply;
	private volatile String received;
	private volatile String consumerKeyOverride;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				received = body.toString("UTF-8");
				consumerKeyOverride = exchange.getRequestHeaders().getFirst("X-com-ibm-team-repository-auth-application-id-override");
				byte[] answer = reply.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void checkAuthenticationReportsTheUserOfASignedRequest() throws Exception {
		reply = "authenticated=true&user_principal=bob%40example&user_roles=JazzUsers&oauth_token=tok&oauth_secret=sec";
		BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("POST", "https://app.example/vvc/service?x=1", HttpVersion.HTTP_1_1);
		request.addHeader("Authorization", "OAuth oauth_token=\"tok\"");
		request.addHeader("Content-Type", "application/x-www-form-urlencoded");
		request.setEntity(new StringEntity("a=b"));

		OAuthHelper.OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(request, null, base + "/checkAuth", "consumer1");

		assertEquals("bob@example", principal.getName());
		assertEquals("tok", principal.getAccessToken());
		assertEquals("sec", principal.getTokenSecret());
		assertEquals("consumer1", consumerKeyOverride);
		assertTrue(received, received.startsWith("POST https://app.example/vvc/service?x=1 HTTP/1.1\n"));
		assertTrue(received, received.contains("Authorization: OAuth oauth_token=\"tok\"\n"));
		assertTrue(received, received.contains("X-Jazz-Body: a=b\n"));
		// the form body is still there to be sent
		assertEquals("a=b", org.apache.http.util.EntityUtils.toString(request.getEntity()));
	}

	@Test
	public void relativeRequestUriIsMadeAbsoluteWithTheHost() throws Exception {
		reply = "authenticated=true&user_principal=bob&user_roles=";
		BasicHttpRequest request = new BasicHttpRequest("GET", "/vvc/x", HttpVersion.HTTP_1_1);
		request.addHeader("Authorization", "OAuth oauth_token=\"t\"");

		OAuthAccessToken token = OAuthHelper.getAccessTokenFromAuthorizationHeader(request, new org.apache.http.HttpHost("app.example", 9443, "https"), base + "/checkAuth");

		assertTrue(received, received.startsWith("GET https://app.example:9443/vvc/x HTTP/1.1\n"));
		assertEquals("", token.token);
		assertEquals("", token.secret);
	}

	@Test
	public void unauthenticatedReplyFails() throws Exception {
		reply = "authenticated=false&auth_challenge_header=OAuth%20realm%3D%22x%22";
		BasicHttpRequest request = new BasicHttpRequest("GET", "https://app.example/vvc/x", HttpVersion.HTTP_1_1);
		request.addHeader("Authorization", "OAuth oauth_token=\"t\"");
		try {
			OAuthHelper.getPrincipalFromRequest(request, null, base + "/checkAuth", null);
			fail();
		} catch (HttpResponseException e) {
			assertEquals(401, e.getStatusCode());
			assertTrue(e.getMessage(), e.getMessage().contains("OAuth realm=\"x\""));
		}
		assertEquals(null, consumerKeyOverride);
	}

	@Test
	public void tokenWithoutOAuthHeaderIsRefused() throws Exception {
		BasicHttpRequest request = new BasicHttpRequest("GET", "https://app.example/vvc/x", HttpVersion.HTTP_1_1);
		request.addHeader("Authorization", "Basic Ym9iOmI=");
		assertFalse(OAuthHelper.hasAuthorizationHeader(request));
		try {
			OAuthHelper.getAccessTokenFromAuthorizationHeader(request, null, base + "/checkAuth");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(null, received);
		}
	}

	@Test
	public void clientsThatCannotRedirectGetTheAuthorizationUrlIn401() throws Exception {
		reply = "oauth_token=req1&oauth_token_secret=rs1";
		OAuthProviderProperties provider = new OAuthProviderProperties(base + "/request", base + "/authorize", base + "/access");
		OAuthConsumerProperties consumer = new OAuthConsumerProperties("key", "secret");
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");

		OAuthHelper.updateResponseForAuthentication(consumer, provider, new BasicHttpRequest("GET", "/vvc/x"), response, null, false);

		assertEquals(401, response.getStatusLine().getStatusCode());
		assertEquals(base + "/authorize?oauth_token=req1", response.getFirstHeader(OAuthHelper.X_OAUTH_AUTHORIZATION_URL).getValue());
		assertEquals(null, response.getFirstHeader("Location"));
	}

	@Test
	public void browsersAreRedirectedWithTheCallback() throws Exception {
		reply = "oauth_token=req1&oauth_token_secret=rs1";
		OAuthProviderProperties provider = new OAuthProviderProperties(base + "/request", base + "/authorize", base + "/access");
		OAuthConsumerProperties consumer = new OAuthConsumerProperties("key", "secret");
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");

		OAuthHelper.updateResponseForAuthentication(consumer, provider, new BasicHttpRequest("GET", "/vvc/x"), response, "https://app.example/vvc/x", true);

		assertEquals(302, response.getStatusLine().getStatusCode());
		String location = URLDecoder.decode(response.getFirstHeader("Location").getValue(), "UTF-8");
		assertTrue(location, location.startsWith(base + "/authorize?"));
		assertTrue(location, location.contains("oauth_callback=https://app.example/vvc/x?request_token_secret=rs1"));
		assertTrue(location, location.contains("oauth_token=req1"));
	}
}
