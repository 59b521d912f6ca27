/*
 * Holds a JUnit test for the ItemNotFoundException constructor on top of ApiTestCase; the method
 * only passes a message naming itself to the inherited warnUnimpl, and suite() wraps it in a suite
 * named after the class.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the class ItemNotFoundException
 * 
 * @see com.ibm.team.repository.client.ItemNotFoundException
 */
public class ItemNotFoundExceptionTest extends ApiTestCase
{

	/**
	 * Constructor for ItemNotFoundExceptionTest.
	 */
	public ItemNotFoundExceptionTest()
	{
		super();
	}

	public void test_ConstructorLcom_ibm_team_core_client_ITeamRepository() throws Exception
	{
		warnUnimpl("Test test_ConstructorLcom_ibm_team_core_client_ITeamRepository not written");
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("ItemNotFoundExceptionTest");
		suite.addTestSuite(ItemNotFoundExceptionTest.class);		
		return suite;
	}

}
