package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class tests all the methods in the interface class
 * {@link IItemHandle}.
 */
public class IAuditableHandleTest extends ApiTestCase {

    /**
     * Create a suite of tests
     *
     * @return a test suite
     */
    public static Test suite() {
        TestSuite suite = new TestSuite("IAuditableHandleTest"); //$NON-NLS-1$
        // This suite runs the IItemHandleTest methods; this class declares no test methods of its
        // own.
        suite.addTestSuite(IItemHandleTest.class);
        return suite;
    }
}
