/*
 * Repeats the form sign-in check 500 times for one fixed user, "stressuser", with no repository
 * test fixture. The server address comes only from the server.uri system property, which
 * getRepositoryURI reads. signin posts the credentials and asserts a 200 reply with a non-null
 * first line, which it prints.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.repository.client.util.FormBasedAuth;
import com.ibm.team.repository.common.tests.Secure;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.TestCase;

/**
 * Tests to stress test the integrated authenticator using signin
 */

@Secure
public class AuthStressPlainTests extends TestCase {
	
	/**
	 * attempt a large number of signins in separate threads
	 * @throws Exception
	 */
	public void testThreadedSignin() throws Exception {
		// All 500 Runnables sign in to the same account, where AuthStressTests creates a separate
		// user for each one.
		final int NUM_THREADS = 500;
		Thread[] threads = new Thread[NUM_THREADS];
		for (int i = 0; i < NUM_THREADS; ++i) {
			Runnable r = new Runnable() {
				public void run() {
					try {
						signin("stressuser", "<deleted>");
					} catch (Exception e) {
						fail("Error running signin: " + e.getMessage());
					}
				}
			};
			threads[i] = new Thread(r);
			threads[i].run();
		}
		for (Thread t : threads)
			t.join();
	}
	
	private void signin(String userId, String password) throws Exception {
		// A slash is added before jauth-signin, so server.uri is expected without one; a value
		// ending in "/jazz" gives ".../jazz/jauth-signin".
		URL url = new URL(getRepositoryURI() + "/jauth-signin");
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    	conn.setRequestMethod("POST");
		
		String urlParameters = String.format("userid=%s&password=%s", userId, password);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The length counts the same default-charset bytes that are written to the request body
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
		wr.close();
		
		// getOutputStream has already opened the connection, so this call changes nothing.
		conn.connect();
		assertEquals(200, conn.getResponseCode());
		
		// Get response
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		String line = br.readLine();
		assertNotNull(line);
		System.out.println(String.format("Token issued for user %s: \"%s\"", userId, line));	
	}
	
	/**
	 * Returns the server.uri property; when it is unset, fail throws before any connection is
	 * attempted.
	 */
	private String getRepositoryURI() {
		String repoUri = System.getProperty("server.uri");  //$NON-NLS-1$
		if (repoUri == null)
			fail("repoUri not set"); //$NON-NLS-1$
		return repoUri;
	}
}
