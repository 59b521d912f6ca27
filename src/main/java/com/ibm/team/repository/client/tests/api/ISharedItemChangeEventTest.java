/*
 * Declares the shared item change event accessors as JUnit 3 tests and runs them after IEventTest
 * in one suite. Each method only calls warnUnimpl with its own name and asserts nothing, so the
 * outcome depends on IEventTest and on warnUnimpl.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ISharedItemChangeEventTest extends ApiTestCase
{


/**
**  test getAfterState
**  @throws Exception
**/
public void test_getAfterState () throws Exception {

        // No event is created, so no before or after state is checked here.
        warnUnimpl("Test test_getAfterState not written");
}

/**
**  test getBeforeState
**  @throws Exception
**/
public void test_getBeforeState () throws Exception {

        warnUnimpl("Test test_getBeforeState not written");
}

/**
**  test getDelta
**  @throws Exception
**/
public void test_getDelta () throws Exception {

        warnUnimpl("Test test_getDelta not written");
}

/**
**  test getItemManager
**  @throws Exception
**/
public void test_getItemManager () throws Exception {

        warnUnimpl("Test test_getItemManager not written");
}

/**
**  test getSharedItem
**  @throws Exception
**/
public void test_getSharedItem () throws Exception {

        warnUnimpl("Test test_getSharedItem not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("ISharedItemChangeEventTest");
    // IEventTest is added first, so its tests run ahead of the accessor tests below.
    suite.addTestSuite(IEventTest.class);
    suite.addTestSuite(ISharedItemChangeEventTest.class);
    return suite;
}


}
