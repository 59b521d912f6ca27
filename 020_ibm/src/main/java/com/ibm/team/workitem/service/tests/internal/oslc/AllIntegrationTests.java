/*
 * Builds the JUnit 3 suite that runs the OSLC work item integration tests in a fixed order and
 * wraps the whole suite in a single TestSetup decorator. The decorator initializes
 * WorkItemPropertyMock once before the first wrapped test and cleans it after the last one. It
 * also sets a static flag for that span, which code can read through isRunInSuite to tell a suite
 * run from a single test class run. The paging tests join the suite only when
 * TestUtils.isRunInBuild returns true.
 */
package com.ibm.team.workitem.service.tests.internal.oslc;

import com.ibm.team.workitem.common.tests.TestUtils;
import com.ibm.team.workitem.service.tests.internal.oslc.fixes.Test216159;
import com.ibm.team.workitem.service.tests.internal.oslc.fixes.Test229229;
import com.ibm.team.workitem.service.tests.internal.oslc.oneDotO.WorkItemXmlOpsTest;
import com.ibm.team.workitem.service.tests.internal.oslc.query.OtherItemTypeQueryTests;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemAccessControlTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemCreationShapeTestBase;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemCustomAttributesTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemDeleteTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemETagTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemInstanceShapeTestBase;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemJsonOpsTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemOslcPredicatesTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemQueryPagingTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemQueryShapeTestBase;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemQueryTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemRdfOpsTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemServiceProviderTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.WorkItemValidationTest;
import com.ibm.team.workitem.service.tests.internal.oslc.twoDotO.mock.WorkItemPropertyMock;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class AllIntegrationTests extends TestCase {
    /**
     * As a TestSetup decorator, its setUp runs once before all wrapped tests and its tearDown once
     * after them, not around each test.
     */
    public static class IntegrationTestsSetUp extends TestSetup {

        public IntegrationTestsSetUp(Test test) {
            super(test);
        }

        @Override
        protected void setUp() throws Exception {
            super.setUp();
            // The mock is initialized before the flag is raised, so anything that sees
            // isRunInSuite return true finds the mock ready.
            WorkItemPropertyMock.initialize();
            fgRunInSuite = true;
        }

        @Override
        protected void tearDown() throws Exception {
            // The steps undo setUp in reverse order: the mock is cleaned, then the flag is
            // cleared, then the superclass tear-down runs.
            WorkItemPropertyMock.clean();
            fgRunInSuite = false;
            super.tearDown();
        }

    }

    public static Test suite() {
        TestSuite suite = new TestSuite(AllIntegrationTests.class.getName());
        suite.addTest(WorkItemXmlOpsTest.suite());
        suite.addTest(WorkItemServiceProviderTest.suite());
        suite.addTest(WorkItemAccessControlTest.suite());
        suite.addTest(WorkItemETagTest.suite());
        suite.addTest(WorkItemJsonOpsTest.suite());
        suite.addTest(WorkItemRdfOpsTest.suite());
        suite.addTest(WorkItemDeleteTest.suite());
        suite.addTest(WorkItemValidationTest.suite());
        suite.addTest(WorkItemOslcPredicatesTest.suite());
        suite.addTest(WorkItemQueryTest.suite());
        suite.addTest(WorkItemCreationShapeTestBase.suite());
        suite.addTest(WorkItemInstanceShapeTestBase.suite());
        suite.addTest(WorkItemQueryShapeTestBase.suite());

        // The paging tests are added only when TestUtils reports a build run, so a local run of
        // this suite leaves them out.
        if (TestUtils.isRunInBuild()) {
            suite.addTest(WorkItemQueryPagingTest.suite());
        }

        suite.addTest(WorkItemCustomAttributesTest.suite());
        suite.addTest(OtherItemTypeQueryTests.suite());

        // TEST FIXES
        suite.addTest(Test216159.suite());
        suite.addTest(Test229229.suite());

        // The suite is returned inside the decorator, so the mock set-up and the flag cover every
        // test added above, including the fix tests.
        return new IntegrationTestsSetUp(suite);
    }

    /**
     * Returns true only between the decorator's setUp and tearDown. When a test class runs on its
     * own, outside this suite, it returns false.
     */
    public static boolean isRunInSuite() {
        return fgRunInSuite;
    }

    /**
     * Static, so one value is shared by every test in the JVM. Only the decorator writes it.
     */
    private static boolean fgRunInSuite = false;
}
