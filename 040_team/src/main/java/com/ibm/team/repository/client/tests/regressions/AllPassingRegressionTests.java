/*
 * Groups the regression test classes HistoryReferencesTest and UnicodeTest into one JUnit 3 suite
 * that runners can pick up through suite().
 */
package com.ibm.team.repository.client.tests.regressions;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllPassingRegressionTests extends TestSuite {

	public AllPassingRegressionTests() {
		addTestSuite(HistoryReferencesTest.class);
		addTestSuite(UnicodeTest.class);
	}
		
	public static Test suite() {
		return new AllPassingRegressionTests();
	}
	
}
