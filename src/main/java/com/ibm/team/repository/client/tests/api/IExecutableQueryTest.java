/*
 * Placeholder tests for IExecutableQuery's parameter-type list and its EJBQL query string getter
 * and setter. Each only calls warnUnimpl and asserts nothing, so query construction is not
 * checked. suite() runs just this class, with no source and no item-handle checks attached.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IExecutableQuery}
 */
public class IExecutableQueryTest extends ApiTestCase {
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IExecutableQuery#addParameterType(java.lang.String)
	 */
	public void test_addParameterTypeLjava_lang_String() throws Exception {
		// No query object is built here; the name encodes the single String parameter of
		// addParameterType.
		warnUnimpl("Test test_addParameterTypeLjava_lang_String not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IExecutableQuery#getEjbqlQueryString()
	 */
	public void test_getEjbqlQueryString() throws Exception {
		warnUnimpl("Test test_getEjbqlQueryString not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IExecutableQuery#getParameterTypesIterator()
	 */
	public void test_getParameterTypesIterator() throws Exception {
		warnUnimpl("Test test_getParameterTypesIterator not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IExecutableQuery#setEjbqlQueryString(java.lang.String)
	 */
	public void test_setEjbqlQueryStringLjava_lang_String() throws Exception {
		warnUnimpl("Test test_setEjbqlQueryStringLjava_lang_String not written");
	}

	public static Test suite() {
		TestSuite suite = new TestSuite("IExecutableQueryTest");
		suite.addTestSuite(IExecutableQueryTest.class);
		return suite;
	}
}
