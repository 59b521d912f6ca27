/*
 * Builds one JUnit 3 suite that gathers the file agent's simulation-enabled test classes plus a
 * nested USS suite, so a runner can run them all through one call to suite(). Each class is added
 * with addTestSuite, which creates a test for each of its test methods, and the suites run in the
 * order they are added.
 */
package com.ibm.teamz.fileagent.tests.client;

import com.ibm.teamz.fileagent.tests.client.operations.AcceptDeletedContentTests;
import com.ibm.teamz.fileagent.tests.client.operations.AcceptTests;
import com.ibm.teamz.fileagent.tests.client.operations.AroundTheWorldTour;
import com.ibm.teamz.fileagent.tests.client.operations.CommitTests;
import com.ibm.teamz.fileagent.tests.client.operations.LoadDeletedContentTests;
import com.ibm.teamz.fileagent.tests.client.operations.LoadFileTests;
import com.ibm.teamz.fileagent.tests.client.operations.LoadXMLTests;
import com.ibm.teamz.fileagent.tests.client.operations.MegaSimpleLoadTest;
import com.ibm.teamz.fileagent.tests.client.operations.MoveTests;
import com.ibm.teamz.fileagent.tests.client.operations.RebuildMetaDataTests;
import com.ibm.teamz.fileagent.tests.client.operations.SimpleLoadTest;
import com.ibm.teamz.fileagent.tests.client.operations.UndoTests;
import com.ibm.teamz.fileagent.tests.client.operations.VolumeTests;
import com.ibm.teamz.fileagent.tests.client.operations.ZFileInterfaceTests;
import com.ibm.teamz.fileagent.tests.client.operations.ZFileSharingTests;
import com.ibm.teamz.fileagent.tests.extensions.ZutilityTest;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Aggregates the simulation enabled test suites for com.ibm.teamz.fileagent.
 */
public class AllSimulationEnabledTests {

	/**
	 * JUnit 3 runners look up a static method named suite; this one builds a new suite on every
	 * call.
	 */
	public static Test suite() {
		// The name labels this suite in runner output.
		TestSuite suite = new TestSuite("All Simulation enabled tests for com.ibm.teamz.fileagent");
		// Suites run in the order they are added, so moving these lines changes the run order.
		suite.addTestSuite(LoadDeletedContentTests.class);
		suite.addTestSuite(AcceptDeletedContentTests.class);
		suite.addTestSuite(AroundTheWorldTour.class);
		suite.addTestSuite(SimpleLoadTest.class);
		suite.addTestSuite(LoadFileTests.class);
		suite.addTestSuite(MegaSimpleLoadTest.class);
		suite.addTestSuite(LoadXMLTests.class);
		suite.addTestSuite(ZFileSharingTests.class);
		suite.addTestSuite(ZFileInterfaceTests.class);
		suite.addTestSuite(CommitTests.class);
		suite.addTestSuite(AcceptTests.class);
		suite.addTestSuite(MoveTests.class);
		suite.addTestSuite(UndoTests.class);
		suite.addTestSuite(ZutilityTest.class);
		suite.addTestSuite(RebuildMetaDataTests.class);
		suite.addTestSuite(VolumeTests.class);
		// addTest is used here rather than addTestSuite because AllUSSTests supplies a ready-built
		// Test from its own suite(); it runs as one nested child suite after the classes above.
		suite.addTest(AllUSSTests.suite());

		return suite;
	}
}
