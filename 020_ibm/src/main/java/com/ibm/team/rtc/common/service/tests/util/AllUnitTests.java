/*
 * Collects the unit tests of the util package into one JUnit 3 suite, which holds only
 * RepositoryItemUtilTest.
 */
package com.ibm.team.rtc.common.service.tests.util;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class AllUnitTests extends TestCase {
    public static Test suite() {
        TestSuite suite = new TestSuite(AllUnitTests.class.getName());
        
        suite.addTest(RepositoryItemUtilTest.suite());
        
        return suite;
    }
}
