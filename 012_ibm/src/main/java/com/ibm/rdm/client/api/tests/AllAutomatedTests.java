/*
 * Builds the automated acceptance suite for the client API. A license availability test is added
 * first, then the service suites from addTests, and JUnit runs them in the order added. Before
 * each test it runs, runTest deletes all projects and expires the serialized view test model
 * cache, then delegates to the base suite.
 */
package com.ibm.rdm.client.api.tests;

import com.ibm.rdm.client.api.tests.bulk.MultiRequestServiceTest;
import com.ibm.rdm.client.api.tests.calm.AllOSLCTests;
import com.ibm.rdm.client.api.tests.compactrender.CompactRenderingTestSuite;
import com.ibm.rdm.client.api.tests.documentpreview.DocumentPreviewTest;
import com.ibm.rdm.client.api.tests.folders.AllFolderTests;
import com.ibm.rdm.client.api.tests.importer.ExportServiceTest;
import com.ibm.rdm.client.api.tests.importer.ImportServiceTest;
import com.ibm.rdm.client.api.tests.locks.LockServiceTest;
import com.ibm.rdm.client.api.tests.model.RRMTestModelCache;
import com.ibm.rdm.client.api.tests.modules.ModuleServiceTestSuite;
import com.ibm.rdm.client.api.tests.process.OperationsTestSuite;
import com.ibm.rdm.client.api.tests.publicapi.AllPublicAPITests;
import com.ibm.rdm.client.api.tests.publish.PublishTestSuite;
import com.ibm.rdm.client.api.tests.query.QueryServiceTest;
import com.ibm.rdm.client.api.tests.query.QueryTextSearchServiceTest;
import com.ibm.rdm.client.api.tests.query.SparqlQueryServiceTest;
import com.ibm.rdm.client.api.tests.reqif.ReqIFServiceAcceptanceTests;
import com.ibm.rdm.client.api.tests.reqif.ReqIFServiceAcceptanceTestsPart2_LONG_RUNNING;
import com.ibm.rdm.client.api.tests.reqparser.RequirementsParsingAcceptanceTest;
import com.ibm.rdm.client.api.tests.reqparser.RequirementsParsingOperationTest;
import com.ibm.rdm.client.api.tests.review.AllReviewDiffAndValidatorTests;
import com.ibm.rdm.client.api.tests.storedquery.AllStoredQueryTests;
import com.ibm.rdm.client.api.tests.url.bulk.BulkUriAllocationServiceTest;
import com.ibm.rdm.client.api.tests.url.bulk.BulkUriAllocatorUnitLevelTest;
import com.ibm.rdm.client.api.tests.util.JunitUtils;
import com.ibm.rdm.client.api.tests.validation.ValidationServiceTest;
import com.ibm.rdm.client.api.tests.views.ViewServiceTestSuite;

import junit.framework.Test;
import junit.framework.TestResult;

public class AllAutomatedTests extends AbstractTestSuite {
	
	public AllAutomatedTests() {
		//license availability tests run first
		addTestSuite(LicenseAvailabilityTest.class);
		// Called after the license test is added, so a subclass overriding addTests still has the
		// license check run first.
		addTests();
	}
	

	/**
	 * Mixes whole suites, added via their suite() methods or as instances, with single test
	 * classes passed to addTestSuite. Moving a line changes when that group runs relative to the
	 * others.
	 */
	protected void addTests() {
		addTest(ViewServiceTestSuite.suite());
		addTest(ModuleServiceTestSuite.suite());
		addTest(AutomatedBaseTests.suite());
		addTest(AllFolderTests.suite());
		addTestSuite(MultiRequestServiceTest.class);
		addTestSuite(ImportServiceTest.class);
		addTestSuite(ExportServiceTest.class);
		addTestSuite(SparqlQueryServiceTest.class);
		addTestSuite(QueryServiceTest.class);
		addTestSuite(QueryTextSearchServiceTest.class);
		addTestSuite(RequirementsParsingAcceptanceTest.class);
		addTestSuite(RequirementsParsingOperationTest.class);
		addTestSuite(ValidationServiceTest.class);
		addTestSuite(BulkUriAllocationServiceTest.class);
		addTestSuite(BulkUriAllocatorUnitLevelTest.class);
		addTest(new AllOSLCTests());
		addTest(CompactRenderingTestSuite.suite());
		addTest(OperationsTestSuite.suite());
		addTest(AllPublicAPITests.suite());
		addTest(new AllReviewDiffAndValidatorTests());
		addTest(new AllStoredQueryTests());
		addTestSuite(LockServiceTest.class);
		
		addTestSuite(ReqIFServiceAcceptanceTests.class);
		addTestSuite(ReqIFServiceAcceptanceTestsPart2_LONG_RUNNING.class);
		addTestSuite(SuspectLinksTest.class);
		addTest(PublishTestSuite.suite());
		addTestSuite(LinkPreferencesServiceTest.class);
		addTestSuite(ReqProMigrationServiceTest.class);
		addTestSuite(DocumentPreviewTest.class);
	}
	
	public void runTest(Test test, TestResult result) {
		try {
			// Cleanup failures are only printed, not rethrown, so a failed cleanup still lets the
			// test run against whatever state remains.
			JunitUtils.deleteAllProjects();
			//expire the test model cache before running the test
			RRMTestModelCache cache = new RRMTestModelCache("viewtestmodel.ser");
			cache.expireCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.runTest(test, result);
	}
	
	
	/**
	 * Static entry point that JUnit 3 runners look up by reflection to obtain the suite.
	 */
	public static Test suite() {
		return new AllAutomatedTests();
	}
	
	

}
