/*
 * Builds a suite for repository root handles that runs only the IItemHandleTest checks; this class
 * declares no test methods of its own.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IRepositoryRootHandleTest extends ApiTestCase
{


public static Test suite() {
    final TestSuite suite = new TestSuite("IRepositoryRootHandleTest");
    suite.addTestSuite(IItemHandleTest.class);
    return suite;
}


}
