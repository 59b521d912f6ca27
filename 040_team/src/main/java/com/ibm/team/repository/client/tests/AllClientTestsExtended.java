package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.models.AllLogTests;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The tests for the place/zone of model logging.
 */
public class AllClientTestsExtended {
	/**
	 * Log tests run here and again inside AllTests, whose continuous suite also adds them.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite();

		suite.addTest(AllLogTests.suite());
		suite.addTest(AllTests.suite());

		return suite;
	}
}
