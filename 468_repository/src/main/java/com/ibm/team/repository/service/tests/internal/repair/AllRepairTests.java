/*
 * Groups the repairer tests and the thread-killing service tests into one JUnit 3 suite, and
 * suite() returns it to test runners.
 */
package com.ibm.team.repository.service.tests.internal.repair;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllRepairTests extends TestSuite {
    public AllRepairTests() {
        addTestSuite(Defect140238RepairerTests.class);
        addTestSuite(Defect305892RepairerTests.class);
        addTestSuite(Defect262994RepairerTests.class);
        addTestSuite(ThreadKillingServiceTests.class);
    }

    public static Test suite() {
        return new AllRepairTests();
    }
}
