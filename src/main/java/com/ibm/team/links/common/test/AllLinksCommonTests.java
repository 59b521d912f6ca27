/*
 * Gathers ReferenceTest and LinkTypeRegistryTest into one JUnit suite, which the static suite
 * method returns to test runners.
 */
package com.ibm.team.links.common.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllLinksCommonTests extends TestSuite {
    
    
    public AllLinksCommonTests() {
	addTestSuite(ReferenceTest.class);
	addTestSuite(LinkTypeRegistryTest.class);
    }
    
    public static Test suite() {
	Test suite;
	suite = new AllLinksCommonTests();
	return suite;
    }

}
