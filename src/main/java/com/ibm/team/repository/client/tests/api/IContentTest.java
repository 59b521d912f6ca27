/*
 * Placeholder tests for the IContent accessors: character encoding, checksum, content ID, length
 * and content type. Each only calls warnUnimpl, so the tests pass without touching any content
 * object. suite() runs just this class; unlike the item suites it adds no item-handle checks and
 * attaches no source.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for the API interface {@link IContent}
 */
public class IContentTest extends ApiTestCase {
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IContent#getCharacterEncoding()
	 */
	public void test_getCharacterEncoding() throws Exception {
		// No IContent instance is obtained anywhere in this class, so neither getSource() nor a
		// repository connection is used.
		warnUnimpl("Test test_getCharacterEncoding not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IContent#getChecksum()
	 */
	public void test_getChecksum() throws Exception {
		warnUnimpl("Test test_getChecksum not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IContent#getContentId()
	 */
	public void test_getContentId() throws Exception {
		warnUnimpl("Test test_getContentId not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IContent#getContentLength()
	 */
	public void test_getContentLength() throws Exception {
		warnUnimpl("Test test_getContentLength not written");
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.IContent#getContentType()
	 */
	public void test_getContentType() throws Exception {
		warnUnimpl("Test test_getContentType not written");
	}

	public static Test suite() {
		TestSuite suite = new TestSuite("IContentTest");
		suite.addTestSuite(IContentTest.class);
		return suite;
	}
}
