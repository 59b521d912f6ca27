/*
 * Collects the TestBuildReportGenerator cases into one named JUnit 3 suite, so a runner can pick
 * up this package's tests through the static suite method.
 */
package com.ibm.team.enterprise.dependencyset.common.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DependencySetTestSuite {
    
    public static Test suite() {
        TestSuite suite = new TestSuite("Tests for com.ibm.team.enterprise.dependencyset.common"); //$NON-NLS-1$
        suite.addTest(new TestSuite(TestBuildReportGenerator.class));
        return suite;
    }
}
