/*
 * Declares the reconcile report getters to be covered as JUnit 3 tests, each of which only calls
 * warnUnimpl with its own name and asserts nothing. suite() runs only these five methods and adds
 * no other test class.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IReconcileReportTest extends ApiTestCase
{


/**
**  test getBase
**  @throws Exception
**/
public void test_getBase () throws Exception {

        // No report object is fetched or built, so every method here passes unless warnUnimpl
        // throws.
        warnUnimpl("Test test_getBase not written");
}

/**
**  test getIncoming
**  @throws Exception
**/
public void test_getIncoming () throws Exception {

        warnUnimpl("Test test_getIncoming not written");
}

/**
**  test getKind
**  @throws Exception
**/
public void test_getKind () throws Exception {

        warnUnimpl("Test test_getKind not written");
}

/**
**  test getMergeResult
**  @throws Exception
**/
public void test_getMergeResult () throws Exception {

        // The message repeats this method's name exactly.
        warnUnimpl("Test test_getMergeResult not written");
}

/**
**  test getOutgoing
**  @throws Exception
**/
public void test_getOutgoing () throws Exception {

        warnUnimpl("Test test_getOutgoing not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("IReconcileReportTest");
    suite.addTestSuite(IReconcileReportTest.class);
    return suite;
}


}
