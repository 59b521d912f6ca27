/*
 * Gathers the login-related test classes into one JUnit 3 suite; the constructor adds each class
 * in the listed order, and the static suite method lets a runner build it.
 */
package com.ibm.team.repository.client.tests.login;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllLoginTests extends TestSuite {

	public AllLoginTests() {
		addTestSuite(LoginTest.class);
		addTestSuite(SecureLoginTest.class);
		addTestSuite(DebugModesTest.class);
		addTestSuite(ConcurrentLoginsTest.class);
		addTestSuite(ScheduledTaskControlTest.class);
		addTestSuite(UnusualLoginTest.class);
		addTestSuite(UserSelfRegistrationTest.class);
		addTestSuite(CertificateStoreTest.class);
	}
	
	public static Test suite() {
		return new AllLoginTests();
	}

}
