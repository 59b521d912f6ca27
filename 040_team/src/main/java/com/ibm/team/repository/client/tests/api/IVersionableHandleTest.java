package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * 
 * IVersionableHandle extends IItemHandle so we must ensure that
 * the optional methods returning an IVersionableHandle still work
 * and do return an IVersionableHandle. Therefore we are re-using
 * the IItemHandle tests here.
 */
public class IVersionableHandleTest extends ApiTestCase
{

	public static Test suite()
	{
		// The suite is made only of IItemHandleTest's cases; this class adds no test methods of
		// its own.
		TestSuite suite = new TestSuite("IVersionableHandleTest");
		suite.addTestSuite(IItemHandleTest.class);
		return suite;
	}

}
