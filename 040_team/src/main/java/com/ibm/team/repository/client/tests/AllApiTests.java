package com.ibm.team.repository.client.tests;

import com.ibm.team.repository.client.tests.tools.ApiSetupTestCase;
import com.ibm.team.repository.client.tests.tools.ApiShutdownTestCase;
import com.ibm.team.repository.client.tests.tools.ApiTestCase;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Collects the client API tests.
 *
 */
public class AllApiTests extends TestSuite {

    /**
     * Constructs a new <code>AllApiTests</code> instance.
     */
    public AllApiTests() {
        // Setup must come first and shutdown last, since a TestSuite runs its tests in the order
        // they were added.
        addTestSuite(ApiSetupTestCase.class);

        // get the complete set of tests and filter out the ones that we know will fail
        Test allApiTests = com.ibm.team.repository.client.tests.api.AllTests.suite();
        // Tests known to fail are filtered out before the API suite is added.
        Test activeApiTests = ApiTestCase.excludeAlwaysBrokenTests(allApiTests);
        addTest(activeApiTests);

        addTestSuite(ApiShutdownTestCase.class);
    }

    /**
     * Returns the suite.
     *
     * @return the suite.
     */
    public static Test suite() {
        return new AllApiTests();
    }

}
