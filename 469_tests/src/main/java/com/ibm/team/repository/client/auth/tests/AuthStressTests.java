/*
 * Signs many newly created users in through the form sign-in endpoint and checks that each gets a
 * reply. testThreadedSignin first creates each user with createContributor, logged in as
 * TEST_USER_NAME. It then runs a Runnable that calls signin for that user. signin posts the user
 * id and password as a form and asserts a 200 status and a non-null first response line, which it
 * prints as the token.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.repository.client.tests.RestTest;
import com.ibm.team.repository.client.util.FormBasedAuth;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IItemRestService;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Tests to stress test the integrated authenticator using signin
 */

@Secure
public class AuthStressTests extends RestTest {
	/**
	 * The item REST service name is what the RestTest constructor receives.
	 */
	private static final String itemServiceName = IItemRestService.class
			.getName();
	private static final String TEST_USER_NAME = "TestJazzAdmin1";

	public AuthStressTests(String name) throws URISyntaxException {
		super(name, itemServiceName);
	}
	
	/**
	 * attempt a large number of signins in separate threads for different users
	 * @throws Exception
	 */
	public void testThreadedSignin() throws Exception {
		// Creates 100 users named "<random uuid>-<index>", from "-0" to "-99", so their names
		// differ from users left by earlier runs.
		final int NUM_THREADS=100;
		Thread[] threads = new Thread[NUM_THREADS];
		String basename = UUID.generate().getUuidValue();

		//setup enough users to handle NUM_THREADS signins
		for (int i = 0; i < NUM_THREADS; ++i) {
			final int suffix = i;
			final String userId = String.format("%s-%d", basename, suffix);
			// Each user is created before its Runnable is built, and signin later uses the
			// password "password" for it.
			createContributor(userId);
			Runnable r = new Runnable() {
				public void run() {
					try {
						signin(userId, "password");
					} catch (Exception e) {
						// A sign-in error is turned into fail, which throws an
						// AssertionFailedError out of run.
						fail("Error running signin: " + e.getMessage());
					}
				}
			};
			threads[i] = new Thread(r);
			threads[i].run();
		}
		// Waits for every thread in the array before the test ends.
		for (Thread t : threads)
			t.join();
	}
	
	private void createContributor(String userId) throws Exception {
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		// The admin's user name is also used as its password here.
		teamServer.setCredentials(TEST_USER_NAME, TEST_USER_NAME);
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
		ContribClient contribClient = new ContribClient(restClient, getRepositoryURI());
		contribClient.createContributor(userId);
        teamServer.closeConnections();
	}
	
	private void signin(String userId, String password) throws Exception {
		// The path is appended directly, so the repository URI has to end with a slash for the URL
		// to be valid.
		URL url = new URL(getRepositoryURI() + "jauth-signin");
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	conn.setRequestMethod("POST");
		
		// The values are put into the form without URL encoding; the ids used here contain only
		// UUID characters, a hyphen and digits.
		String urlParameters = String.format("userid=%s&password=%s", userId, password);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The length counts the bytes of the default-charset encoding, the same bytes written
		// below.
		conn.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
		conn.setRequestProperty("Content-Language", "en-US");
		conn.setRequestProperty("Accept", "text/plain");
		conn.setRequestProperty("Accept-Charset", "ASCII");
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		
		// Support self-signed SSL certs (good for production sites? no; workable for demo? yes)
		FormBasedAuth.setupLazySSLSupport(conn);
		
		// Send request
		OutputStream os = conn.getOutputStream();
		BufferedOutputStream wr = new BufferedOutputStream(os);
		wr.write(urlParameters.getBytes());
		wr.flush();
		// getOutputStream has already connected, so the connect call below has no further effect.
		wr.close();
		
		conn.connect();
		assertEquals(200, conn.getResponseCode());
		
		// Get response
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		// Only the first line of the reply is read and checked.
		String line = br.readLine();
		assertNotNull(line);
		System.out.println(String.format("Token issued for user %s: \"%s\"", userId, line));	
	}
}
