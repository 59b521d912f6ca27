/*
 * Groups five model test classes into one JUnit 3 suite that a runner builds through suite(); the
 * classes are added in the order listed.
 */
package com.ibm.team.repository.client.tests.models;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllLogTests extends TestSuite {

	public AllLogTests() {
		addTestSuite(TestSimpleItem.class);
		addTestSuite(TestProblem.class);
		
		addTestSuite(TestSimpleVertical.class);
		addTestSuite(TestSimpleVerticalReads.class);
		

		addTestSuite(TestItemInheritance.class);
		
		
	}
	
	public static Test suite() {
		return new AllLogTests();
	}

	
	
}
