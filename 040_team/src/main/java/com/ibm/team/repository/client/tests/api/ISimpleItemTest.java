/*
 * Builds a suite for simple items that runs IItemHandleTest and then IItemTest, with no test
 * methods declared here.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ISimpleItemTest extends ApiTestCase
{


public static Test suite() {
    final TestSuite suite = new TestSuite("ISimpleItemTest");
    suite.addTestSuite(IItemHandleTest.class);
    suite.addTestSuite(IItemTest.class);
    return suite;
}


}
