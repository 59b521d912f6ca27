/*
 * Builds the full test suite by adding the HTTP API, HTTP non-API and whitebox suites, in that
 * order, to one AllLpaTests instance for a JUnit runner.
 */
package com.ibm.team.lpa.tests;

import com.ibm.team.lpa.tests.http.api.LpaHttpApiTests;
import com.ibm.team.lpa.tests.http.nonapi.LpaHttpNonApiTests;
import com.ibm.team.lpa.tests.whitebox.LpaWhiteboxTests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllLpaTests extends TestSuite {

    public static Test suite() {
        TestSuite suite = new AllLpaTests();
        suite.addTest(LpaHttpApiTests.suite());
        suite.addTest(LpaHttpNonApiTests.suite());
        suite.addTest(LpaWhiteboxTests.suite());
        return suite;
    }
}
