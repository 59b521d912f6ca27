/*
 * Declares no tests of its own; suite() runs the IItemHandleTest and IItemTest checks, so a
 * historied item is tested as a handle and as an item.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IHistoriedItem}
 */
public class IHistoriedItemTest extends ApiTestCase {

	public static Test suite() {
		TestSuite suite = new TestSuite("IHistoriedItemTest");
		suite.addTestSuite(IItemHandleTest.class);
		suite.addTestSuite(IItemTest.class);
		return suite;
	}
}
