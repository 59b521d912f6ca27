/*
 * Runs AuthStressPlainTests alone as a JUnit suite, with no decorator around it.
 */
package com.ibm.team.repository.client.auth.tests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllAuthStressTests extends TestSuite {
    
    public static Test suite() {
        return new AllAuthStressTests();
    }

    public AllAuthStressTests() {
        addTestSuite(AuthStressPlainTests.class);
    }

}
