package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * 
 * IVersionable extends IItem so we must ensure that
 * the optional methods returning an IVersionableHandle still work
 * and do return an IVersionableHandle. Therefore we are re-using
 * the IItemHandle and IItem tests here.
 */
public class IVersionableTest extends ApiTestCase
{

	public static Test suite()
	{
		// The suite is made only of the item handle and item cases, in that order; this class adds
		// none of its own.
		TestSuite suite = new TestSuite("IVersionableTest");
		suite.addTestSuite(IItemHandleTest.class);
		suite.addTestSuite(IItemTest.class);
		return suite;
	}

}
