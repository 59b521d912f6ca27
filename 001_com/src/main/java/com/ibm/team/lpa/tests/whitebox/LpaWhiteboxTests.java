/*
 * Collects the whitebox test cases into one JUnit 3 suite: suite() builds an LpaWhiteboxTests and
 * adds TaskTestCase and TaskStorageTestCase, whose test methods JUnit then runs.
 */
package com.ibm.team.lpa.tests.whitebox;

import com.ibm.team.lpa.tests.whitebox.taskstatus.TaskStorageTestCase;
import com.ibm.team.lpa.tests.whitebox.taskstatus.TaskTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Whitebox tests for LPAs.
 */
public class LpaWhiteboxTests extends TestSuite {

    public static Test suite() {
        TestSuite lpaHttpWhiteboxTests= new LpaWhiteboxTests();
        lpaHttpWhiteboxTests.addTestSuite(TaskTestCase.class);
        lpaHttpWhiteboxTests.addTestSuite(TaskStorageTestCase.class);
        return lpaHttpWhiteboxTests;
    }

}
