/*
 * Sends a raw HTTP GET to a fixed service URI through the repository's raw REST client and expects
 * status 200, copying the response body to standard output. The request runs inside
 * callCancelableService twice with auto-login on. When either call throws AuthenticationException,
 * the test only requires that the repository still reports being logged in.
 */
package com.ibm.team.repository.client.tests.rest;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ArbitraryRestTest extends AbstractAutoLoginClientTest {

	public ArbitraryRestTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	public void testRestProxy() throws Exception {
		TeamRepository myteamrepo = (TeamRepository) repo;
		// Registers the default login handler, which together with setAutoLogin below lets the
		// client log in again if a call needs it.
		myteamrepo.registerDefaultLoginHandler();

		final ITeamRawRestServiceClient rawRestServiceClient = repo.getRawRestServiceClient();
		repo.setAutoLogin(true);
		
		// The same runnable is passed to both calls, so each call opens its own connection and
		// makes its own request.
		IClientLibraryContext.IServiceRunnable block = new IClientLibraryContext.IServiceRunnable() {
			public Object run(IProgressMonitor monitor)
					throws TeamRepositoryException {
				URI url = null;
				ITeamRawRestServiceClient.IRawRestClientConnection connection = null;
				try {
					url = new URI("https://jts.example:9443/jts/service/com.ibm.team.repository.service.internal.ILicenseAdminRestService/licenseInfo");
					connection = rawRestServiceClient.getConnection(url);
				} catch (URISyntaxException e) {
					// The URI is a constant, so this path is taken only if that literal is
					// malformed.
					throw new TeamRepositoryException(e);
				}
				
				ITeamRawRestServiceClient.IRawRestClientConnection.Response resp = connection.doGet();
				try {
					// The body is read out before the status is asserted, so it is printed even
					// when the assertion fails.
					logResponse(resp);
				} catch (IOException ex) {
					throw new TeamRepositoryException(ex);
				}
				assertEquals(200, resp.getStatusCode());
				return null;
			}				
		};

		try {
			((IClientLibraryContext) repo).callCancelableService(
					block, new NullProgressMonitor());
		} catch (AuthenticationException ae) {
			assertTrue(repo.loggedIn());
		}

		// try again, we should still be logged in
		try {
			((IClientLibraryContext) repo).callCancelableService(
					block, new NullProgressMonitor());
		} catch (AuthenticationException ae) {
			assertTrue(repo.loggedIn());
		}

	}

	private void logResponse(ITeamRawRestServiceClient.IRawRestClientConnection.Response resp)
			throws IOException {
		InputStream stream = null;
		stream = resp.getResponseStream();

		// Reads in 8 KiB chunks; a short or empty body still works, since the loop stops at -1.
		byte[] buf = new byte[8 * 1024];
		int cnt;
		try {
			for (int ch = stream.read(buf); ch != -1; ch = stream.read(buf)) {
				cnt = ch;
				// Writes only the count read in this pass, because the last chunk usually fills
				// less than the buffer.
				System.out.write(buf, 0, cnt);
			}
		} finally {
			// The finally block closes the stream even when reading or writing throws.
			if (stream != null) {
				stream.close();
			}
		}
	}

}
