/*
 * Declares the repository operation queries and the cancel setter as JUnit 3 tests, run in a suite
 * of their own. No operation is created or observed; each method only calls warnUnimpl with its
 * own name, so no state carries over from one test to the next.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IRepositoryOperationTest extends ApiTestCase
{


/**
**  test getDescription
**  @throws Exception
**/
public void test_getDescription () throws Exception {

        warnUnimpl("Test test_getDescription not written");
}

/**
**  test isCancelRequested
**  @throws Exception
**/
public void test_isCancelRequested () throws Exception {

        // Passes unless warnUnimpl throws.
        warnUnimpl("Test test_isCancelRequested not written");
}

/**
**  test isCanceled
**  @throws Exception
**/
public void test_isCanceled () throws Exception {

        warnUnimpl("Test test_isCanceled not written");
}

/**
**  test isComplete
**  @throws Exception
**/
public void test_isComplete () throws Exception {

        warnUnimpl("Test test_isComplete not written");
}

/**
**  test percentComplete
**  @throws Exception
**/
public void test_percentComplete () throws Exception {

        warnUnimpl("Test test_percentComplete not written");
}

/**
**  test setCanceled
**  @throws Exception
**/
public void test_setCanceledZ () throws Exception {

        // No cancel flag is set, so the later tests in this class see no change from this one.
        warnUnimpl("Test test_setCanceledZ not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("IRepositoryOperationTest");
    // Only this class's six methods are added to the suite.
    suite.addTestSuite(IRepositoryOperationTest.class);
    return suite;
}


}
