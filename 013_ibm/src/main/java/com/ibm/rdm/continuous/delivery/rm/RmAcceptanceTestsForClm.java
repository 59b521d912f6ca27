/*
 * Assembles one fixed JUnit 3 regression suite from many requirement-service test classes and
 * single named test methods, then runs them with a cache reset before each child. The static
 * suite() factory is the only way in, because the constructor is private. The constructor adds
 * children in a set order: a license check, then core, integration and operations groups. That
 * order is also the run order. During a run, TestSuite calls the overridden runTest once per
 * direct child. Each time it expires a serialized view-model cache and clears a static flag on
 * ViewTestCase, so state built by one child does not leak into the next.
 */
package com.ibm.rdm.continuous.delivery.rm;

import com.ibm.rdm.client.api.tests.BaselineServiceTest;
import com.ibm.rdm.client.api.tests.CLMSampleProjectServiceTest;
import com.ibm.rdm.client.api.tests.CommentsServiceTest;
import com.ibm.rdm.client.api.tests.FilteredTestSuite;
import com.ibm.rdm.client.api.tests.GlossaryServiceTest;
import com.ibm.rdm.client.api.tests.HistoryServiceTest;
import com.ibm.rdm.client.api.tests.LicenseAvailabilityTest;
import com.ibm.rdm.client.api.tests.LinkService20Test;
import com.ibm.rdm.client.api.tests.MultiFetchServiceTest;
import com.ibm.rdm.client.api.tests.OauthAuthenticationTracingTest;
import com.ibm.rdm.client.api.tests.ProjectServiceTest;
import com.ibm.rdm.client.api.tests.ProjectTemplateServiceTest;
import com.ibm.rdm.client.api.tests.RecentFeedsTests;
import com.ibm.rdm.client.api.tests.RecentRequirementsFeedTests;
import com.ibm.rdm.client.api.tests.RequirementServiceTest;
import com.ibm.rdm.client.api.tests.ReviewServiceTest;
import com.ibm.rdm.client.api.tests.SuspectLinksTest;
import com.ibm.rdm.client.api.tests.TagServiceTest;
import com.ibm.rdm.client.api.tests.TagsServiceTest;
import com.ibm.rdm.client.api.tests.TemplateServiceTest;
import com.ibm.rdm.client.api.tests.TypeServiceTest;
import com.ibm.rdm.client.api.tests.WrappedResourceServiceTest;
import com.ibm.rdm.client.api.tests.calm.OSLCBackLinkTest;
import com.ibm.rdm.client.api.tests.calm.OSLCV2ModuleTest;
import com.ibm.rdm.client.api.tests.calm.OSLCV2Test;
import com.ibm.rdm.client.api.tests.compactrender.CollectionCompactRenderingTest;
import com.ibm.rdm.client.api.tests.compactrender.ProjectCompactRenderingTest;
import com.ibm.rdm.client.api.tests.compactrender.TextCompactRenderingTest;
import com.ibm.rdm.client.api.tests.folders.FolderServiceTest;
import com.ibm.rdm.client.api.tests.importer.ExportServiceTest;
import com.ibm.rdm.client.api.tests.importer.ImportServiceTest;
import com.ibm.rdm.client.api.tests.locks.LockServiceTest;
import com.ibm.rdm.client.api.tests.model.RRMTestModelCache;
import com.ibm.rdm.client.api.tests.modules.ModuleImportExportTest;
import com.ibm.rdm.client.api.tests.modules.ModuleServiceTestSuite;
import com.ibm.rdm.client.api.tests.process.ArtifactProcessAreaTest;
import com.ibm.rdm.client.api.tests.process.ArtifactTypePermissionsTest;
import com.ibm.rdm.client.api.tests.process.CheckPermissionsTest;
import com.ibm.rdm.client.api.tests.process.CreateProjectTest;
import com.ibm.rdm.client.api.tests.process.LinkTypePermissionsTest;
import com.ibm.rdm.client.api.tests.process.OperationsServiceTest;
import com.ibm.rdm.client.api.tests.process.OperationsTest;
import com.ibm.rdm.client.api.tests.process.TeamOwnershipDifferencesTest;
import com.ibm.rdm.client.api.tests.process.WriteAccessWalkthroughTest;
import com.ibm.rdm.client.api.tests.publicapi.ArtifactResourceTest;
import com.ibm.rdm.client.api.tests.publicapi.EndToEndWalkThruTest;
import com.ibm.rdm.client.api.tests.publicapi.ProjectAndFolderDiscoveryTest;
import com.ibm.rdm.client.api.tests.publicapi.ResourceShapeTest;
import com.ibm.rdm.client.api.tests.publish.CommentsTest;
import com.ibm.rdm.client.api.tests.publish.PublishTestSuite;
import com.ibm.rdm.client.api.tests.publish.ResourcesTest;
import com.ibm.rdm.client.api.tests.publish.ReviewsTest;
import com.ibm.rdm.client.api.tests.publish.RevisionsTest;
import com.ibm.rdm.client.api.tests.reqif.ReqIFServiceAcceptanceTests;
import com.ibm.rdm.client.api.tests.reqparser.RequirementsParsingAcceptanceTest;
import com.ibm.rdm.client.api.tests.reqparser.RequirementsParsingOperationTest;
import com.ibm.rdm.client.api.tests.storedquery.StoredQueryServiceTest;
import com.ibm.rdm.client.api.tests.storedquery.functionalTests.GetArtifactsByObjectTypeTest;
import com.ibm.rdm.client.api.tests.views.ViewServiceTestSuite;
import com.ibm.rdm.client.api.tests.views.ViewTestCase;

import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

/**
 * Quality assurance automated regression test suite for RRM functionality delivered as part of CLM.
 */
public class RmAcceptanceTestsForClm extends TestSuite {

	/**
	 * JUnit 3 runners look for this static method by name, so keep its signature unchanged; it
	 * returns a freshly built instance on every call.
	 */
	public static Test suite() {
		return new RmAcceptanceTestsForClm();
	}
	
	/**
	 * Children run in the order they are added here. Note that the integrations group is added
	 * before the operations group, although it is declared after it.
	 */
	private RmAcceptanceTestsForClm() {
		// addTestSuite reflects over the class and adds each of its public test methods, so the
		// whole license class runs before any service test.
		addTestSuite(LicenseAvailabilityTest.class);
		addCoreContributions();
		addIntegrationsContributions();
		addOperationsContributions();
	}
	
	/**
	 * Most entries name one test method. The string passed to each constructor is the method JUnit
	 * 3 calls by reflection. A misspelled or renamed method fails only when the suite runs, not at
	 * compile time, so renaming a test method means editing its string here too.
	 */
	private void addCoreContributions() {
		// test for Views and Modules
		addTest(new FilteredTestSuite(ViewServiceTestSuite.suite(), new String [] {"Regression"}));
		// Both wrapped suites get the same one-element filter array. Each wrapped suite is a
		// single child of this suite, so runTest below resets the cache once before it, not before
		// each test inside it.
		addTest(new FilteredTestSuite(ModuleServiceTestSuite.suite( false ), new String [] {"Regression"}));
		
		// Artifact creation and edit
		addTest(new RequirementServiceTest ("testRequirementCRUD"));
		addTest(new RequirementServiceTest ("testRequirementMultiValueAttributes"));
		
		// Types and custom attributes
		addTest(new TypeServiceTest ("testAttributeType_Simple")); 
		addTest(new TypeServiceTest ("testAttributeType_Enum")); 
		addTest(new TypeServiceTest ("testAttributeType_NumericRange")); 
		addTest(new TypeServiceTest ("testAttributeDefinition_NoDefaultValue")); 
		addTest(new TypeServiceTest ("testAttributeDefinition_EnumDefaultValue")); 
		addTest(new TypeServiceTest ("testObjectType")); 
		
		// Link types 
		addTest(new TypeServiceTest ("testLinkType")); 
		
		// Test the extended comments service
		addTest(new MultiFetchServiceTest ("testMultiFetchExtendedCommentsSettings"));

		// Test the folder service
		addTest(new FolderServiceTest ("testFolderCRUD"));
		addTest(new FolderServiceTest ("testGetPathToRoot"));
		addTest(new FolderServiceTest ("testDeleteRecursiveFolderThenParentFolderSingleChild"));
		
		// Private and public tag and tag list behaviour
		addTest(new TagServiceTest ("testCreatePublicTag")); 
		addTest(new TagServiceTest ("testGetTagsGivenResource")); 
		addTest(new TagsServiceTest ("testGetAllPrivateTagsAfterModification")); 
		
		// Link creation and manipulation between artifacts
		addTest(new LinkService20Test("testLinkCRUD"));
		addTest(new LinkService20Test("testLinkDeleteOnArtifactDeletion"));
		addTest(new LinkService20Test("testLinkQuerySourceOrTargetAndType"));
		
		// Wrapped resources and linking to wrapped resources from requirements
		addTest(new WrappedResourceServiceTest ("testCRUD"));
		addTest(new WrappedResourceServiceTest ("testLinkToWrappedResourceCascadeDelete"));

		// Template Service 
		addTest(new TemplateServiceTest ("testQueryAllTemplatesOfAGivenTypeInProject")); 
		addTest(new TemplateServiceTest ("testApplyTemplateWithFolderOverride")); 
		
		// Baseline service
		addTest(new BaselineServiceTest("testBaselineQuery")); 

		// compact rendering
		addTest(new ProjectCompactRenderingTest("testProjectCompactRenderingLarge"));
		addTest(new TextCompactRenderingTest("testTextRevisionedCompactRendering")); //get artifact with revisioned content 
		addTest(new CollectionCompactRenderingTest("testCollectionCompactRendering"));
		
		// comments support
		addTest(new CommentsServiceTest("testCreateCommentWithReplyToReply"));
		addTest(new CommentsServiceTest("testUpdateComment"));
		addTest(new CommentsServiceTest("testGetDeletedComment"));
		
		//review service 
		addTest(new ReviewServiceTest("testReviewWalkOver"));
		addTest(new ReviewServiceTest("testGetParticipantResultsForAUser"));
		addTest(new ReviewServiceTest("testReviewSetToReviewedWhenAllParticipantsDone"));
		
		//stored queries
		// functional test coverage
		addTest(new StoredQueryServiceTest("testFunctionalTestCoverage"));
		// This case is built without a name argument, so setName must run before addTest. Without
		// a name, JUnit 3 cannot tell which method to invoke.
		GetArtifactsByObjectTypeTest spTest = new GetArtifactsByObjectTypeTest();
		spTest.setName("testScript"); //$NON-NLS-1$
		addTest(spTest);
		
		// History tests
		addTest(new HistoryServiceTest("testRequirementCreateAndDelete"));
		addTest(new HistoryServiceTest("testHistoryDetailsParameters"));
		addTest(new HistoryServiceTest("testRevisionsOfTypes"));
		
		// Recent feeds tests
		addTest(new RecentFeedsTests("testCommentWillShowUpImmediatelyInRecentComments"));
		addTest(new RecentFeedsTests("testGetRecentComments"));
		addTest(new RecentRequirementsFeedTests("testGetRecentRequirements"));
		addTest(new RecentRequirementsFeedTests("testRequirementWillShowUpImmediatelyInRecentRequirements"));
		
		// Lock service tests
		addTest(new LockServiceTest("testLockServiceAcceptanceTest"));
		addTest(new LockServiceTest("testLockBulkAcquireEnforcement"));
		
		//Glossary service test
		addTest(new GlossaryServiceTest("testTermLookupPagingGreenPath"));
	}
	
	/**
	 * Each line adds every test method of one class as one child. The nine classes here give nine
	 * children, so the cache reset in runTest happens nine times for this group.
	 */
	private void addOperationsContributions() {
		// Operations
		addTestSuite(OperationsTest.class);
		addTestSuite(OperationsServiceTest.class);
		addTestSuite(CheckPermissionsTest.class);
		addTestSuite(ArtifactTypePermissionsTest.class);
		addTestSuite(LinkTypePermissionsTest.class);
		addTestSuite(WriteAccessWalkthroughTest.class);
		addTestSuite(TeamOwnershipDifferencesTest.class);
		addTestSuite(ArtifactProcessAreaTest.class);
		addTestSuite(CreateProjectTest.class);
	}
	
	/**
	 * Mixes single named methods with whole classes. Only the named methods of ReqIF, module
	 * import/export, export, import and OSLCV2Test run; the other classes run in full.
	 */
	private void addIntegrationsContributions() {

		// ReqIF Service tests
		addTest(new ReqIFServiceAcceptanceTests("testHeadings"));
		addTest(new ReqIFServiceAcceptanceTests("testXHTML"));
		
		// Module import/export tests
		addTest(new ModuleImportExportTest("testExportModuleContentsToCSV"));
		addTest(new ModuleImportExportTest("testImportMultipleModulesIntoFolder"));
		
		// Export tests
		addTest(new ExportServiceTest("testExportThenImport"));
		addTest(new ExportServiceTest("testGridView"));
		addTest(new ExportServiceTest("testArtifactsExport"));
		
		// Import tests
		addTest(new ImportServiceTest("testMultiValueUserAttributes"));
		addTest(new ImportServiceTest("testImportScenario"));
		
		// Publish
		addTest(new ResourcesTest("testNameDescription"));
		addTest(new ResourcesTest("testCustomAttributes"));
		addTest(new ResourcesTest("testLinks"));
		addTest(new ResourcesTest("testSingleResource"));
		addTest(new ResourcesTest("testMultipleResources"));
		
		// Whole-class additions here run every public test method of the comments, reviews and
		// revisions classes. The five ResourcesTest methods above are picked one by one instead.
		addTestSuite(CommentsTest.class);
		addTestSuite(ReviewsTest.class);
		addTestSuite(RevisionsTest.class);
		
		// The nested publish suite is one child of this suite, so the cache reset in runTest runs
		// once before all of its tests together.
		addTest(PublishTestSuite.suite());
		
		//OAuth Authentication Tracing Test
		addTestSuite(OauthAuthenticationTracingTest.class);	
		addTestSuite(ProjectServiceTest.class);
		
		addTestSuite(SuspectLinksTest.class);
		// Each OSLCV2Test entry is a separate instance, so each listed method gets its own child
		// slot and its own cache reset.
		addTest(new OSLCV2Test("testRequirement"));
		addTest(new OSLCV2Test("testEnumAttributeResourceShape"));
		addTest(new OSLCV2Test("testRequirementWithOslcPropertiesAndLinks"));
		addTest(new OSLCV2Test("testUpdateLinksWithCommenterRole"));
		
		addTest(new OSLCV2Test("testRequirementFactory"));
		addTest(new OSLCV2Test("testBackLinkingWithInternalLinks"));
		
		addTestSuite(OSLCV2ModuleTest.class);
		addTestSuite(OSLCBackLinkTest.class);
		addTestSuite(ArtifactResourceTest.class);
		addTestSuite(ProjectAndFolderDiscoveryTest.class);
		addTestSuite(ResourceShapeTest.class);
		addTestSuite(EndToEndWalkThruTest.class);
		//Requirement parsing through req tester
		addTest(new RequirementsParsingAcceptanceTest("testLineBreaks"));
		
		//Project Templates Api test
		addTest(new ProjectTemplateServiceTest("testApplyProjectTemplate"));
		addTest(new ProjectTemplateServiceTest("testCreateBaseTemplate"));
	
		addTest(new  CLMSampleProjectServiceTest("testCreateClmSampleProject"));
		addTest(new RequirementsParsingOperationTest("testParseUploadedRequirementToFolder"));
		addTest(new RequirementsParsingAcceptanceTest("testLineBreaks"));		
	}

	/**
	 * TestSuite.run calls this once for each direct child, in the order added. Nested suites
	 * dispatch their own tests through their own runTest, which does not reach this override.
	 */
	@Override
	public void runTest(Test test, TestResult result) {
		// make sure the model cache doesn't get used across test suites in CLM
		try {
			// The cache is opened by file name and expired before every child. A view test then
			// builds its model again instead of reusing one saved by an earlier child or suite.
			RRMTestModelCache cache = new RRMTestModelCache("viewtestmodel.ser");
			cache.expireCache();
			// This static flag is shared by the view tests. Setting it to false before each child
			// means every child starts with the same value, whatever the previous child left
			// behind.
			ViewTestCase.suiteRun = false;
		} catch (Exception e) {
			// A failure while resetting is rethrown unchecked instead of being recorded in the
			// TestResult. It propagates out of run, so this child and every later child are not
			// run.
			throw new RuntimeException(e);
		}
		// The child is delegated only after the reset has succeeded, and it reports into the same
		// TestResult that the whole suite shares.
		super.runTest(test, result);
	}

}
