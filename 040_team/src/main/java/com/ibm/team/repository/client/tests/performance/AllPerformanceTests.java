/*
 * Groups the UUID and XML escaping performance test classes into one JUnit suite, so a runner can
 * execute both together.
 */
package com.ibm.team.repository.client.tests.performance;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllPerformanceTests {

    public static Test suite() {
        TestSuite suite = new TestSuite("com.ibm.team.repository.client.tests");
        suite.addTestSuite(UUIDPerformance.class);
        suite.addTestSuite(XMLEscapePerformance.class);
        return suite;
    }

}
