package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.net.URI;

/**
 * Tests scenarios where the client just exits without logging out
 */
public class NoLogoutTest extends AbstractAutoLoginClientTest {

	public NoLogoutTest(String name) {
		super(name);
	}

	public void testNoLogout01() throws Exception {
	    assertTrue(repo.loggedIn());
	}

	public void testTokenIssue01() throws Exception {
	    assertTrue(repo.loggedIn());

	    /*
	     * This section performs a series of httpget operations so that a new repository token
	     * will be requested from the authentication server when the underlying web server does
	     * not support a persistent connection.
	     */
	    ITeamRawRestServiceClient client = repo.getRawRestServiceClient();
	    // Several GETs in a row make the client request a new token again when the server drops
	    // the connection after each request.
	    for (int i = 0; i < 5; i++) {
	    	ITeamRawRestServiceClient.IRawRestClientConnection connection = client.getConnection(new URI("resource/itemName/Contributor/GUEST")); //$NON-NLS-1$
	    	connection.doGet();
	    }
	}
}
