/*
 * Runs the server's online verifier through its REST endpoints as an admin client, with the remote
 * debug mode property switched on for the duration and restored afterwards. The test starts the
 * verifier and then polls its status once a second for up to 300 seconds. Once the verifier stops
 * running, the test expects a WARNING result. If it never stops, the timeout fails the test unless
 * the server reports db2z as its database vendor.
 */
package com.ibm.team.repository.service.tests.repodebug;

import com.ibm.juno.client.RestClient;
import com.ibm.juno.client.jazz.JazzRestClient;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.team.repository.common.internal.util.InternalTeamPlatform;
import com.ibm.team.repository.service.RestClientUtils;
import com.ibm.team.repository.service.tests.AbstractRemoteServiceTestCase;

import org.junit.Test;

/**
 * Tests for the online verify service.
 */
public class OnlineVerifyTest extends AbstractRemoteServiceTestCase {
	
	static final String SP_debugMode = "com.ibm.team.repository.debugMode";
	
	public OnlineVerifyTest(String name) throws Exception {
		super(name);
		if (!InternalTeamPlatform.getDefault().isStarted()) {
			InternalTeamPlatform.getDefault().start(false);
		}
	}
	
	@Test
	public synchronized void test() throws Exception {

		// setRemoteSystemProperty returns the previous value, which the finally block puts back
		// even when an assertion fails.
		String debugModeOrig = setRemoteSystemProperty(SP_debugMode, "true");
		
		try {
		// Get client, server and verify URLs.
		String serverURI = RestClientUtils.getServerURI();
		String verifyURL = new StringBuilder(String.valueOf(serverURI)).append("/onlineVerify").toString();
		RestClient client = new JazzRestClient(serverURI, "TestJazzAdmin1", "TestJazzAdmin1", JsonSerializer.class, JsonParser.class);
		
		// Start verifier
		ObjectMap status = client.doGet(new StringBuilder(verifyURL).append("/start").toString())
				.getResponse(ObjectMap.class);
		
		assertTrue(status.getBoolean("running"));
		
		// Wait for verifier to complete
		int numSeconds = 300;
		for (int i=0; i<numSeconds; i++) {
			// wait needs this object's monitor, which the synchronized modifier on test supplies,
			// and serves as a one-second pause between polls. So 300 iterations allow roughly five
			// minutes.
			this.wait(1000);
			status = client.doGet(verifyURL)
					.getResponse(ObjectMap.class);
			if (!status.getBoolean("running")) {
				// The verdict sits in the nested results map, and the full status is printed to
				// stderr for diagnosis before the check.
				String result = status.getObjectMap("results").getString("status");
				System.err.println(JsonSerializer.DEFAULT_LAX_READABLE.serialize(status));
				assertEquals("WARNING",result);
				return;
			}
		}
		String db2zCAF = new StringBuilder(String.valueOf(serverURI)).append("/repodebug/info/db/vendor")
			.toString();
		String dbvendor = client.doGet(db2zCAF).getResponse(String.class);
		if(dbvendor.equals("db2z")){
			return;// a timeout is not treated as a failure on DB2z
		}
		fail(new StringBuilder("Online verify test did not complete within ").append(numSeconds).append(" seconds").toString());
		} finally {
			setRemoteSystemProperty(SP_debugMode, debugModeOrig); 
		}
	}

}
