/*
 * Placeholder tests for IClientLibraryContext's service-interface lookup and teamRepository().
 * Both only call warnUnimpl and assert nothing. suite() runs just this class, with no source and
 * no item-handle checks attached.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IClientLibraryContext}
 */
public class IClientLibraryContextTest extends ApiTestCase {
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.client.IClientLibraryContext#getServiceInterface(java.lang.Class)
	 */
	public void test_getServiceInterfaceLjava_lang_Class() throws Exception {
		// No client library context is obtained in this class, so getSource() and
		// getCurrentRepository() are not used.
		warnUnimpl("Test test_getServiceInterfaceLjava_lang_Class not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.client.IClientLibraryContext#teamRepository()
	 */
	public void test_teamRepository() throws Exception {
		warnUnimpl("Test test_teamRepository not written");
	}

	public static Test suite() {
		TestSuite suite = new TestSuite("IClientLibraryContextTest");
		suite.addTestSuite(IClientLibraryContextTest.class);
		return suite;
	}
}
