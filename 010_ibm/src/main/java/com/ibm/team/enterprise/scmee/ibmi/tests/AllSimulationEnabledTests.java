/*
 * Gathers this package's simulation-enabled test classes into one JUnit 3 suite, in the order they
 * are added, and returns it from suite() for a JUnit runner to execute.
 */
package com.ibm.team.enterprise.scmee.ibmi.tests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllSimulationEnabledTests {

	public static Test suite(){
		TestSuite suite = new TestSuite("All Simulation enabled tests for com.ibm.team.enterprise.scmee.ibmi"); //$NON-NLS-1$
		//$JUnit-BEGIN$
		suite.addTestSuite(AroundTheWorldTour.class);
		suite.addTestSuite(LoadPermissionsTest.class);
		suite.addTestSuite(UpdatePermissionsTest.class);
		suite.addTestSuite(LoadDeletedContentTests.class);
		suite.addTestSuite(LoadTests.class);
		suite.addTestSuite(IBMiFileStorageTests.class);
		suite.addTestSuite(IBMiMemberInputStreamTests.class);
		suite.addTestSuite(EmptySISOSequenceTests.class);
		// $JUnit-END$
		return suite;
	}
}
