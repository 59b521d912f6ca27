package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class tests all the methods in the interface class
 * {@link IAuditableHistory}.
 */
public class IAuditableHistoryTest extends ApiTestCase {

    /**
     * Test method for
     * {@link IAuditableHistory#current()}
     *
     * @throws Exception
     */
    public void test_current() throws Exception {
        // Each method here covers one IAuditableHistory member with no parameters, so its name has
        // no type suffix, and it makes no assertion.
        warnUnimpl("Test test_current not written");
    }

    /**
     * Test method for
     * {@link IAuditableHistory#deleted()}
     *
     * @throws Exception
     */
    public void test_deleted() throws Exception {
        warnUnimpl("Test test_deleted not written");
    }

    /**
     * Test method for
     * {@link IAuditableHistory#previousCurrents()}
     *
     * @throws Exception
     */
    public void test_previousCurrents() throws Exception {
        warnUnimpl("Test test_previousCurrents not written");
    }

    /**
     * Create a suite of tests
     *
     * @return a test suite
     */
    public static Test suite() {
        // The name passed here is what runners show for this suite. Methods are collected by
        // addTestSuite from the "test" prefix.
        TestSuite suite = new TestSuite("IAuditableHistoryTest"); //$NON-NLS-1$
        suite.addTestSuite(IAuditableHistoryTest.class);
        return suite;
    }
}
