package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for class ClientLibrary
 */
public class ClientLibraryTest extends ApiTestCase {

    /**
     * Test method for the ClientLibrary constructor
     *
     * @throws Exception
     */
    public void test_Constructor() throws Exception {
        // This test body makes no assertion; its outcome rests only on warnUnimpl.
        warnUnimpl("Test test_Constructor not written");
    }

    /**
     * Test method for
     * ClientLibrary#getClientInterface(com.ibm.team.core.client.util.IClientLibraryContext)
     *
     * @throws Exception
     */
    public void test_getClientInterfaceLcom_ibm_team_core_client_util_IClientLibraryContext() throws Exception {
        warnUnimpl("Test test_getClientInterfaceLcom_ibm_team_core_client_util_IClientLibraryContext not written");
    }

    /**
     * Create a suite of tests
     *
     * @return a test suite
     */
    public static Test suite() {
        // TestSuite(Class) gathers every public no-argument method whose name starts with "test",
        // so renaming a method away from that prefix drops it.
        TestSuite suite = new TestSuite(ClientLibraryTest.class);
        return suite;
    }
}
