/*
 * Holds one JUnit 3 test for the change listener callback that only reports its own name through
 * warnUnimpl and makes no assertion; suite() runs this class alone.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ISharedItemChangeListenerTest extends ApiTestCase
{


/**
**  test itemsChanged
**  @throws Exception
**/
public void test_itemsChangedLjava_util_List () throws Exception {

        warnUnimpl("Test test_itemsChangedLjava_util_List not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("ISharedItemChangeListenerTest");
    suite.addTestSuite(ISharedItemChangeListenerTest.class);
    return suite;
}


}
