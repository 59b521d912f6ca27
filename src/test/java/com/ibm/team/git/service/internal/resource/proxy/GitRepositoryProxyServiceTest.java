package com.ibm.team.git.service.internal.resource.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.git.common.GitRemoteRepositoryException;
import com.ibm.team.git.common.GitRepositoryConnection;
import com.ibm.team.git.service.internal.resource.proxy.IGitRepositoryProxyService.GitRemoteServiceError;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The proxy asks the Git server under the repository's URL, logs in with the connection's
 * credentials, and turns the server's errors into the error codes its callers map to messages.
 */
public class GitRepositoryProxyServiceTest {

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	private int status;
	private String body;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				requests.add(exchange.getRequestURI().toString() + " " + exchange.getRequestHeaders().getFirst("Authorization"));
				if (status == 401 && exchange.getRequestHeaders().getFirst("Authorization") == null) {
					exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"git\"");
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private GitRepositoryConnection connection() {
		return new GitRepositoryConnection("http://127.0.0.1:" + server.getAddress().getPort() + "/git/repo.git");
	}

	@Test
	public void commitDetailsAreFetchedFromTheRepositoryService() throws Exception {
		status = 200;
		body = "{\"files\":[]}";
		String details = GitRepositoryProxyService.CreateInstance(connection()).getCommitDetails("7697b21b", new String[] { "a b.txt" });

		assertEquals(body, details);
		assertEquals("/git/repo.git/com.ibm.team.git.service.GitResourceService/commit/7697b21b/details?files=a+b.txt null", requests.get(0));
	}

	@Test
	public void errorCodeOfTheServerIsKept() throws Exception {
		status = 404;
		body = "{\"errorCode\": " + GitRemoteServiceError.REPO_NOT_FOUND.ordinal() + "}";
		try {
			GitRepositoryProxyService.CreateInstance(connection()).validateRepository();
			fail();
		} catch (GitRemoteRepositoryException e) {
			assertEquals(GitRemoteServiceError.REPO_NOT_FOUND.ordinal(), e.getErrorCode());
		}
	}

	@Test
	public void refusedCredentialsAreAnAuthenticationFailure() throws Exception {
		status = 401;
		body = "";
		GitRepositoryConnection connection = connection();
		connection.setUserId("ann");
		connection.setPassword("secret");
		try {
			GitRepositoryProxyService.CreateInstance(connection).getCommitSummary("7697b21b");
			fail();
		} catch (GitRemoteRepositoryException e) {
			assertEquals(GitRemoteServiceError.AUTH_FAILED.ordinal(), e.getErrorCode());
			assertEquals(GitRemoteServiceError.AUTH_FAILED.getLocalizedErrorMessage(), e.getMessage());
		}
		// the credentials were offered when the server asked for them
		assertTrue(requests.get(requests.size() - 1).endsWith(" Basic YW5uOnNlY3JldA=="));
	}

	@Test(expected = HttpException.class)
	public void otherFailureIsAnHttpException() throws Exception {
		status = 503;
		body = "";
		GitRepositoryProxyService.CreateInstance(connection()).getCommitDetails("7697b21b");
	}
}
