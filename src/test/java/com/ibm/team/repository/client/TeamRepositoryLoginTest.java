/*
 * Starts an HTTP server on this machine that imitates a form login with two endpoints. The
 * identity endpoint answers that authentication is required, and j_security_check redirects either
 * to the server root or to the auth-failed page, depending on the password in the posted form. The
 * platform starts after the server is up and shuts down before the server stops. The test logs in
 * with a wrong password and expects the credentials exception, no login and an error state on the
 * repository.
 */
package com.ibm.team.repository.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.transport.client.InvalidUserCredentialsException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The client's login, as a program joins it: TeamPlatform, the repository of an address, and a server on
 * this machine that asks for a form login and refuses a wrong password.
 */
public class TeamRepositoryLoginTest {

	private HttpServer server;
	private String uri;

	@Before
	public void start() throws IOException {
		// Port 0 lets the system choose a free port; the URI below is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0); //$NON-NLS-1$
		server.createContext("/server/secure/authenticated/identity", exchange -> { //$NON-NLS-1$
			// The header, with status 200 and no body, tells the client that a form login is
			// needed.
			exchange.getResponseHeaders().add("X-com-ibm-team-repository-web-auth-msg", "authrequired"); //$NON-NLS-1$ //$NON-NLS-2$
			answer(exchange, 200);
		});
		server.createContext("/server/j_security_check", exchange -> { //$NON-NLS-1$
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Reads the whole posted body so the form fields can be searched as text.
				for (int b = in.read(); b != -1; b = in.read()) {
					bytes.write(b);
				}
				String form = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
				// Any password other than "right" is redirected to the auth-failed path, which the
				// client must treat as refused credentials.
				exchange.getResponseHeaders().add("Location", form.contains("j_password=right") ? "/server/" : "/server/auth/authfailed"); //$NON-NLS-1$
			}
			answer(exchange, 302);
		});
		server.start();
		uri = "http://localhost:" + server.getAddress().getPort() + "/server/"; //$NON-NLS-1$ //$NON-NLS-2$
		TeamPlatform.startup();
	}

	@After
	public void stop() {
		// The platform is shut down before the server, so the client no longer depends on the
		// server when it goes away.
		TeamPlatform.shutdown();
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, int status) throws IOException {
		// A length of -1 sends the status with no response body.
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	@Test
	public void aWrongPasswordIsRefusedAndLeavesTheRepositoryInAnAuthenticationError() throws Exception {
		ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(uri);
		// The service must hand out one repository object per URI.
		assertSame(repository, TeamPlatform.getTeamRepositoryService().getTeamRepository(uri));
		repository.setLoginInfo(new UsernameAndPasswordLoginInfo("alice", "wrong")); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			repository.login(null);
			fail("logged in with a wrong password"); //$NON-NLS-1$
		} catch (InvalidUserCredentialsException expected) {
			// refused
		}
		assertFalse(repository.loggedIn());
		// The test expects the error state value 2 after the refused login.
		assertEquals(2, repository.getErrorState());
	}
}
