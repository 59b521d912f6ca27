/*
 * Logs the HTTP client in with the configured test admin credentials, fetches the whoami resource
 * through WhoAmIHelper, and checks that its first user ID equals the admin ID.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import com.ibm.team.lpa.tests.common.TestConfig;
import com.ibm.team.lpa.tests.common.clients.HttpClientHelper;
import com.ibm.team.lpa.tests.common.resources.WhoAmIObject;
import com.ibm.team.lpa.tests.util.WhoAmIHelper;

import junit.framework.TestCase;

public class IdentityTests extends TestCase {
	
	private HttpClientHelper httpClient;
	
	@Override
	protected void setUp() throws Exception {
		// JUnit 3 runs setUp before every test method, so each test starts with a new client and
		// its own login.
		httpClient = new HttpClientHelper();
	}
	
	public void testWhoami() throws Exception {
		
		httpClient.changeLogin(TestConfig.INSTANCE.getTestAdminId(), TestConfig.INSTANCE.getTestAdminPassword());
		WhoAmIObject whoami = WhoAmIHelper.getWhoAmI(httpClient);
		assertEquals(whoami.getUserId(), TestConfig.INSTANCE.getTestAdminId());
	}
	
	@Override
	protected void tearDown() throws Exception {
		httpClient = null;
	}
}
