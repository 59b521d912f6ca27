/*
 * Placeholder tests for the IChangeEvent accessors: contributor, description, item, kind, kind
 * name, time and title. Each only calls warnUnimpl and asserts nothing, so each passes whatever
 * the accessor does. suite() adds the IItemHandleTest and IItemTest checks, which are the only
 * tests in the suite that assert anything.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IChangeEvent}
 */
public class IChangeEventTest extends ApiTestCase {
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IChangeEvent#getContributor()
	 */
	public void test_getContributor() throws Exception {
		// Only warnUnimpl runs here; no change event is obtained and nothing is asserted.
		warnUnimpl("Test test_getContributor not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IChangeEvent#getDescription()
	 */
	public void test_getDescription() throws Exception {
		warnUnimpl("Test test_getDescription not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IChangeEvent#getItem()
	 */
	public void test_getItem() throws Exception {
		warnUnimpl("Test test_getItem not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IChangeEvent#getKind()
	 */
	public void test_getKind() throws Exception {
		warnUnimpl("Test test_getKind not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IChangeEvent#getKindName()
	 */
	public void test_getKindName() throws Exception {
		warnUnimpl("Test test_getKindName not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IChangeEvent#getTime()
	 */
	public void test_getTime() throws Exception {
		warnUnimpl("Test test_getTime not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IChangeEvent#getTitle()
	 */
	public void test_getTitle() throws Exception {
		warnUnimpl("Test test_getTitle not written");
	}

	/**
	 * Combines this class's placeholder tests with the IItemHandleTest and IItemTest checks under
	 * the name IChangeEventTest.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite("IChangeEventTest");
		suite.addTestSuite(IChangeEventTest.class);
		suite.addTestSuite(IItemHandleTest.class);
		suite.addTestSuite(IItemTest.class);
		return suite;
	}
}
