/*
 * Top-level client suite: the continuous tests always run, and the long-running tests run only
 * when that suite has at least one case. The tree is wrapped by TopLevelClientTestSuiteDecorator.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.internal.TopLevelClientTestSuiteDecorator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Add all test suites in this class.
 */
public class AllTests extends TestSuite {
    
	public static Test suite() {
		return TopLevelClientTestSuiteDecorator.decorateTest(new AllTests());
	}
	

	public AllTests() {
	    
	    addTest(AllContinuousTests.suite());
	    
	    Test longRunningTests = AllLongRunningTests.suite();
	    // countTestCases counts leaf tests recursively, so an empty long-running suite is left out
	    // of the tree.
	    if (longRunningTests.countTestCases() > 0) {
	    	addTest(longRunningTests);
        }

	}

}
