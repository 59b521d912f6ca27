/*
 * Groups the logout and login-redirect test classes into one JUnit suite, which suite() returns.
 */
package com.ibm.team.repository.client.tests.auth;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllAuthTests extends TestSuite {

	public AllAuthTests() {
		addTestSuite(LogoutTests.class);
		addTestSuite(LoginRedirectTests.class);
	}

	public static Test suite() {
		return new AllAuthTests();
	}

}
