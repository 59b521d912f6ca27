/*
 * Builds a JUnit 3 suite from the validity service tests, the client tests and the nested
 * validator suite.
 */
package com.ibm.team.repository.service.tests.validity;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllValidityServiceTests extends TestSuite {

    public AllValidityServiceTests() {
        addTestSuite(ValidityServiceTests.class);
        addTestSuite(ValidityClientTest.class);
        // The validator tests join as an already built suite, so they are not registered twice.
        addTest(AllServiceValidatorTests.suite());
    }
    
    public static Test suite() {
        return new AllValidityServiceTests();
    }

}
