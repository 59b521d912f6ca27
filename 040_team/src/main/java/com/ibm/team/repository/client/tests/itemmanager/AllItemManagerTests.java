/*
 * Collects six item-manager test classes into one JUnit 3 suite, which suite() returns so a runner
 * can run them all together.
 */
package com.ibm.team.repository.client.tests.itemmanager;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllItemManagerTests extends TestSuite {
    /**
     * addTestSuite adds every test method of each listed class, in this order.
     */
    public AllItemManagerTests() {
        addTestSuite(ItemManagerTest.class);
        addTestSuite(ContributorManagerTest.class);
        addTestSuite(ExternalUserRegistryManagerTest.class);
        addTestSuite(ItemProtectionTest.class);
        addTestSuite(MemoryManagementTest.class);
        addTestSuite(ContributorManagerRedactionTests.class);
    }

    public static Test suite() {
        return new AllItemManagerTests();
    }
}
