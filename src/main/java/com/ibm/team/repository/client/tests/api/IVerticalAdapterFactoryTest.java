/*
 * Holds JUnit tests for IVerticalAdapterFactory on top of ApiTestCase, one method each for adapt
 * and isFactoryFor; both only pass a message naming themselves to the inherited warnUnimpl, and
 * suite() wraps them in a suite named after the class.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the interface IVerticalAdapterFactory
 * 
 * @see com.ibm.team.repository.client.IVerticalAdapterFactory
 */
public class IVerticalAdapterFactoryTest extends ApiTestCase
{

	/**
	 * Constructor for IVerticalAdapterFactoryTest.
	 */
	public IVerticalAdapterFactoryTest()
	{
		super();
	}

	public void test_adaptLjava_lang_ObjectLjava_lang_Class() throws Exception
	{
		warnUnimpl("Test test_adaptLjava_lang_ObjectLjava_lang_Class not written");
	}

	public void test_isFactoryForLjava_lang_ObjectLjava_lang_Class() throws Exception
	{
		warnUnimpl("Test test_isFactoryForLjava_lang_ObjectLjava_lang_Class not written");
	}

	public static Test suite()
	{
		TestSuite suite = new TestSuite("IVerticalAdapterFactoryTest");
		suite.addTestSuite(IVerticalAdapterFactoryTest.class);		
		return suite;
	}

}
