package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/** 
 * Tests for ThreadCheck.
 */
public class ThreadCheckTest extends ApiTestCase {

	/**
	 * Tests ThreadCheck.checkLongOpsAllowed().
	 */
	public void test_checkLongOpsAllowed() throws Exception {
		// TODO This test needs a real implementation
		warnUnimpl("Test test_checkLongOpsAllowed not written"); //$NON-NLS-1$
	}

	/**
	 * Tests ThreadCheck.longOpsProhibited().
	 */
	public void test_longOpsProhibited() throws Exception {
		// TODO This test needs a real implementation
		warnUnimpl("Test test_longOpsProhibited not written"); //$NON-NLS-1$
	}

	/**
	 * Tests ThreadCheck.prohibitLongOps().
	 */
	public void test_prohibitLongOps() throws Exception {
		// TODO This test needs a real implementation
		warnUnimpl("Test test_prohibitLongOps not written"); //$NON-NLS-1$
	}

	/**
	 * Tests ThreadCheck.throwExceptionOnServerOp(boolean).
	 */
	public void test_throwExceptionOnServerOpZ() throws Exception {
		// TODO This test needs a real implementation
		warnUnimpl("Test test_throwExceptionOnServerOpZ not written"); //$NON-NLS-1$
	}

	/**
	 * Returns a test suite containing the suite of tests for ThreadCheck.
	 * @return the test suite
	 */
	public static Test suite() {
		// addTestSuite collects every public no-argument method whose name starts with "test", so
		// the placeholder methods above run as well.
		TestSuite suite = new TestSuite("ThreadCheckTest"); //$NON-NLS-1$
		suite.addTestSuite(ThreadCheckTest.class);
		return suite;
	}

}
