/*
 * Builds a suite for stored query handles that reuses IItemHandleTest alone and declares no extra
 * test methods.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IStoredQueryHandleTest extends ApiTestCase
{


public static Test suite() {
    final TestSuite suite = new TestSuite("IStoredQueryHandleTest");
    suite.addTestSuite(IItemHandleTest.class);
    return suite;
}


}
