/*
 * Declares no tests of its own; suite() runs only the IItemHandleTest checks, so a contributor
 * handle is tested as a generic item handle.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IContributorHandle}
 */
public class IContributorHandleTest extends ApiTestCase {

	public static Test suite() {
		TestSuite suite = new TestSuite("IContributorHandleTest");
		suite.addTestSuite(IItemHandleTest.class);
		return suite;
	}
}
