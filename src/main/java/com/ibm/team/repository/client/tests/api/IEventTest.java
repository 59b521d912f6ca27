/*
 * Placeholder tests for IEvent's categories, event source and event type accessors. Each only
 * calls warnUnimpl and asserts nothing, and suite() runs just this class, with no source or other
 * contract tests attached.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IEvent}
 */
public class IEventTest extends ApiTestCase {
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IEvent#getCategories()
	 */
	public void test_getCategories() throws Exception {
		// No event is created or fetched, so these tests pass whatever the accessors return.
		warnUnimpl("Test test_getCategories not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IEvent#getEventSource()
	 */
	public void test_getEventSource() throws Exception {
		warnUnimpl("Test test_getEventSource not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IEvent#getEventType()
	 */
	public void test_getEventType() throws Exception {
		warnUnimpl("Test test_getEventType not written");
	}

	public static Test suite() {
		TestSuite suite = new TestSuite("IEventTest");
		suite.addTestSuite(IEventTest.class);
		return suite;
	}
}
