/*
 * Builds one JUnit suite of transport-level tests: four test classes added directly, plus the
 * nested suite returned by AllMarshallerTests, run in the order they are added.
 */
package com.ibm.team.repository.client.tests.transport;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Aggregates all test suites for testing the lowest level transport functionality
 */
public class AllTransportTests extends TestSuite {

    public AllTransportTests() {
        addTestSuite(JSONTest.class);
        addTestSuite(EObjectJSONMarshallerTests.class);
        addTest(AllMarshallerTests.suite());
        addTestSuite(RemoteTeamServiceTests.class);
        addTestSuite(TSETests.class);
    }

    public static Test suite() {
        TestSuite suite = new AllTransportTests();
        return suite;
    }
}
