/*
 * Declares JUnit 3 tests for the two repository service listener callbacks and runs them in a
 * suite of their own. Each test only calls warnUnimpl with its own full name and asserts nothing,
 * so no listener is registered.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ITeamRepositoryService_IRepositoryServiceListenerTest extends ApiTestCase
{


/**
**  test addedRepository
**  @throws Exception
**/
public void test_addedRepositoryLcom_ibm_team_core_client_ITeamRepository () throws Exception {

        // Passes unless warnUnimpl throws.
        warnUnimpl("Test test_addedRepositoryLcom_ibm_team_core_client_ITeamRepository not written");
}

/**
**  test removedRepository
**  @throws Exception
**/
public void test_removedRepositoryLcom_ibm_team_core_client_ITeamRepository () throws Exception {

        // The message is a literal that repeats this method's name.
        warnUnimpl("Test test_removedRepositoryLcom_ibm_team_core_client_ITeamRepository not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("ITeamRepositoryService_IRepositoryServiceListenerTest");
    suite.addTestSuite(ITeamRepositoryService_IRepositoryServiceListenerTest.class);
    return suite;
}


}
