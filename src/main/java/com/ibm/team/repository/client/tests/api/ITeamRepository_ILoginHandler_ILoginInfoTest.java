/*
 * Holds JUnit tests for ITeamRepository.ILoginHandler.ILoginInfo on top of ApiTestCase; each of
 * its two test methods only passes a message naming itself to the inherited warnUnimpl, with no
 * assertion.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the interface ITeamRepository.ILoginHandler.ILoginInfo
 * 
 * @see com.ibm.team.repository.client.ITeamRepository.ILoginHandler.ILoginInfo
 */
public class ITeamRepository_ILoginHandler_ILoginInfoTest extends ApiTestCase
{

	/**
	 * Constructor for ITeamRepository_ILoginHandler_ILoginInfoTest.
	 */
	public ITeamRepository_ILoginHandler_ILoginInfoTest()
	{
		super();
	}

	public void test_getPassword() throws Exception
	{
		warnUnimpl("Test test_getPassword not written");
	}

	public void test_getUserId() throws Exception
	{
		warnUnimpl("Test test_getUserId not written");
	}

	public static Test suite()
	{
		// The suite carries the class's simple name and holds only this class's test methods.
		TestSuite suite = new TestSuite("ITeamRepository_ILoginHandler_ILoginInfoTest");
		suite.addTestSuite(ITeamRepository_ILoginHandler_ILoginInfoTest.class);		
		return suite;
	}

}
