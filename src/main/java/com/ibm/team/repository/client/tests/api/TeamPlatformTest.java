/*
 * Holds JUnit tests for TeamPlatform on top of ApiTestCase, covering getTeamRepositoryService,
 * startup and shutdown; each only passes a message naming itself to the inherited warnUnimpl, and
 * suite() wraps them in a suite named after the class.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the class TeamPlatform
 * 
 * @see com.ibm.team.repository.client.TeamPlatform
 */
public class TeamPlatformTest extends ApiTestCase
{

	/**
	 * Constructor for TeamPlatformTest.
	 */
	public TeamPlatformTest()
	{
		super();
	}

	public void test_getTeamRepositoryService() throws Exception
	{
		warnUnimpl("Test test_getTeamRepositoryService not written");
	}

	public void test_shutdown() throws Exception
	{
		warnUnimpl("Test test_shutdown not written");
	}

	public void test_startup() throws Exception
	{
		warnUnimpl("Test test_startup not written");
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("TeamPlatformTest");
		suite.addTestSuite(TeamPlatformTest.class);		
		return suite;
	}

}
