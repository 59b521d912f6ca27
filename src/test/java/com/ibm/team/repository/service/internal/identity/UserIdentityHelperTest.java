/*
 * Checks how the identity helper finds the server's authentication method. It sends requests back
 * to the server at the request's own scheme, host, port and context path, and reads the challenge
 * header of the answers. A local HTTP server answers every path with 401 and a Basic challenge and
 * records each path asked for. With the OIDC property set, forcing authentication is expected to
 * throw IllegalStateException.
 */
package com.ibm.team.repository.service.internal.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Test;

import com.ibm.team.jfs.app.AppModeUtil;
import com.sun.net.httpserver.HttpServer;

public class UserIdentityHelperTest {

	/**
	 * Created in the test and stopped in tearDown; it stays null if the test fails before creating
	 * it.
	 */
	private HttpServer server;

	@After
	public void tearDown() {
		// The system property is JVM-wide, so it is cleared after each test whatever the outcome.
		System.clearProperty(AppModeUtil.OIDC_ENABLED_PROPERTY);
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void probesTheServersChallengeUnlessOidcAuthenticates() throws Exception {
		final List<String> probed = new ArrayList<String>();
		// Port 0 lets the system pick a free port, which the mocked request then reports as its
		// local port.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			probed.add(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"team\"");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		server.start();
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getScheme()).thenReturn("http");
		when(request.getLocalName()).thenReturn("localhost");
		when(request.getLocalPort()).thenReturn(server.getAddress().getPort());
		when(request.getContextPath()).thenReturn("/jazz");

		UserIdentityHelper helper = new UserIdentityHelper();
		UserIdentityHelper.AuthType method = helper.getAuthMethod(request);
		assertEquals(UserIdentityHelper.AuthType.Type.Basic, method.getType());
		assertEquals("Basic realm=\"team\"", method.getAuthenticateHeaderValue());
		assertEquals(UserIdentityHelper.AuthType.Type.Basic, method.getSecondaryMethod().getType());
		// Two probes, the plain identity path first and then the secure one, each under the /jazz
		// context path.
		assertEquals("[/jazz/authenticated/identity, /jazz/secure/authenticated/identity]", probed.toString());

		// with OIDC the provider authenticates: the server's own challenge is not forced on the client
		System.setProperty(AppModeUtil.OIDC_ENABLED_PROPERTY, "true");
		try {
			helper.forceAuthenticate(request, null, "jetty");
			fail();
		} catch (IllegalStateException expected) {
			// expected
		}
	}
}
