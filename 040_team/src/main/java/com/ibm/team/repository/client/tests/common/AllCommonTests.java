/*
 * Groups the file locator, adapter manager and item validation test classes into one JUnit 3
 * suite, exposed through the static suite method.
 */
package com.ibm.team.repository.client.tests.common;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllCommonTests extends TestSuite {
    
    public AllCommonTests() {
        addTestSuite(FileLocatorTest.class);
        addTestSuite(AdapterManagerTest.class);
        addTestSuite(TestItemValidation.class);
    }
    
    public static Test suite() { return new AllCommonTests(); }
}
