/*
 * Builds the suite of time-consuming client tests; AllTests includes it only when it contains
 * tests.
 */
package com.ibm.team.repository.client.tests;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests of a time-consuming nature
 */
public class AllLongRunningTests extends TestSuite {

	/**
	 * Holds only the repository leak test.
	 */
	public AllLongRunningTests() {
		super();

		addTestSuite(TeamRepositoryLeakTest.class);

	}

	public static Test suite() {
		return new AllLongRunningTests();
	}
}
