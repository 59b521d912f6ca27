/*
 * Builds a JUnit suite of cloud acceptance tests covering licensing, publishing, import and
 * export, requirement parsing, ReqIF, migration and document preview, and resets server state
 * before each test. The constructor adds the license test first and then the rest through
 * addTests. runTest wraps every contained test with a cleanup step. suite() is the static entry
 * point that hands the assembled suite to a runner.
 */
package com.ibm.rdm.client.api.tests.auto;

import com.ibm.rdm.client.api.tests.AbstractTestSuite;
import com.ibm.rdm.client.api.tests.LicenseAvailabilityTest;
import com.ibm.rdm.client.api.tests.ReqProMigrationServiceTest;
import com.ibm.rdm.client.api.tests.documentpreview.DocumentPreviewTest;
import com.ibm.rdm.client.api.tests.importer.ExportServiceTest;
import com.ibm.rdm.client.api.tests.importer.ImportServiceTest;
import com.ibm.rdm.client.api.tests.model.RRMTestModelCache;
import com.ibm.rdm.client.api.tests.publish.PublishTestSuite;
import com.ibm.rdm.client.api.tests.reqif.ReqIFServiceAcceptanceTests;
import com.ibm.rdm.client.api.tests.reqif.ReqIFServiceAcceptanceTestsPart2_LONG_RUNNING;
import com.ibm.rdm.client.api.tests.reqparser.RequirementsParsingAcceptanceTest;
import com.ibm.rdm.client.api.tests.reqparser.RequirementsParsingOperationTest;
import com.ibm.rdm.client.api.tests.util.JunitUtils;

import junit.framework.Test;
import junit.framework.TestResult;

public class AllCloudTestsPart3 extends AbstractTestSuite {

	public AllCloudTestsPart3() {

		addTestSuite(LicenseAvailabilityTest.class);
		// addTests is protected, so a subclass can swap out the rest of the list while the license
		// test stays first.
		addTests();

	}	

	protected void addTests() {
		addTest(PublishTestSuite.suite());
		addTestSuite(ImportServiceTest.class);
		addTestSuite(ExportServiceTest.class);
		addTestSuite(RequirementsParsingAcceptanceTest.class);
		addTestSuite(RequirementsParsingOperationTest.class);
		addTestSuite(ReqIFServiceAcceptanceTests.class);
		addTestSuite(ReqIFServiceAcceptanceTestsPart2_LONG_RUNNING.class);
		addTestSuite(ReqProMigrationServiceTest.class);

		addTestSuite(DocumentPreviewTest.class);

	}

	/*
	 * Deletes all projects and expires the cached view test model before each test.
	 */
	@Override
	public void runTest(Test test, TestResult result) {
		// Cleanup failures are only printed, so the test still runs, possibly against leftover
		// projects or a stale cached model.
		try {
			JunitUtils.deleteAllProjects();
			RRMTestModelCache modelCache = new RRMTestModelCache("viewtestmodel.ser");
			modelCache.expireCache();

		} catch (Exception e) {
			e.printStackTrace();
		}

		super.runTest(test, result);
	}
	
	public static Test suite() {
		return new AllCloudTestsPart3();
	}	
}
