/*
 * Holds two placeholder tests for the contributor email accessors, which only call warnUnimpl.
 * suite() is where contributors are actually exercised. It groups the IAuditable, IItemHandle and
 * IItem tests and attaches a Source that creates a contributor with
 * IContributor.ITEM_TYPE.createItem().
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;
import com.ibm.team.repository.client.tests.tools.Source;
import com.ibm.team.repository.common.IContributor;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IContributor}
 */
public class IContributorTest extends ApiTestCase {
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IContributor#getEmailAddress()
	 */
	public void test_getEmailAddress() throws Exception {
		warnUnimpl("Test test_getEmailAddress not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IContributor#setEmailAddress(java.lang.String)
	 */
	public void test_setEmailAddressLjava_lang_String() throws Exception {
		warnUnimpl("Test test_setEmailAddressLjava_lang_String not written");
	}

	public static Test suite() {
		TestSuite suite = new TestSuite("IContributorTest");
		suite.addTestSuite(IAuditableTest.class);
		suite.addTestSuite(IContributorTest.class);
		suite.addTestSuite(IItemHandleTest.class);
		suite.addTestSuite(IItemTest.class);
		// The anonymous Source is built around the suite. Its createSource() returns a newly
		// created contributor, which test_getWorkingCopy shows is a new working copy with an item
		// ID.
		new Source(suite) {
			@Override
			public Object createSource() throws Exception {
				return IContributor.ITEM_TYPE.createItem();
			}
		};
		return suite;
	}
}
