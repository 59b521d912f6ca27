/*
 * Declares the item type methods to be covered as JUnit 3 tests and runs them in a suite of their
 * own. Each method only calls warnUnimpl with a message that repeats its name and makes no
 * assertion, so the suite's outcome depends on what warnUnimpl does.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IItemTypeTest extends ApiTestCase
{


/**
**  test equals
**  @throws Exception
**/
public void test_equalsLjava_lang_Object () throws Exception {

        warnUnimpl("Test test_equalsLjava_lang_Object not written");
}

/**
**  test getAdapter
**  @throws Exception
**/
public void test_getAdapterLjava_lang_Class () throws Exception {

        // The message repeats the method name, suffix included.
        warnUnimpl("Test test_getAdapterLjava_lang_Class not written");
}

/**
**  test getName
**  @throws Exception
**/
public void test_getName () throws Exception {

        warnUnimpl("Test test_getName not written");
}

/**
**  test getNamespaceURI
**  @throws Exception
**/
public void test_getNamespaceURI () throws Exception {

        warnUnimpl("Test test_getNamespaceURI not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("IItemTypeTest");
    // No other test class is added, so only the four methods above run.
    suite.addTestSuite(IItemTypeTest.class);
    return suite;
}


}
