/*
 * Builds the top-level automated test suite and clears shared server state before each child test
 * runs. The constructor first adds the license availability test and then calls addTests, which
 * adds all other tests. Children are added in three ways: addTestSuite with a TestCase class,
 * addTest with a prebuilt Test from a suite() factory or constructor, or a JUnit4TestAdapter
 * wrapping a JUnit 4 class. The runTest override deletes every test project and expires the
 * serialized view model cache, then hands the test to the parent suite. The static suite() method
 * is the entry point a JUnit 3 runner looks for.
 */
package com.ibm.rdm.client.api.tests;

import com.ibm.rdm.client.api.tests.bulk.MultiRequestServiceTest;
import com.ibm.rdm.client.api.tests.calm.AllOSLCTests;
import com.ibm.rdm.client.api.tests.compactrender.CompactRenderingTestSuite;
import com.ibm.rdm.client.api.tests.compactrender.CompactRenderingTestSuite_ComponentsEnabled;
import com.ibm.rdm.client.api.tests.folders.AllFolderTests;
import com.ibm.rdm.client.api.tests.gadgets.TestServiceProvidingGadgetsService;
import com.ibm.rdm.client.api.tests.importer.ExportServiceTest;
import com.ibm.rdm.client.api.tests.importer.ImportAndUpdateServiceTest;
import com.ibm.rdm.client.api.tests.importer.ImportServiceTest;
import com.ibm.rdm.client.api.tests.locks.LockServiceTest;
import com.ibm.rdm.client.api.tests.model.RRMTestModelCache;
import com.ibm.rdm.client.api.tests.modules.ModuleLinkByAttributeTest;
import com.ibm.rdm.client.api.tests.modules.ModuleServiceTestSuite;
import com.ibm.rdm.client.api.tests.process.OperationsTestSuite;
import com.ibm.rdm.client.api.tests.process.PermissionContextTest;
import com.ibm.rdm.client.api.tests.publicapi.AllPublicAPITests;
import com.ibm.rdm.client.api.tests.publish.PublishTestSuite;
import com.ibm.rdm.client.api.tests.query.QueryServiceTest;
import com.ibm.rdm.client.api.tests.query.QueryTextSearchServiceTest;
import com.ibm.rdm.client.api.tests.query.SparqlQueryServiceTest;
import com.ibm.rdm.client.api.tests.repurpose.AllRepurposeTests;
import com.ibm.rdm.client.api.tests.reqif.AllReqIFServiceAcceptanceTests;
import com.ibm.rdm.client.api.tests.reqparser.AllRequirementsParsingAcceptanceTestSuites;
import com.ibm.rdm.client.api.tests.review.AllReviewDiffAndValidatorTests;
import com.ibm.rdm.client.api.tests.storedquery.AllStoredQueryTests;
import com.ibm.rdm.client.api.tests.trs.AllTrsTests;
import com.ibm.rdm.client.api.tests.url.bulk.BulkUriAllocationServiceTest;
import com.ibm.rdm.client.api.tests.url.bulk.BulkUriAllocatorUnitLevelTest;
import com.ibm.rdm.client.api.tests.util.JunitUtils;
import com.ibm.rdm.client.api.tests.validation.ValidationServiceTest;
import com.ibm.rdm.client.api.tests.validity.ValidityServiceTest;
import com.ibm.rdm.client.api.tests.views.ViewServiceTestSuite;
import com.ibm.rdm.client.api.tests.vvc.AllGcTests;
import com.ibm.rdm.client.api.tests.vvc.VVCWalkthroughTest;
import com.ibm.rdm.unit.tests.LinkValidity.ValidityHasherTest;
import com.ibm.rdm.unit.tests.RmUnitTests;
import com.ibm.rdm.unit.tests.easymock.serviceInfo.TestRRSServiceRegistry;
import com.ibm.rdm.unit.tests.serviceInfo.TestRRSResourceName;

import junit.framework.JUnit4TestAdapter;
import junit.framework.Test;
import junit.framework.TestResult;

public class AllAutomatedTests extends AbstractTestSuite {

    /**
     * The license check is added before addTests is called, so it is the first child in the suite;
     * in JUnit's TestSuite, children run in the order they are added.
     */
    public AllAutomatedTests() {
        this.addTestSuite(LicenseAvailabilityTest.class);
        addTests();
    }
    
    /**
     * Adds every other child in a fixed order. Changing the order changes which tests run against
     * data left by earlier ones, although runTest clears projects and the cache before each child.
     * Being protected, this can be overridden; the constructor calls it, so an override runs
     * before the subclass's own constructor body and field initialisers.
     */
    protected void addTests() {
        // JUnit4TestAdapter lets a JUnit 4 annotated class run inside this JUnit 3 style suite.
        addTest(new JUnit4TestAdapter(RmUnitTests.class));
        addTestSuite(TestRRSServiceRegistry.class);
        addTestSuite(TestRRSResourceName.class);
        // Classes that supply their own static suite() decide their own contents, so only that
        // factory's result is added here.
        addTest(VVCWalkthroughTest.suite());
        addTest(AllGcTests.suite());
        addTest(AllRepurposeTests.suite());
        addTest( AutomatedBaseTests.suite()); // Base tests
        addTest(AllFolderTests.suite());
        addTestSuite(TestServiceProvidingGadgetsService.class);
        addTestSuite(MultiRequestServiceTest.class);
        addTestSuite(ImportServiceTest.class);
        addTestSuite(ExportServiceTest.class);
        addTestSuite(ImportAndUpdateServiceTest.class);
        addTestSuite(SparqlQueryServiceTest.class);
        addTestSuite(QueryServiceTest.class);
        addTestSuite(QueryTextSearchServiceTest.class);
        addTest(AllRequirementsParsingAcceptanceTestSuites.suite()); // All Parse Tests Suite
        addTestSuite(ValidationServiceTest.class);
        addTestSuite(ValidityHasherTest.class);
        addTestSuite(BulkUriAllocationServiceTest.class);
        addTestSuite(BulkUriAllocatorUnitLevelTest.class);
        // These suites are built by calling their constructors rather than a suite() factory.
        addTest(new AllOSLCTests()); // OSLC tests
        addTest(AllTrsTests.suite()); // All TRS controller  tests
        addTest(CompactRenderingTestSuite.suite()); // Suite of compact rendering tests
        addTest(CompactRenderingTestSuite_ComponentsEnabled.suite()); // Suite of compact rendering tests with components enabled
        addTest(OperationsTestSuite.suite()); //operations service tests
        addTest(AllPublicAPITests.suite());
        addTest(new AllReviewDiffAndValidatorTests());
        addTest(new AllStoredQueryTests());
        addTestSuite(LockServiceTest.class); // LockService
        addTest(AllReqIFServiceAcceptanceTests.suite()); // ReqIFServiceTest
        addTestSuite(SuspectLinksTest.class); // SuspectLinks
        addTest(PublishTestSuite.suite());
        addTestSuite(LinkPreferencesServiceTest.class);
        addTest(LinkConstraintsConsistencyTestSuite.suite());
        addTestSuite(ModuleLinkByAttributeTest.class);
        addTestSuite(ReqProMigrationServiceTest.class);
        addTestSuite(HistoryServiceTest.class);
        addTestSuite(CleanupServiceTest.class);
        addTestSuite(DumpServiceTest.class);
        addTestSuite(ValidityServiceTest.class);
        addTestSuite(PermissionContextTest.class);
        addTest(ViewServiceTestSuite.suite());
        addTest(ModuleServiceTestSuite.suite());
    }
    
    /**
     * Prepares each child test before delegating to the parent suite's runTest.
     */
    @Override
    public void runTest(Test test, TestResult result) {
        try {
            // delete all RRM Projects
            JunitUtils.deleteAllProjects();
            // expire cache data
            RRMTestModelCache cache = new RRMTestModelCache("viewtestmodel.ser");
            cache.expireCache();
        } catch (Exception e) {
            // Cleanup failures are only printed and then swallowed, so the test still runs,
            // possibly against leftover data.
            e.printStackTrace();
        }
        // Delegation happens whether or not the cleanup succeeded.
        super.runTest(test, result);
    }

    
    
    /**
     * A JUnit 3 runner calls this static method to obtain the complete suite.
     */
    public static Test suite() {
        return new AllAutomatedTests();
    }
}
