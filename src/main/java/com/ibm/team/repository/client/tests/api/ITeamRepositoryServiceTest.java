/*
 * Declares the team repository service operations as JUnit 3 tests, one method per operation, and
 * runs them in a suite of their own. No repository or listener is created; each method only calls
 * warnUnimpl with a message that repeats its own name and makes no assertion, so these tests leave
 * no registered listeners or removed repositories behind.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ITeamRepositoryServiceTest extends ApiTestCase
{


/**
**  test addRepositioryServiceListener
**  @throws Exception
**/
public void test_addRepositioryServiceListenerLcom_ibm_team_core_client_ITeamRepositoryService$IRepositoryServiceListener () throws Exception {

        // The name contains a dollar sign, which is a legal Java identifier character, so JUnit
        // still finds and runs this method.
        warnUnimpl("Test test_addRepositioryServiceListenerLcom_ibm_team_core_client_ITeamRepositoryService$IRepositoryServiceListener not written");
}

/**
**  test getAdapter
**  @throws Exception
**/
public void test_getAdapterLjava_lang_Class () throws Exception {

        // Passes unless warnUnimpl throws.
        warnUnimpl("Test test_getAdapterLjava_lang_Class not written");
}

/**
**  test getTeamRepositories
**  @throws Exception
**/
public void test_getTeamRepositories () throws Exception {

        // The message repeats the method name.
        warnUnimpl("Test test_getTeamRepositories not written");
}

/**
**  test getTeamRepository
**  @throws Exception
**/
public void test_getTeamRepositoryLjava_lang_String () throws Exception {

        warnUnimpl("Test test_getTeamRepositoryLjava_lang_String not written");
}

/**
**  test getUnmanagedRepository
**  @throws Exception
**/
public void test_getUnmanagedRepositoryLjava_lang_String () throws Exception {

        // No repository is looked up or created.
        warnUnimpl("Test test_getUnmanagedRepositoryLjava_lang_String not written");
}

/**
**  test removeRepositioryServiceListener
**  @throws Exception
**/
public void test_removeRepositioryServiceListenerLcom_ibm_team_core_client_ITeamRepositoryService$IRepositoryServiceListener () throws Exception {

        // This method's name also contains a dollar sign and still qualifies as a JUnit 3 test.
        warnUnimpl("Test test_removeRepositioryServiceListenerLcom_ibm_team_core_client_ITeamRepositoryService$IRepositoryServiceListener not written");
}

/**
**  test removeRepository
**  @throws Exception
**/
public void test_removeRepositoryLcom_ibm_team_core_client_ITeamRepository () throws Exception {

        // No repository is removed, so later tests see the service unchanged.
        warnUnimpl("Test test_removeRepositoryLcom_ibm_team_core_client_ITeamRepository not written");
}


public static Test suite() {
    final TestSuite suite = new TestSuite("ITeamRepositoryServiceTest");
    suite.addTestSuite(ITeamRepositoryServiceTest.class);
    return suite;
}


}
