/*
 * Collects the client link test classes into one JUnit 3 suite; suite() is the entry point runners
 * call to get it.
 */
package com.ibm.team.links.client.test;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite used to execute all tests.
 *
 */
public class AllLinksTests extends TestSuite {
	public AllLinksTests() {
		addTestSuite(ClientBasicAuditableLinksTest.class);
		addTestSuite(ClientMultipleAuditableLinksTest.class);
		addTestSuite(ClientAuditableLinksToVersionablesTest.class);
		addTestSuite(ClientFollowLinksTest.class);
		addTestSuite(PlatformIconURLTest.class);
		
	}
	
	/**
	 * Builds a new instance, so each call gets fresh suites.
	 */
	public static Test suite() {
		TestSuite suite = new AllLinksTests();
		return suite;
	}
}
