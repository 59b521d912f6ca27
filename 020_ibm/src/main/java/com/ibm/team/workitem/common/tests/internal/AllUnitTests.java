/*
 * Builds the JUnit 3 suite for the work item common unit tests by adding each listed test class,
 * so a new test class runs under this suite only once it is added here.
 */
package com.ibm.team.workitem.common.tests.internal;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class AllUnitTests extends TestCase {
	
	public static Test suite() {
	    // The suite is named after this class.
	    TestSuite suite = new TestSuite(AllUnitTests.class.getName());
	    suite.addTestSuite(DaystampTest.class);
	    suite.addTestSuite(EnumerationManagerTest.class);
	    suite.addTestSuite(ValidationUtilsTest.class);
            suite.addTestSuite(WorkItemCommonTest.class);
            suite.addTestSuite(DecimalParserTest.class);
            suite.addTestSuite(CacheHelperTest.class);
            suite.addTestSuite(ProcessSpecItemsCacheHelperUnitTest.class);
            suite.addTestSuite(ImpliedAttributesAdvisorTest.class);
            suite.addTestSuite(EnumerationsHelperTest.class);
	    return suite;
	}
	
}
