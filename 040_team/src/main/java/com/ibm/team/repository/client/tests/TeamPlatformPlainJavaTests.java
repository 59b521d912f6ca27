/*
 * Builds the top-level plain Java suite and wraps it in the client test decorator. The order
 * matters because the shutdown test asserts the platform is started, and the continuous tests need
 * a running platform.
 */
package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.internal.TopLevelClientTestSuiteDecorator;

import junit.framework.Test;
import junit.framework.TestSuite;

public class TeamPlatformPlainJavaTests {

    public static Test suite() {
        // Start the platform, run the continuous tests, then shut it down
        TestSuite suite = new TestSuite("Plain java tests");
        suite.addTestSuite(TeamPlatformPlainJavaStartupTest.class);
        suite.addTest(AllContinuousTests.suite());
        suite.addTestSuite(TeamPlatformPlainJavaShutdownTest.class);

        return TopLevelClientTestSuiteDecorator.decorateTest(suite);
    }
    
}
