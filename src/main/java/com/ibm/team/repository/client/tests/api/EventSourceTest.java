package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class tests all the methods in the basic class
 * {@link EventSource}.
 */
public class EventSourceTest extends ApiTestCase {

    /**
     * Test for constructor
     * {@link EventSource#EventSource()}
     *
     * @throws Exception
     */
    public void test_Constructor() throws Exception {
        // This test and the others below make no assertion; what they report is left to
        // warnUnimpl.
        warnUnimpl("Test test_Constructor not written");
    }

    /**
     * Test for constructor
     * {@link EventSource#EventSource(EventSource)}
     */
    public void test_ConstructorLcom_ibm_team_core_client_util_EventSource() throws Exception {
        // The name suffix encodes the parameter types: "L" followed by the qualified class name
        // with dots as underscores, here com.ibm.team.core.client.util.EventSource.
        warnUnimpl("Test test_ConstructorLcom_ibm_team_core_client_util_EventSource not written");
    }

    /**
     * Test method for
     * {@link EventSource#acquire()}
     *
     * @throws Exception
     */
    public void test_acquire() throws Exception {
        warnUnimpl("Test test_acquire not written");
    }

    /**
     * Test method for
     * {@link EventSource#addGenericListener(java.lang.Object, com.ibm.team.core.client.util.IListener)}
     *
     * @throws Exception
     */
    public void test_addGenericListenerLjava_lang_ObjectLcom_ibm_team_core_client_util_IListener() throws Exception {
        // Two parameters are encoded back to back: an Object, then an IListener.
        warnUnimpl("Test test_addGenericListenerLjava_lang_ObjectLcom_ibm_team_core_client_util_IListener not written");
    }

    /**
     * Test method for
     * {@link EventSource#addTypedListener(java.lang.Object, java.lang.Object)}
     *
     * @throws Exception
     */
    public void test_addTypedListenerLjava_lang_ObjectLjava_lang_Object() throws Exception {
        warnUnimpl("Test test_addTypedListenerLjava_lang_ObjectLjava_lang_Object not written");
    }

    /**
     * Test method for
     * {@link EventSource#getInternalData()}
     *
     * @throws Exception
     */
    public void test_getInternalData() throws Exception {
        warnUnimpl("Test test_getInternalData not written");
    }

    /**
     * Test method for
     * {@link EventSource#purgeGenericListener(com.ibm.team.core.client.util.IListener)}
     *
     * @throws Exception
     */
    public void test_purgeGenericListenerLcom_ibm_team_core_client_util_IListener() throws Exception {
        warnUnimpl("Test test_purgeGenericListenerLcom_ibm_team_core_client_util_IListener not written");
    }

    /**
     * Test method for
     * {@link EventSource#purgeTypedListener(java.lang.Object)}
     *
     * @throws Exception
     */
    public void test_purgeTypedListenerLjava_lang_Object() throws Exception {
        warnUnimpl("Test test_purgeTypedListenerLjava_lang_Object not written");
    }

    /**
     * Test method for
     * {@link EventSource#queueEvent(java.lang.Object)}
     *
     * @throws Exception
     */
    public void test_queueEventLjava_lang_Object() throws Exception {
        warnUnimpl("Test test_queueEventLjava_lang_Object not written");
    }

    /**
     * Test method for
     * {@link EventSource#release()}
     *
     * @throws Exception
     */
    public void test_release() throws Exception {
        warnUnimpl("Test test_release not written");
    }

    /**
     * Test method for
     * {@link EventSource#removeGenericListener(java.lang.Object, com.ibm.team.core.client.util.IListener)}
     *
     * @throws Exception
     */
    public void test_removeGenericListenerLjava_lang_ObjectLcom_ibm_team_core_client_util_IListener() throws Exception {
        warnUnimpl("Test test_removeGenericListenerLjava_lang_ObjectLcom_ibm_team_core_client_util_IListener not written");
    }

    /**
     * Test method for
     * {@link EventSource#removeTypedListener(java.lang.Object, java.lang.Object)}
     *
     * @throws Exception
     */
    public void test_removeTypedListenerLjava_lang_ObjectLjava_lang_Object() throws Exception {
        warnUnimpl("Test test_removeTypedListenerLjava_lang_ObjectLjava_lang_Object not written");
    }

    /**
     * Create a suite of tests
     *
     * @return a test suite
     */
    public static Test suite() {
        // Also runs the tests for the IEventSource interface.
        TestSuite suite = new TestSuite("EventSourceTest"); //$NON-NLS-1$
        // addTestSuite(Class) wraps each class in its own child suite of "test" methods. The
        // "EventSourceTest" name labels the outer suite in runner output.
        suite.addTestSuite(EventSourceTest.class);
        suite.addTestSuite(IEventSourceTest.class);
        return suite;
    }
}
