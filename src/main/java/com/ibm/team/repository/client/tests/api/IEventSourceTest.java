/*
 * Placeholder tests for IEventSource's generic listener methods: adding, removing and purging a
 * listener. Each only calls warnUnimpl and asserts nothing, so listener registration is not
 * checked. suite() runs just this class, with no source and no item-handle checks attached.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IEventSource}
 */
public class IEventSourceTest extends ApiTestCase {
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IEventSource#addGenericListener(java.lang.Object, com.ibm.team.core.IListener)
	 */
	public void test_addGenericListenerLjava_lang_ObjectLcom_ibm_team_core_client_util_IListener() throws Exception {
		// The long names encode each listener method's parameter types; no event source or
		// listener is created here.
		warnUnimpl("Test test_addGenericListenerLjava_lang_ObjectLcom_ibm_team_core_client_util_IListener not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IEventSource#purgeGenericListener(com.ibm.team.core.IListener)
	 */
	public void test_purgeGenericListenerLcom_ibm_team_core_client_util_IListener() throws Exception {
		warnUnimpl("Test test_purgeGenericListenerLcom_ibm_team_core_client_util_IListener not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IEventSource#removeGenericListener(java.lang.Object, com.ibm.team.core.IListener)
	 */
	public void test_removeGenericListenerLjava_lang_ObjectLcom_ibm_team_core_client_util_IListener() throws Exception {
		warnUnimpl("Test test_removeGenericListenerLjava_lang_ObjectLcom_ibm_team_core_client_util_IListener not written");
	}

	public static Test suite() {
		TestSuite suite = new TestSuite("IEventSourceTest");
		suite.addTestSuite(IEventSourceTest.class);
		return suite;
	}
}
