package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class tests all the methods in the basic class
 * {@link Event}.
 */
public class EventTest extends ApiTestCase {

    /**
     * Test for constructor
     * {@link Event#Event(IEventSource, String)}
     *
     * @throws Exception
     */
    public void test_ConstructorLcom_ibm_team_core_client_util_IEventSourceLjava_lang_String() throws Exception {
        // The suffix names the two constructor parameters, an IEventSource and a String, with
        // package dots as underscores.
        warnUnimpl("Test test_ConstructorLcom_ibm_team_core_client_util_IEventSourceLjava_lang_String not written");
    }

    /**
     * Test method for
     * {@link Event#getCategories()}
     *
     * @throws Exception
     */
    public void test_getCategories() throws Exception {
        warnUnimpl("Test test_getCategories not written");
    }

    /**
     * Test method for
     * {@link Event#getEventSource()}
     *
     * @throws Exception
     */
    public void test_getEventSource() throws Exception {
        warnUnimpl("Test test_getEventSource not written");
    }

    /**
     * Test method for
     * {@link Event#getEventType()}
     *
     * @throws Exception
     */
    public void test_getEventType() throws Exception {
        warnUnimpl("Test test_getEventType not written");
    }

    /**
     * Create a suite of tests
     *
     * @return a test suite
     */
    public static Test suite() {
        // Also runs the tests for the IEvent interface.
        TestSuite suite = new TestSuite("EventTest");
        // Each addTestSuite builds a child suite from that class's public "test" methods under
        // this outer suite's name.
        suite.addTestSuite(EventTest.class);
        suite.addTestSuite(IEventTest.class);
        return suite;
    }
}
