/*
 * Holds JUnit tests for ITeamRepository.ILoginParticipant on top of ApiTestCase, one method per
 * login and logout callback; each only passes a message naming itself to the inherited warnUnimpl
 * and asserts nothing.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the interface ITeamRepository.ILoginParticipant
 * 
 * @see com.ibm.team.repository.client.ITeamRepository.ILoginParticipant
 */
public class ITeamRepository_ILoginParticipantTest extends ApiTestCase
{

	/**
	 * Constructor for ITeamRepository_ILoginParticipantTest.
	 */
	public ITeamRepository_ILoginParticipantTest()
	{
		super();
	}

	public void test_handleLoginLcom_ibm_team_core_client_ITeamRepository() throws Exception
	{
		warnUnimpl("Test test_handleLoginLcom_ibm_team_core_client_ITeamRepository not written");
	}

	public void test_handleLogoutLcom_ibm_team_core_client_ITeamRepository() throws Exception
	{
		warnUnimpl("Test test_handleLogoutLcom_ibm_team_core_client_ITeamRepository not written");
	}

	public static Test suite()
	{
		// Only this class's own test methods go into the suite, which is named after the class so
		// results group under it.
		TestSuite suite = new TestSuite("ITeamRepository_ILoginParticipantTest");
		suite.addTestSuite(ITeamRepository_ILoginParticipantTest.class);		
		return suite;
	}

}
