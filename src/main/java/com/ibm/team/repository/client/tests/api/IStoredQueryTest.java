/*
 * Declares the stored query accessors as JUnit 3 tests and runs them after IExecutableQueryTest in
 * one suite. Each method here only calls warnUnimpl with its own name and asserts nothing.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IStoredQueryTest extends ApiTestCase
{


/**
**  test getDescription
**  @throws Exception
**/
public void test_getDescription () throws Exception {

        // No stored query is fetched, so none of these tests depends on a source.
        warnUnimpl("Test test_getDescription not written");
}

/**
**  test getDisplayableName
**  @throws Exception
**/
public void test_getDisplayableName () throws Exception {

        warnUnimpl("Test test_getDisplayableName not written");
}

/**
**  test getOwner
**  @throws Exception
**/
public void test_getOwner () throws Exception {

        warnUnimpl("Test test_getOwner not written");
}

/**
**  test getUniqueIdentifier
**  @throws Exception
**/
public void test_getUniqueIdentifier () throws Exception {

        warnUnimpl("Test test_getUniqueIdentifier not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("IStoredQueryTest");
    // IExecutableQueryTest is added first, so its tests run before the four methods of this class.
    suite.addTestSuite(IExecutableQueryTest.class);
    suite.addTestSuite(IStoredQueryTest.class);
    return suite;
}


}
