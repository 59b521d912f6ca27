/*
 * Declares JUnit 3 tests for the two repository monitor notifications. Each test only calls
 * warnUnimpl with its own full name and makes no assertion, and suite() runs this class on its
 * own.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IRepositoryMonitorTest extends ApiTestCase
{


/**
**  test notifyNewOperation
**  @throws Exception
**/
public void test_notifyNewOperationLcom_ibm_team_core_client_IRepositoryOperation () throws Exception {

        // No operation object is built here, so nothing is passed to a monitor.
        warnUnimpl("Test test_notifyNewOperationLcom_ibm_team_core_client_IRepositoryOperation not written");
}

/**
**  test notifyOperationProgress
**  @throws Exception
**/
public void test_notifyOperationProgressLcom_ibm_team_core_client_IRepositoryOperation () throws Exception {

        // The message text is a literal and does not follow renames of the method.
        warnUnimpl("Test test_notifyOperationProgressLcom_ibm_team_core_client_IRepositoryOperation not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("IRepositoryMonitorTest");
    suite.addTestSuite(IRepositoryMonitorTest.class);
    return suite;
}


}
