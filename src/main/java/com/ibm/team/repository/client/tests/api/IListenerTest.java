/*
 * Holds one JUnit 3 test for listener event handling that only reports its own name through
 * warnUnimpl and makes no assertion; suite() runs this class alone.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IListenerTest extends ApiTestCase
{


/**
**  test handleEvents
**  @throws Exception
**/
public void test_handleEventsLjava_util_List () throws Exception {

        warnUnimpl("Test test_handleEventsLjava_util_List not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("IListenerTest");
    suite.addTestSuite(IListenerTest.class);
    return suite;
}


}
