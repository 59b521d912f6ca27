/*
 * Assembles a JUnit 3 suite that groups the simulation-enabled file agent operation test classes,
 * one utility test, and the nested USS suite under one named root, so a runner can execute them
 * all together.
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
import com.ibm.teamz.fileagent.tests.client.operations.ZFileSharingTests;
import com.ibm.teamz.fileagent.tests.extensions.ZutilityTest;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllSimulationEnabledTests {

    /**
     * JUnit 3 runners look up this public static suite method by reflection, so its name and
     * signature must stay as they are.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite("All Simulation enabled tests for com.ibm.teamz.fileagent");

        //$JUnit-BEGIN$
        suite.addTestSuite(LoadDeletedContentTests.class);
        // Each addTestSuite call builds a suite from the test methods of one TestCase class, and
        // the suites are added in the order the calls appear.
        suite.addTestSuite(AcceptDeletedContentTests.class);
        suite.addTestSuite(AroundTheWorldTour.class);
        suite.addTestSuite(SimpleLoadTest.class);
        suite.addTestSuite(LoadFileTests.class);
        suite.addTestSuite(MegaSimpleLoadTest.class);
        suite.addTestSuite(LoadXMLTests.class);
        suite.addTestSuite(ZFileSharingTests.class);
        suite.addTestSuite(CommitTests.class);
        suite.addTestSuite(AcceptTests.class);
        suite.addTestSuite(MoveTests.class);
        suite.addTestSuite(UndoTests.class);
        suite.addTestSuite(ZutilityTest.class);
        suite.addTestSuite(RebuildMetaDataTests.class);
        suite.addTestSuite(VolumeTests.class);
        // Unlike the lines above, this adds a whole prebuilt suite, so the USS tests appear as a
        // nested child suite instead of one built from a class.
        suite.addTest(AllUSSTests.suite());
        //$JUnit-END$
        return suite;
    }

}
