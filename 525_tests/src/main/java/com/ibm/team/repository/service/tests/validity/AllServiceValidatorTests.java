/*
 * Gathers the config-properties validator tests into one JUnit 3 suite.
 */
package com.ibm.team.repository.service.tests.validity;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllServiceValidatorTests extends TestSuite {

    public AllServiceValidatorTests() {
        addTestSuite(ConfigPropertiesValidatorTest.class);
    }
    
    public static Test suite() {
        return new AllServiceValidatorTests();
    }

}
