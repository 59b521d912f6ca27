/*
 * Holds JUnit tests for ITeamRepository.ILoginHandler on top of ApiTestCase; its one test method
 * only hands a message to the inherited warnUnimpl and makes no assertion, and suite() wraps the
 * class's test methods in a suite named after the class.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the interface ITeamRepository.ILoginHandler
 * 
 * @see com.ibm.team.repository.client.ITeamRepository.ILoginHandler
 */
public class ITeamRepository_ILoginHandlerTest extends ApiTestCase
{

	/**
	 * Constructor for ITeamRepository_ILoginHandlerTest.
	 */
	public ITeamRepository_ILoginHandlerTest()
	{
		super();
	}

	public void test_challengeLcom_ibm_team_core_client_ITeamRepository() throws Exception
	{
		warnUnimpl("Test test_challengeLcom_ibm_team_core_client_ITeamRepository not written");
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("ITeamRepository_ILoginHandlerTest");
		suite.addTestSuite(ITeamRepository_ILoginHandlerTest.class);		
		return suite;
	}

}
