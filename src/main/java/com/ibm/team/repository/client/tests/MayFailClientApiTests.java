/*
 * A JUnit suite holding just the tests from AllFailingRegressionTests.suite(); suite() returns a
 * new instance for JUnit runners.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.regressions.AllFailingRegressionTests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class MayFailClientApiTests extends TestSuite {
	
	public MayFailClientApiTests() {
		addTest(AllFailingRegressionTests.suite());
	}
	
	public static Test suite() {  
		return new MayFailClientApiTests();
	}
}
