/*
 * Holds JUnit tests for ProgressMonitorAdapter on top of ApiTestCase, covering its constructor and
 * two notify methods; each only passes a message naming itself to the inherited warnUnimpl, and
 * suite() also pulls in a second test class.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the class ProgressMonitorAdapter
 * 
 * @see com.ibm.team.repository.client.ProgressMonitorAdapter
 */
public class ProgressMonitorAdapterTest extends ApiTestCase
{

	/**
	 * Constructor for ProgressMonitorAdapterTest.
	 */
	public ProgressMonitorAdapterTest()
	{
		super();
	}

	public void test_ConstructorLorg_eclipse_core_runtime_IProgressMonitor() throws Exception
	{
		warnUnimpl("Test test_ConstructorLorg_eclipse_core_runtime_IProgressMonitor not written");
	}

	public void test_notifyNewOperationLcom_ibm_team_core_client_IRepositoryOperation() throws Exception
	{
		warnUnimpl("Test test_notifyNewOperationLcom_ibm_team_core_client_IRepositoryOperation not written");
	}

	public void test_notifyOperationProgressLcom_ibm_team_core_client_IRepositoryOperation() throws Exception
	{
		warnUnimpl("Test test_notifyOperationProgressLcom_ibm_team_core_client_IRepositoryOperation not written");
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("ProgressMonitorAdapterTest");
		// IRepositoryMonitorTest is added first, so its tests run as part of this suite ahead of
		// this class's own methods.
		suite.addTestSuite(IRepositoryMonitorTest.class);
		suite.addTestSuite(ProgressMonitorAdapterTest.class);		
		return suite;
	}

}
