/*
 * Collects the common tests that can run unattended into one JUnit 3 suite, and suite() wraps it
 * with TopLevelTestSuiteDecorator for runners.
 */
package com.ibm.team.repository.common.tests;

import com.ibm.team.links.common.test.AllLinksCommonTests;
import com.ibm.team.repository.common.internal.util.tests.FutureValueTests;
import com.ibm.team.repository.common.nls.tests.NLSTests;
import com.ibm.team.repository.common.util.tests.DateUtilsTests;
import com.ibm.team.repository.common.util.tests.FileUtilTests;
import com.ibm.team.repository.common.util.tests.HostUtilTests;
import com.ibm.team.repository.common.util.tests.ObfuscationHelperTests;
import com.ibm.team.repository.common.util.tests.UTF8InputStreamTests;

import junit.framework.JUnit4TestAdapter;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Suite of the common tests that can be run automatically.
 */
public class AutomatedAllCommonTests extends TestSuite {

    public AutomatedAllCommonTests() {
        addTestSuite(FutureValueTests.class);
        // addTest takes an existing Test, here a nested suite, whereas addTestSuite builds one
        // from a test class.
        addTest(new AllLinksCommonTests());
        addTestSuite(NLSTests.class);
        addTestSuite(ObfuscationHelperTests.class);
        addTestSuite(DateUtilsTests.class);      
        addTestSuite(HostUtilTests.class);
        addTestSuite(UTF8InputStreamTests.class);
        addTestSuite(FileUtilTests.class);
        
        // NotLoggedInExceptionTest uses JUnit 4 annotations, so JUnit4TestAdapter wraps it to fit
        // this JUnit 3 suite.
        addTest(new JUnit4TestAdapter(NotLoggedInExceptionTest.class));
        
    }
    
	public static Test suite() {
		// Runners calling suite() get the decorated form, not the bare instance.
		Test suite = new AutomatedAllCommonTests();
		return TopLevelTestSuiteDecorator.decorateTest(suite);
	}
}
